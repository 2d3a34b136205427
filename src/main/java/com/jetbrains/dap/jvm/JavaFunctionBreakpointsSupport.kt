package com.jetbrains.dap.jvm

import com.intellij.debugger.ui.breakpoints.JavaWildcardMethodBreakpointType
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterFunctionBreakpointsSupport
import org.jetbrains.java.debugger.breakpoints.properties.JavaMethodBreakpointProperties

/**
 * JVM-hosted debug adapter support for function breakpoints.
 *
 * Extends [XDebuggerAdapterFunctionBreakpointsSupport] with Java-specific
 * method breakpoint creation via [JavaWildcardMethodBreakpointType].
 */
internal class JavaFunctionBreakpointsSupport : XDebuggerAdapterFunctionBreakpointsSupport {
  /**
   * Null when the type is not registered. getAllFunctionBreakpoints then matches no breakpoint.
   */
  private val methodBreakpointType: JavaWildcardMethodBreakpointType? =
    XBreakpointType.EXTENSION_POINT_NAME.extensionList
      .filterIsInstance<JavaWildcardMethodBreakpointType>()
      .firstOrNull()

  fun canSetFunctionBreakpoints(): Boolean = methodBreakpointType != null

  override suspend fun addFunctionBreakpoint(
    project: Project,
    functionName: String,
  ): XBreakpointBase<*, *, *>? {
    val parsed = parseFunctionName(functionName)

    val properties = JavaMethodBreakpointProperties(parsed.classPattern, parsed.methodPattern).apply {
      // Breaks on method entry only: WATCH_EXIT false means exits do not stop.
      EMULATED = true
      WATCH_EXIT = false
    }

    val xBreakpointManager = XDebuggerManager.getInstance(project).breakpointManager
    // Requires canSetFunctionBreakpoints(). Casting a null type to the non-null XBreakpointType
    // throws.
    @Suppress("UNCHECKED_CAST")
    val breakpoint = xBreakpointManager.addBreakpoint(
      methodBreakpointType as XBreakpointType<XBreakpoint<JavaMethodBreakpointProperties>, JavaMethodBreakpointProperties>,
      properties
    )

    // Null when the manager returns a breakpoint that is not an XBreakpointBase.
    return breakpoint as? XBreakpointBase<*, *, *>
  }

  override suspend fun getAllFunctionBreakpoints(project: Project): List<XBreakpointBase<*, *, *>> {
    return XDebuggerManager.getInstance(project).breakpointManager.allBreakpoints
      .filter { it.type == methodBreakpointType }
      .filterIsInstance<XBreakpointBase<*, *, *>>()
  }
}
