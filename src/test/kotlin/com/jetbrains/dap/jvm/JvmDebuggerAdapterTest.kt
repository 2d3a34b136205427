/*
 * Checks JvmDebuggerAdapter on the platform classes of this build, each test on a fresh adapter.
 * Before every test the extension registry is cleared and refilled by loadPlugins from
 * HOST_PLUGINS and PLUGINS, though extension instances already created stay cached by class name.
 * Breakpoints go to the XDebuggerManager of this instance's Project, which keeps one manager per
 * Project object. JUnit makes a new instance for each test, so no test sees another's breakpoints.
 */
package com.jetbrains.dap.jvm

import com.intellij.debugger.settings.DebuggerSettings
import com.intellij.debugger.ui.breakpoints.MethodBreakpointProgressSupport
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.analyzer.HOST_PLUGINS
import com.jetbrains.analyzer.PLUGINS
import com.jetbrains.analyzer.plugins.loadPlugins
import com.jetbrains.dap.platform.adapter.XDebuggerAdapter
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterCompletionSupport
import com.jetbrains.dap.protocol.Breakpoint
import kotlinx.coroutines.runBlocking
import org.jetbrains.java.debugger.breakpoints.properties.JavaExceptionBreakpointProperties
import org.jetbrains.java.debugger.breakpoints.properties.JavaMethodBreakpointProperties
import org.junit.jupiter.api.BeforeEach
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Empty implementations with no-argument constructors, which the registry needs to create them by
 * class name; their types show which registered entry the adapter chose.
 */
class FirstCompletion : XDebuggerAdapterCompletionSupport
class SecondCompletion : XDebuggerAdapterCompletionSupport

/** The in-memory jobs, on a project whose plugins are loaded as the example host loads them. */
class JvmDebuggerAdapterTest {
  private val project = Project("test")
  private lateinit var skipped: Map<String, List<String>>

  @BeforeEach
  fun loadHost() {
    // Clearing drops entries that an earlier test added or removed, such as the completion EP or
    // the breakpoint-type point.
    ExtensionPointName.registry.clear()
    skipped = loadPlugins(HOST_PLUGINS, PLUGINS)
  }

  @Test
  fun `loading the declarations registers the adapter and the progress service`() {
    val adapter = XDebuggerAdapter.EP_NAME.extensionList.single { it.adapterId == "intellij_debugger" }
    assertIs<JvmDebuggerAdapter>(adapter)
    assertEquals(JavaLanguage.INSTANCE, adapter.language)
    assertIs<HeadlessMethodBreakpointProgressSupport>(MethodBreakpointProgressSupport.getInstance())
    // Both Kotlin debugger modules must be skipped, in this order, and each must be missing the
    // Kotlin plugin, which HOST_PLUGINS lacks.
    assertEquals(listOf("ls.dap.kotlin.debugger.common", "ls.dap.kotlin.debugger.k2"), skipped.keys.toList())
    assertTrue(skipped.values.all { "org.jetbrains.ls.plugin.kotlin" in it })
  }

  @Test
  fun `log messages become Java expressions`() {
    val convert = JvmDebuggerAdapter().logPointsSupport::convertDapExpressionToXDebuggerExpression
    // Literal text is quoted and each {expression} is wrapped in parentheses, all joined with +,
    // so x = {x}, sum = {a + b} gives "x = ", then (x), then ", sum = ", then (a + b).
    assertEquals("\"x = \" + (x) + \", sum = \" + (a + b)", convert("x = {x}, sum = {a + b}"))
    assertEquals("\"\"", convert("{}"))
    assertEquals("\"a {b\"", convert("a {b"))
    // The input is a quote, q, a backslash and a newline, and the Java literal must escape them as
    // backslash-quote, a double backslash and backslash-n.
    assertEquals("\"\\\"q\\\\\\n\"", convert("\"q\\\n"))
  }

  @Test
  fun `function breakpoints are method breakpoints on entry`() = runBlocking {
    val adapter = JvmDebuggerAdapter()
    // An exception breakpoint already exists, so the equality below also shows that
    // getAllFunctionBreakpoints leaves it out.
    adapter.exceptionBreakpointsSupport!!.setExceptionBreakpoints(project, listOf("caught"))
    val support = adapter.functionBreakpointsSupport!!
    val added = listOf("com.Foo.Bar.main", "run").map { support.addFunctionBreakpoint(project, it)!! }
    assertEquals(added, support.getAllFunctionBreakpoints(project))
    val properties = added.map { it.properties as JavaMethodBreakpointProperties }
    // A dotted name splits at its last dot into class pattern and method; a bare name gets the
    // class pattern *.
    assertEquals(listOf("com.Foo.Bar" to "main", "*" to "run"), properties.map { it.myClassPattern to it.myMethodName })
    assertTrue(properties.all { it.EMULATED && !it.WATCH_EXIT })
  }

  @Test
  fun `exception filters set the any-exception breakpoint`() = runBlocking {
    val support = JvmDebuggerAdapter().exceptionBreakpointsSupport!!
    assertEquals(listOf("caught", "uncaught"), support.getExceptionFilters().map { it.filter })
    // A caught-only request yields one verified Breakpoint, and single() below shows that exactly
    // one breakpoint was made.
    assertEquals(listOf(Breakpoint(verified = true)), support.setExceptionBreakpoints(project, listOf("caught")))
    val breakpoint = XDebuggerManager.getInstance(project).breakpointManager.allBreakpoints.single()
    val properties = breakpoint.properties as JavaExceptionBreakpointProperties
    assertTrue(breakpoint.isEnabled && properties.NOTIFY_CAUGHT && !properties.NOTIFY_UNCAUGHT)
    // An empty list yields no Breakpoint and disables the same breakpoint instead of removing it.
    assertEquals(emptyList(), support.setExceptionBreakpoints(project, emptyList()))
    assertFalse(breakpoint.isEnabled)
  }

  @Test
  fun `a positive hit count sets the count filter with one change event`() = runBlocking {
    val adapter = JvmDebuggerAdapter()
    val breakpoint = adapter.functionBreakpointsSupport!!.addFunctionBreakpoint(project, "run")!!
    val properties = breakpoint.properties as JavaMethodBreakpointProperties
    var events = 0
    XDebuggerManager.getInstance(project).breakpointManager.addBreakpointListener { events++ }
    // None of >5, 0 or the empty string may set the count or fire a change event.
    listOf(">5", "0", "").forEach { adapter.hitConditionSupport.setHitCondition(breakpoint, it) }
    assertEquals(Triple(0, false, 0), Triple(properties.countFilter, properties.countFilterEnabled, events))
    // Setting 3 twice fires only one event, so repeating the current value changes nothing.
    repeat(2) { adapter.hitConditionSupport.setHitCondition(breakpoint, "3") }
    assertEquals(Triple(3, true, 1), Triple(properties.countFilter, properties.countFilterEnabled, events))
  }

  @Test
  fun `breakpoint supports are absent without the Java breakpoint types`() {
    ExtensionPointName.registry.remove("com.intellij.xdebugger.breakpointType")
    val adapter = JvmDebuggerAdapter()
    assertNull(adapter.functionBreakpointsSupport)
    assertNull(adapter.exceptionBreakpointsSupport)
  }

  @Test
  fun `configuring a session turns tracing filters off`() {
    JvmDebuggerAdapter().configureDebugSession()
    assertFalse(DebuggerSettings.getInstance().TRACING_FILTERS_ENABLED)
  }

  @Test
  fun `completion support is the first one registered`() {
    assertNull(JvmDebuggerAdapter().completionSupport)
    // Both names are registered and a new adapter is made, which must take the first.
    ExtensionPointName.registry[JAVA_COMPLETION_EP.name] = mutableListOf(FirstCompletion::class.java.name, SecondCompletion::class.java.name)
    assertIs<FirstCompletion>(JvmDebuggerAdapter().completionSupport)
  }

  @Test
  fun `method breakpoint progress runs the action here under a current indicator`() {
    var seen: Pair<Thread, Boolean>? = null
    MethodBreakpointProgressSupport.getInstance().runWithModalProgress(project, "Cancel", 0) {
      seen = Thread.currentThread() to (ProgressManager.getInstance().progressIndicator === it)
    }
    assertEquals(Thread.currentThread() to true, seen)
    // Once the call returns, no indicator is current on this thread any more.
    assertNull(ProgressManager.getInstance().progressIndicator)
  }
}
