/*
 * Java implementation of XDebuggerAdapter: it exposes Java-specific feature supports and attaches
 * a debug session to a JVM over a local socket. attachSession first builds a remote connection, a
 * throwaway Remote run configuration and an execution environment. It then attaches to the VM
 * through DebuggerManagerEx, and only after that succeeds starts an XDebugSession on the EDT. That
 * session wraps the already-attached Java debugger session in a JavaDebugProcess.
 */
package com.jetbrains.dap.jvm

import com.intellij.debugger.DefaultDebugEnvironment
import com.intellij.debugger.DebuggerManagerEx
import com.intellij.debugger.engine.JavaDebugProcess
import com.intellij.debugger.engine.RemoteStateState
import com.intellij.debugger.settings.DebuggerSettings
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RemoteConnection
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.remote.RemoteConfigurationType
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.dap.platform.adapter.XDebuggerAdapter
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterCompletionSupport
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterExceptionBreakpointsSupport
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterFunctionBreakpointsSupport
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterHitConditionSupport
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterLaunchSupport
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterLogPointsSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JvmDebuggerAdapter : XDebuggerAdapter {
  override val adapterId: String = "intellij_debugger"

  override val language: Language = JavaLanguage.INSTANCE

  override val logPointsSupport: XDebuggerAdapterLogPointsSupport = JavaLogPointsSupport()

  /**
   * Each support is kept only when its own capability check passes, so callers receive null rather
   * than an instance that cannot set those breakpoints.
   */
  override val functionBreakpointsSupport: XDebuggerAdapterFunctionBreakpointsSupport? = JavaFunctionBreakpointsSupport().takeIf { it.canSetFunctionBreakpoints() }
  override val exceptionBreakpointsSupport: XDebuggerAdapterExceptionBreakpointsSupport? = JavaExceptionBreakpointsSupport().takeIf { it.canSetExceptionBreakpoints() }

  /**
   * Uses the first registered completion extension, or null when none is registered.
   */
  override val completionSupport: XDebuggerAdapterCompletionSupport? = JAVA_COMPLETION_EP.extensionList.firstOrNull()
  override val hitConditionSupport: XDebuggerAdapterHitConditionSupport = JavaHitConditionSupport()

  override val launchSupport: XDebuggerAdapterLaunchSupport = JvmDebuggerLaunchSupport()

  override fun configureDebugSession() {
    // This writes to the shared DebuggerSettings instance, so the flag stays off beyond this one
    // session.
    DebuggerSettings.getInstance().TRACING_FILTERS_ENABLED = false
  }

  override suspend fun attachSession(project: Project, port: Int): XDebugSession? {
    // Attach to a JVM already listening for a debugger on the local port
    val connection = RemoteConnection(true, "127.0.0.1", port.toString(), false)

    val remoteState = RemoteStateState(project, connection)
    // The configuration only supplies a run profile for the execution environment built below.
    val runConfiguration = RunManager.getInstance(project).createConfiguration("DAP JVM Debug", RemoteConfigurationType::class.java)
    val debugExecutorInstance = DefaultDebugExecutor.getDebugExecutorInstance()

    val executionEnvironment = ExecutionEnvironmentBuilder(project, debugExecutorInstance).runProfile(runConfiguration.configuration).build()

    val debugEnvironment = DefaultDebugEnvironment(executionEnvironment, remoteState, connection, true)

    // A failed attach ends here with null, and no XDebugSession is started.
    val javaDebugSession = DebuggerManagerEx.getInstanceEx(project).attachVirtualMachine(debugEnvironment) ?: return null

    // The session is started on the EDT dispatcher, reusing the same executionEnvironment that the
    // attach used.
    return withContext(Dispatchers.EDT) {
      XDebuggerManager.getInstance(project).startSession(
        executionEnvironment,
        object : XDebugProcessStarter() {
          // XDebuggerManager calls this with the new session, and the returned process binds it to
          // the VM session attached above.
          override fun start(session: XDebugSession): XDebugProcess {
            return JavaDebugProcess.create(session, javaDebugSession)
          }
        },
      )
    }
  }
}
