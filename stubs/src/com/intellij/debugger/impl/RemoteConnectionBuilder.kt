// Stand-in for the IDE platform's JDWP connection setup and debugger session.
package com.intellij.debugger.impl

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RemoteConnection
import com.intellij.openapi.project.Project
import com.sun.jdi.VirtualMachine
import java.net.ServerSocket

class DebuggerSession(val virtualMachine: VirtualMachine)

class RemoteConnectionBuilder(serverMode: Boolean, transport: Int, private val address: String) {
  private var suspend = false
  private var checkValidity = false

  fun suspend(suspend: Boolean) = apply { this.suspend = suspend }

  fun project(project: Project) = this

  fun checkValidity(checkValidity: Boolean) = apply { this.checkValidity = checkValidity }

  /** Adds the JDWP agent to [parameters]; an empty address takes a free local port. */
  fun create(parameters: JavaParameters): RemoteConnection {
    if (checkValidity) checkNotNull(parameters.jdk) { "no JDK in the parameters" }
    val port = address.ifEmpty { ServerSocket(0).use { it.localPort.toString() } }
    val suspendFlag = if (suspend) "y" else "n"
    parameters.vmParametersList += "-agentlib:jdwp=transport=dt_socket,server=y,suspend=$suspendFlag,address=127.0.0.1:$port"
    return RemoteConnection(true, "127.0.0.1", port, true)
  }
}
