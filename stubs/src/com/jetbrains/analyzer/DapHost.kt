// The example host: stands in for the language server that loads this plugin and drives its adapter,
// one command a line on standard input.
@file:JvmName("DapHost")

package com.jetbrains.analyzer

import com.google.gson.Gson
import com.intellij.debugger.ui.breakpoints.MethodBreakpointProgressSupport
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase
import com.jetbrains.analyzer.plugins.loadPlugins
import com.jetbrains.dap.jvm.javaDebuggerModules
import com.jetbrains.dap.jvm.jvmDapPlugin
import com.jetbrains.dap.jvm.kotlinDebuggerCommonModule
import com.jetbrains.dap.jvm.kotlinDebuggerK2Module
import com.jetbrains.dap.platform.adapter.XDebuggerAdapter
import com.jetbrains.dap.protocol.LaunchRequestArguments
import kotlinx.coroutines.runBlocking
import org.jetbrains.java.debugger.breakpoints.properties.JavaExceptionBreakpointProperties
import org.jetbrains.java.debugger.breakpoints.properties.JavaMethodBreakpointProperties
import kotlin.system.exitProcess

val HOST_PLUGINS = listOf("ls.dap", "org.jetbrains.ls.plugin.java")
val PLUGINS = listOf(javaDebuggerModules, jvmDapPlugin, kotlinDebuggerCommonModule, kotlinDebuggerK2Module)

fun main() {
  loadPlugins(HOST_PLUGINS, PLUGINS).forEach { (id, missing) -> println("skipped $id: missing $missing") }
  val adapter = XDebuggerAdapter.EP_NAME.extensionList.first { it.adapterId == "intellij_debugger" }
  adapter.configureDebugSession()
  println("adapter ${adapter.adapterId} (${adapter.language.id}) ready")
  val project = Project("example")
  var handler: ProcessHandler? = null
  var session: XDebugSession? = null
  var breakpoint: XBreakpointBase<*, *, *>? = null
  for (line in generateSequence(::readlnOrNull).filter { it.isNotBlank() }) {
    val command = line.trim().substringBefore(' ')
    val argument = line.trim().substringAfter(' ', "")
    try {
      runBlocking {
        when (command) {
          "launch" -> {
            val launched = adapter.launchSupport!!.launch(project, Gson().fromJson(argument, LaunchRequestArguments::class.java))
            handler = launched.processHandler
            launched.processHandler.addProcessListener(object : ProcessListener {
              override fun onTextAvailable(text: String) = print(text)
            })
            println("launched, debug port ${launched.debugPort}")
            launched.debugPort?.let { session = adapter.attachSession(project, it).also(::printAttached) }
          }
          "attach" -> session = adapter.attachSession(project, argument.toInt()).also(::printAttached)
          "continue" -> session!!.resume()
          "stop" -> handler!!.run {
            destroyProcess()
            waitFor(10_000)
          }
          "function" -> breakpoint = adapter.functionBreakpointsSupport!!.addFunctionBreakpoint(project, argument).also { println(describe(it)) }
          "functions" -> adapter.functionBreakpointsSupport!!.getAllFunctionBreakpoints(project).forEach { println(describe(it)) }
          "hit" -> adapter.hitConditionSupport!!.setHitCondition(breakpoint!!, argument).also { println(describe(breakpoint)) }
          "filters" -> adapter.exceptionBreakpointsSupport!!.getExceptionFilters().forEach(::println)
          "exceptions" -> {
            println(adapter.exceptionBreakpointsSupport!!.setExceptionBreakpoints(project, argument.split(' ').filter { it.isNotEmpty() }))
            XDebuggerManager.getInstance(project).breakpointManager.allBreakpoints
              .filter { it.properties is JavaExceptionBreakpointProperties }.forEach { println(describe(it)) }
          }
          "log" -> println(adapter.logPointsSupport!!.convertDapExpressionToXDebuggerExpression(argument))
          "progress" -> MethodBreakpointProgressSupport.getInstance().runWithModalProgress(project, "Cancel", 0) {
            println("action on ${Thread.currentThread().name}, its indicator current: ${ProgressManager.getInstance().progressIndicator === it}")
          }
          "completion" -> println("completion support: ${adapter.completionSupport}")
          else -> println("unknown command: $command")
        }
      }
    }
    catch (e: Exception) {
      println("error: $e")
    }
  }
  exitProcess(0)
}

private fun printAttached(session: XDebugSession?) =
  println(session?.let { "attached: ${it.debugProcess.javaClass.simpleName}" } ?: "attach failed: nothing answers")

private fun describe(breakpoint: XBreakpoint<*>?) = when (val p = breakpoint?.properties) {
  is JavaMethodBreakpointProperties -> "method breakpoint ${p.myClassPattern}.${p.myMethodName} emulated=${p.EMULATED} " +
    "watchExit=${p.WATCH_EXIT} count=${p.countFilter.takeIf { p.countFilterEnabled }}"
  is JavaExceptionBreakpointProperties -> "any-exception breakpoint enabled=${breakpoint.isEnabled} " +
    "caught=${p.NOTIFY_CAUGHT} uncaught=${p.NOTIFY_UNCAUGHT}"
  else -> "no breakpoint"
}
