/*
 * Applies a DAP hit condition to a Java breakpoint as its count filter, accepting only a plain
 * positive integer. Any other text, or properties that are not Java breakpoint properties, leave
 * the breakpoint unchanged. A change event fires only when the count or its enabled flag actually
 * changed.
 */
package com.jetbrains.dap.jvm

import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterHitConditionSupport
import org.jetbrains.java.debugger.breakpoints.properties.JavaBreakpointProperties

/**
 * JVM-hosted debug adapter support for hit conditions.
 *
 * Extends [XDebuggerAdapterHitConditionSupport] with Java-specific behavior —
 * applies a positive hit count as the count filter of [JavaBreakpointProperties].
 */
internal class JavaHitConditionSupport : XDebuggerAdapterHitConditionSupport {
  override fun setHitCondition(
    breakpoint: XBreakpointBase<*, *, *>,
    hitCondition: String,
  ) {
    // "  5 " gives 5; ">5", "0", "-1" and "" give null and an early return.
    val threshold = parseHitCondition(hitCondition) ?: return

    val props = breakpoint.properties
    if (props !is JavaBreakpointProperties<*>) return

    // Both setters report whether the value changed, so fireBreakpointChanged runs only when the
    // count or its enabled flag differs from before.
    val countChanged = props.setCOUNT_FILTER(threshold)
    val enabledChanged = props.setCOUNT_FILTER_ENABLED(true)
    if (countChanged || enabledChanged) {
      breakpoint.fireBreakpointChanged()
    }
  }

  internal fun parseHitCondition(hitCondition: String): Int? {
    val trimmed = hitCondition.trim()
    if (trimmed.isEmpty()) return null
    // Values beyond Int range, e.g. "99999999999", fail toIntOrNull and yield null.
    val threshold = trimmed.toIntOrNull() ?: return null
    if (threshold <= 0) return null
    return threshold
  }
}
