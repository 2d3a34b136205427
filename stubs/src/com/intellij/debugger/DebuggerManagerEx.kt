// Stand-in for the IDE platform's Java debugger manager: attaches through JDI's socket connector.
package com.intellij.debugger

import com.intellij.debugger.impl.DebuggerSession
import com.intellij.execution.configurations.RemoteConnection
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.sun.jdi.Bootstrap
import java.io.IOException

class DefaultDebugEnvironment(
  val environment: ExecutionEnvironment,
  val state: RunProfileState,
  val remoteConnection: RemoteConnection,
  val pollConnection: Boolean,
)

class DebuggerManagerEx private constructor() {
  /**
   * Attaches to the connection's host and address, retrying for a few seconds when the environment
   * polls; null when nothing answers.
   */
  fun attachVirtualMachine(environment: DefaultDebugEnvironment): DebuggerSession? {
    val connection = environment.remoteConnection
    val connector = Bootstrap.virtualMachineManager().attachingConnectors().first { it.transport().name() == "dt_socket" }
    val arguments = connector.defaultArguments()
    arguments.getValue("hostname").setValue(connection.hostName)
    arguments.getValue("port").setValue(connection.applicationAddress)
    val deadline = System.currentTimeMillis() + if (environment.pollConnection) POLL_MILLIS else 0
    while (true) {
      try {
        return DebuggerSession(connector.attach(arguments))
      }
      catch (e: IOException) {
        if (System.currentTimeMillis() >= deadline) return null
        Thread.sleep(100)
      }
    }
  }

  companion object {
    private const val POLL_MILLIS = 3000L

    fun getInstanceEx(project: Project) = DebuggerManagerEx()
  }
}
