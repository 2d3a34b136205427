/*
 * Maps a DAP exception-breakpoint request onto the project's default "any exception" Java
 * exception breakpoint instead of creating new breakpoints. It offers two filters, "caught" and
 * "uncaught". Each request sets that breakpoint's notify flags and enabled state from the ids
 * received. The breakpoint type is looked up once, when the instance is built. Without that type
 * the request yields an empty list, and without the default breakpoint every id comes back
 * unverified.
 */
package com.jetbrains.dap.jvm

import com.intellij.debugger.ui.breakpoints.JavaExceptionBreakpointType
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterExceptionBreakpointsSupport
import com.jetbrains.dap.protocol.Breakpoint
import com.jetbrains.dap.protocol.ExceptionBreakpointsFilter

/**
 * JVM-hosted debug adapter support for exception breakpoints.
 *
 * Extends [XDebuggerAdapterExceptionBreakpointsSupport] with Java-specific
 * exception breakpoint handling via [JavaExceptionBreakpointType].
 */
internal class JavaExceptionBreakpointsSupport : XDebuggerAdapterExceptionBreakpointsSupport {
  /**
   * These ids are matched exactly against the filterIds of a request, so they must stay equal to
   * the ids returned by getExceptionFilters.
   */
  companion object {
    const val FILTER_CAUGHT = "caught"
    const val FILTER_UNCAUGHT = "uncaught"
  }

  /**
   * Resolved once, when the instance is built; null when no JavaExceptionBreakpointType is
   * registered, which turns every request into an empty response.
   */
  private val exceptionBreakpointType: JavaExceptionBreakpointType? =
    XBreakpointType.EXTENSION_POINT_NAME.extensionList
      .filterIsInstance<JavaExceptionBreakpointType>()
      .firstOrNull()

  fun canSetExceptionBreakpoints(): Boolean = exceptionBreakpointType != null

  /**
   * Neither filter accepts a condition, so clients are told not to send one.
   */
  override fun getExceptionFilters(): List<ExceptionBreakpointsFilter> = listOf(
    ExceptionBreakpointsFilter(
      FILTER_CAUGHT, label = "Caught Exceptions",
      description = "Break when exceptions are caught", supportsCondition = false
    ),
    ExceptionBreakpointsFilter(
      FILTER_UNCAUGHT, label = "Uncaught Exceptions",
      description = "Break when exceptions are uncaught", supportsCondition = false
    )
  )

  /**
   * Returns one Breakpoint per requested id, in request order; ids other than the two filters set
   * no flag but still get an entry.
   */
  override suspend fun setExceptionBreakpoints(project: Project, filterIds: List<String>): List<Breakpoint> {
    // A missing breakpoint type yields an empty list, not unverified entries.
    val breakpointType = exceptionBreakpointType ?: return emptyList()
    val xBreakpointManager = XDebuggerManager.getInstance(project).breakpointManager

    // Find the "Any exception" generic breakpoint (myQualifiedName == null)
    val existingBreakpoints = xBreakpointManager.getDefaultBreakpoints(breakpointType)
    // With no "any exception" default, every requested id is reported unverified.
    val anyExceptionBreakpoint = existingBreakpoints.firstOrNull { bp ->
      bp.properties.myQualifiedName == null
    } ?: return filterIds.map { Breakpoint(verified = false, message = "Exception breakpoint type not available") }

    // Update notify flags based on filters
    val notifyCaught = filterIds.contains(FILTER_CAUGHT)
    // Each request replaces the previous state: an omitted filter clears its flag. For example,
    // ["uncaught"] gives NOTIFY_CAUGHT false, NOTIFY_UNCAUGHT true and enabled true, while []
    // disables the breakpoint.
    val notifyUncaught = filterIds.contains(FILTER_UNCAUGHT)

    // The existing default breakpoint's properties are changed in place, so they keep these values
    // until the next request.
    val props = anyExceptionBreakpoint.properties
    props.NOTIFY_CAUGHT = notifyCaught
    props.NOTIFY_UNCAUGHT = notifyUncaught

    // Enable/disable based on whether any filter is active
    anyExceptionBreakpoint.isEnabled = notifyCaught || notifyUncaught

    return filterIds.map { Breakpoint(verified = true) }
  }
}
