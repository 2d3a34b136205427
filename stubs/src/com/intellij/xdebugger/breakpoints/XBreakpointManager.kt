// Stand-in for the IDE platform's breakpoint model.
package com.intellij.xdebugger.breakpoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase

interface XBreakpoint<P> {
  val properties: P
  var isEnabled: Boolean
  val type: XBreakpointType<*, *>
}

abstract class XBreakpointType<B : XBreakpoint<P>, P> {
  /** The properties of this type's default breakpoint; null when it has none. */
  open fun createDefaultProperties(): P? = null

  companion object {
    val EXTENSION_POINT_NAME = ExtensionPointName<XBreakpointType<*, *>>("com.intellij.xdebugger.breakpointType")
  }
}

class XBreakpointManager {
  private val breakpoints = mutableListOf<XBreakpoint<*>>()
  private val defaults = mutableMapOf<XBreakpointType<*, *>, XBreakpoint<*>>()
  private val listeners = mutableListOf<(XBreakpoint<*>) -> Unit>()

  val allBreakpoints: List<XBreakpoint<*>> get() = breakpoints.toList()

  /**
   * Adding notifies no listener here, unlike the platform's manager, which reports each added
   * breakpoint to its listeners.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : XBreakpoint<P>, P> addBreakpoint(type: XBreakpointType<T, P>, properties: P): T =
    XBreakpointBase<T, P, Unit>(type, properties, this).also { breakpoints += it } as T

  /** One default breakpoint per type that has default properties, made once. */
  @Suppress("UNCHECKED_CAST")
  fun <T : XBreakpoint<P>, P> getDefaultBreakpoints(type: XBreakpointType<T, P>): Set<T> {
    val breakpoint = defaults[type] ?: type.createDefaultProperties()?.let { addBreakpoint(type, it) }?.also { defaults[type] = it }
    return setOfNotNull(breakpoint as T?)
  }

  fun addBreakpointListener(listener: (XBreakpoint<*>) -> Unit) {
    listeners += listener
  }

  internal fun fireBreakpointChanged(breakpoint: XBreakpoint<*>) = listeners.forEach { it(breakpoint) }
}
