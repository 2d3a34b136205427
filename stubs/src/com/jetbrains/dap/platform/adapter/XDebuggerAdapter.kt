// Stand-in for the language server's debug adapter API: the members this plugin overrides.
package com.jetbrains.dap.platform.adapter

import com.intellij.execution.process.ProcessHandler
import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase
import com.jetbrains.dap.protocol.Breakpoint
import com.jetbrains.dap.protocol.ExceptionBreakpointsFilter
import com.jetbrains.dap.protocol.LaunchRequestArguments

interface XDebuggerAdapter {
  val adapterId: String
  val language: Language
  val logPointsSupport: XDebuggerAdapterLogPointsSupport?
  val functionBreakpointsSupport: XDebuggerAdapterFunctionBreakpointsSupport?
  val exceptionBreakpointsSupport: XDebuggerAdapterExceptionBreakpointsSupport?
  val completionSupport: XDebuggerAdapterCompletionSupport?
  val hitConditionSupport: XDebuggerAdapterHitConditionSupport?
  val launchSupport: XDebuggerAdapterLaunchSupport?

  fun configureDebugSession()

  suspend fun attachSession(project: Project, port: Int): XDebugSession?

  companion object {
    val EP_NAME = ExtensionPointName<XDebuggerAdapter>("com.jetbrains.dap.debuggerAdapter")
  }
}

interface XDebuggerAdapterLogPointsSupport {
  fun convertDapExpressionToXDebuggerExpression(logPointExpression: String): String
}

interface XDebuggerAdapterFunctionBreakpointsSupport {
  suspend fun addFunctionBreakpoint(project: Project, functionName: String): XBreakpointBase<*, *, *>?

  suspend fun getAllFunctionBreakpoints(project: Project): List<XBreakpointBase<*, *, *>>
}

interface XDebuggerAdapterExceptionBreakpointsSupport {
  fun getExceptionFilters(): List<ExceptionBreakpointsFilter>

  suspend fun setExceptionBreakpoints(project: Project, filterIds: List<String>): List<Breakpoint>
}

interface XDebuggerAdapterCompletionSupport

interface XDebuggerAdapterHitConditionSupport {
  fun setHitCondition(breakpoint: XBreakpointBase<*, *, *>, hitCondition: String)
}

interface XDebuggerAdapterLaunchSupport {
  suspend fun launch(project: Project, args: LaunchRequestArguments): LaunchedProcess

  /** The debug port is null when the process runs without a debugger. */
  class LaunchedProcess(val processHandler: ProcessHandler, val debugPort: Int?)
}
