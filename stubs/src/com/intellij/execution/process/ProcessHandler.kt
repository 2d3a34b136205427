// Stand-in for the IDE platform's process handlers, over java.lang.Process.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

interface ProcessListener {
  fun onTextAvailable(text: String) {}

  fun processTerminated(exitCode: Int) {}
}

abstract class ProcessHandler(val process: Process) {
  private val listeners = mutableListOf<ProcessListener>()
  private val text = StringBuilder()
  private val ended = CountDownLatch(1)
  var exitCode: Int? = null
    private set

  /** A listener added late is first handed what came before it. */
  @Synchronized
  fun addProcessListener(listener: ProcessListener) {
    listeners += listener
    if (text.isNotEmpty()) listener.onTextAvailable(text.toString())
    exitCode?.let(listener::processTerminated)
  }

  @Synchronized
  fun notifyTextAvailable(text: String) {
    this.text.append(text)
    listeners.forEach { it.onTextAvailable(text) }
  }

  /** Pumps the output lines to the listeners on a thread, then reports the exit code. */
  fun startNotify() {
    thread(name = "output of ${process.pid()}") {
      process.inputStream.bufferedReader().forEachLine { notifyTextAvailable(it + "\n") }
      val code = process.waitFor()
      synchronized(this) {
        exitCode = code
        listeners.toList().forEach { it.processTerminated(code) }
      }
      ended.countDown()
    }
  }

  abstract fun destroyProcess()

  /** Whether the end was reported within [millis]. */
  fun waitFor(millis: Long): Boolean = ended.await(millis, TimeUnit.MILLISECONDS)
}

/** Starts the command line's process when made. */
open class KillableProcessHandler(commandLine: GeneralCommandLine) : ProcessHandler(commandLine.createProcess()) {
  val commandLineForLog = commandLine.commandLineString

  /** The stand-in knows no graceful way of its own. */
  protected open fun destroyProcessGracefully(): Boolean = false

  override fun destroyProcess() {
    if (!destroyProcessGracefully()) process.destroyForcibly()
  }
}

object ProcessTerminatedListener {
  fun attach(handler: ProcessHandler) = handler.addProcessListener(object : ProcessListener {
    override fun processTerminated(exitCode: Int) = handler.notifyTextAvailable("\nProcess finished with exit code $exitCode\n")
  })
}

object UnixProcessManager {
  /** Runs `kill -signal pid`; its exit code. */
  fun sendSignal(pid: Int, signal: Int): Int = ProcessBuilder("kill", "-$signal", "$pid").start().waitFor()
}
