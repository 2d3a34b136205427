/*
 * Runs the launch support end to end. Each test launches the Debuggee object in a real child JVM,
 * built from this JVM's java and class path. It then reads the child's output, attaches a debugger
 * session, stops the child, or checks that bad arguments fail early. Output is read only after the
 * process ends, which works because ProcessHandler hands a late listener all the text that came
 * before.
 */
package com.jetbrains.dap.jvm

import com.intellij.debugger.engine.JavaDebugProcess
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import com.jetbrains.dap.protocol.LaunchRequestArguments
import kotlinx.coroutines.runBlocking
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The JVM that the tests launch: it prints what it was given, and sleeps when asked to. */
object Debuggee {
  /**
   * Static on the object, so the java launcher finds a static main.
   */
  @JvmStatic
  fun main(args: Array<String>) {
    println("property=${System.getProperty("dap.test")} args=${args.joinToString()} env=${System.getenv("DAP_TEST")} cwd=${File("").absolutePath}")
    // Only the stop test passes sleep, which keeps the JVM alive until it is stopped.
    if ("sleep" in args) Thread.sleep(60_000)
  }
}

class JvmDebuggerLaunchTest {
  private val project = Project("test")
  private val adapter = JvmDebuggerAdapter()
  private val java = "${System.getProperty("java.home")}/bin/java"

  private fun launch(noDebug: Boolean, vararg args: String, cwd: String? = null) = runBlocking {
    // Locations of Debuggee's classes and of the Kotlin standard library, which its println needs.
    val classPaths = listOf(Debuggee::class.java, Unit::class.java).map { File(it.protectionDomain.codeSource.location.toURI()).path }
    val arguments = LaunchRequestArguments(
      java, Debuggee::class.java.name, listOf("-Ddap.test=set"), args.toList(), classPaths,
      env = mapOf("DAP_TEST" to "passed"), cwd = cwd, noDebug = noDebug,
    )
    adapter.launchSupport.launch(project, arguments)
  }

  private fun outputOf(handler: ProcessHandler): String {
    assertTrue(handler.waitFor(30_000))
    val output = StringBuilder()
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(text: String) {
        output.append(text)
      }
    })
    return output.toString()
  }

  @Test
  fun `noDebug runs the main class with the launch arguments`() {
    // Symlinks are resolved, so the string matches the directory the child prints.
    val cwd = Files.createTempDirectory("dap").toRealPath().toString()
    val launched = launch(true, "a", "b", cwd = cwd)
    assertNull(launched.debugPort)
    val output = outputOf(launched.processHandler)
    assertContains(output, "property=set args=a, b env=passed cwd=$cwd")
    assertTrue(output.trimEnd().endsWith("Process finished with exit code 0"), output)
  }

  @Test
  fun `a debug launch waits until the attached session resumes it`() = runBlocking {
    val launched = launch(false)
    val handler = launched.processHandler as KillableProcessHandler
    // With suspend=y the JVM waits for a debugger before main, so it can't end within 500 ms.
    assertContains(handler.commandLineForLog, "suspend=y,address=127.0.0.1:${launched.debugPort}")
    assertFalse(handler.waitFor(500))
    val session = adapter.attachSession(project, launched.debugPort!!)!!
    assertIs<JavaDebugProcess>(session.debugProcess)
    session.resume()
    assertTrue(handler.waitFor(30_000))
    assertEquals(0, handler.exitCode)
  }

  @Test
  fun `attaching where nothing listens gives no session`() = runBlocking {
    // use closes the socket at once, so nothing listens on that free port.
    assertNull(adapter.attachSession(project, ServerSocket(0).use { it.localPort }))
  }

  @Test
  fun `stop ends the JVM with SIGTERM`() {
    val handler = launch(true, "sleep").processHandler
    assertIs<SigTermKillableProcessHandler>(handler)
    handler.destroyProcess()
    assertTrue(handler.waitFor(30_000))
    // 143 is 128 plus 15, the exit code of a process ended by SIGTERM; a forced kill would give
    // 137.
    assertEquals(143, handler.exitCode)
  }

  @Test
  fun `bad launch arguments throw before anything is spawned`() {
    val children = ProcessHandle.current().children().count()
    for (arguments in listOf(
      LaunchRequestArguments(mainClass = "Main"),
      LaunchRequestArguments(javaExec = java),
      LaunchRequestArguments("/tmp/no-jdk/bin/java", "Main"),
    )) {
      assertFailsWith<IllegalStateException> { runBlocking { adapter.launchSupport.launch(project, arguments) } }
    }
    // Equal child counts show that none of the three failing launches started a process.
    assertEquals(children, ProcessHandle.current().children().count())
  }
}
