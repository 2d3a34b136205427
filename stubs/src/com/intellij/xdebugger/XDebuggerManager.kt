// Stand-in for the IDE platform's debugger sessions: one manager per project.
package com.intellij.xdebugger

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import java.util.WeakHashMap

abstract class XDebugProcess(val session: XDebugSession) {
  abstract fun resume()
}

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}

class XDebugSession(val environment: ExecutionEnvironment) {
  lateinit var debugProcess: XDebugProcess
    internal set

  fun resume() = debugProcess.resume()
}

class XDebuggerManager private constructor() {
  val breakpointManager = XBreakpointManager()

  /** Creates the session and keeps the process that [starter] makes for it. */
  fun startSession(environment: ExecutionEnvironment, starter: XDebugProcessStarter): XDebugSession =
    XDebugSession(environment).also { it.debugProcess = starter.start(it) }

  companion object {
    private val managers = WeakHashMap<Project, XDebuggerManager>()

    fun getInstance(project: Project): XDebuggerManager = synchronized(managers) { managers.getOrPut(project) { XDebuggerManager() } }
  }
}
