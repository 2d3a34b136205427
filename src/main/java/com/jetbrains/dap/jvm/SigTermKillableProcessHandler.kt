package com.jetbrains.dap.jvm

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.UnixProcessManager
import com.intellij.util.system.OS

/**
 * A [KillableProcessHandler] whose graceful shutdown sends SIGTERM on non-Windows platforms;
 * on Windows the default graceful shutdown is used.
 */
internal class SigTermKillableProcessHandler(commandLine: GeneralCommandLine) : KillableProcessHandler(commandLine) {

  override fun destroyProcessGracefully(): Boolean {
    if (OS.CURRENT == OS.Windows) {
      return super.destroyProcessGracefully()
    }
    // True only when sendSignal reports success (0); the process's exit is not awaited here.
    return UnixProcessManager.sendSignal(process.pid().toInt(), SIGTERM) == 0
  }

  companion object {
    /**
     * POSIX signal number of SIGTERM.
     */
    private const val SIGTERM = 15
  }
}
