// Stand-in for the IDE platform's Java debug process over a JDI session.
package com.intellij.debugger.engine

import com.intellij.debugger.impl.DebuggerSession
import com.intellij.execution.configurations.RemoteConnection
import com.intellij.execution.configurations.RunProfileState
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession

class RemoteStateState(val project: Project, val connection: RemoteConnection) : RunProfileState

class JavaDebugProcess private constructor(session: XDebugSession, val debuggerSession: DebuggerSession) : XDebugProcess(session) {
  /**
   * Resumes the whole VM directly, while the platform's resume takes a suspend context.
   */
  override fun resume() = debuggerSession.virtualMachine.resume()

  companion object {
    fun create(session: XDebugSession, debuggerSession: DebuggerSession) = JavaDebugProcess(session, debuggerSession)
  }
}
