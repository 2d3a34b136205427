/*
 * Turns DAP function names into Java wildcard method breakpoints. parseFunctionName splits a name
 * at its last dot into a class pattern and a method pattern. addFunctionBreakpoint then builds the
 * properties and adds a breakpoint of the wildcard method type through the project's breakpoint
 * manager. getAllFunctionBreakpoints lists them back by filtering every project breakpoint on that
 * same type instance, which is looked up once when the instance is built.
 */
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
   * Null when no JavaWildcardMethodBreakpointType is registered; canSetFunctionBreakpoints reports
   * this.
   */
  private val methodBreakpointType: JavaWildcardMethodBreakpointType? =
    XBreakpointType.EXTENSION_POINT_NAME.extensionList
      .filterIsInstance<JavaWildcardMethodBreakpointType>()
      .firstOrNull()

  fun canSetFunctionBreakpoints(): Boolean = methodBreakpointType != null

  /**
   * Returns null when the manager's result is not an XBreakpointBase.
   */
  override suspend fun addFunctionBreakpoint(
    project: Project,
    functionName: String,
  ): XBreakpointBase<*, *, *>? {
    // For example, "com.Foo.bar" gives class pattern "com.Foo" and method pattern "bar".
    val parsed = parseFunctionName(functionName)

    // WATCH_EXIT is cleared, so the breakpoint does not stop on method exit.
    val properties = JavaMethodBreakpointProperties(parsed.classPattern, parsed.methodPattern).apply {
      EMULATED = true
      WATCH_EXIT = false
    }

    val xBreakpointManager = XDebuggerManager.getInstance(project).breakpointManager
    // addBreakpoint is generic in the breakpoint and property types, while the stored type is
    // declared as its concrete class, so it is cast to match JavaMethodBreakpointProperties.
    @Suppress("UNCHECKED_CAST")
    val breakpoint = xBreakpointManager.addBreakpoint(
      methodBreakpointType as XBreakpointType<XBreakpoint<JavaMethodBreakpointProperties>, JavaMethodBreakpointProperties>,
      properties
    )

    return breakpoint as? XBreakpointBase<*, *, *>
  }

  /**
   * Matches by reference to the type found at construction, so any wildcard method breakpoint in
   * the project is included, not only those added here.
   */
  override suspend fun getAllFunctionBreakpoints(project: Project): List<XBreakpointBase<*, *, *>> {
    return XDebuggerManager.getInstance(project).breakpointManager.allBreakpoints
      .filter { it.type == methodBreakpointType }
      .filterIsInstance<XBreakpointBase<*, *, *>>()
  }
}

/**
 * Parses a DAP fully-qualified function name (e.g. `com.Foo.Bar.mainMethod`)
 * into class pattern and method pattern for the JVM's method breakpoint API.
 *
 * A name with no dot matches the method in any class (`*`).
 */
fun parseFunctionName(functionName: String): ParsedFunctionName {
  // The last dot is used so that nested package and class parts stay in the class pattern:
  // "com.Foo.Bar.mainMethod" gives "com.Foo.Bar" and "mainMethod". A trailing dot, as in
  // "com.Foo.", gives an empty method pattern.
  val lastDot = functionName.lastIndexOf('.')
  return if (lastDot == -1) {
    // "main" gives class pattern "*" and method "main".
    ParsedFunctionName("*", functionName)
  } else {
    ParsedFunctionName(
      functionName.substring(0, lastDot),
      functionName.substring(lastDot + 1)
    )
  }
}
