// Stand-in for the IDE platform's breakpoint implementation.
package com.intellij.xdebugger.impl.breakpoints

import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointType

open class XBreakpointBase<Self : XBreakpoint<P>, P, S>(
  override val type: XBreakpointType<Self, P>,
  override val properties: P,
  private val manager: XBreakpointManager,
) : XBreakpoint<P> {
  /**
   * Setting it fires no change event here, while the platform's breakpoint fires one when the
   * value changes.
   */
  override var isEnabled = true

  /** Tells the manager's listeners. */
  fun fireBreakpointChanged() = manager.fireBreakpointChanged(this)
}
