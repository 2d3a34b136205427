// Stand-in for the language server's Debug Adapter Protocol messages.
package com.jetbrains.dap.protocol

/**
 * Protocol Breakpoints also have optional id, source and line fields, which this stub lacks.
 */
data class Breakpoint(val verified: Boolean, val message: String? = null)

data class ExceptionBreakpointsFilter(
  val filter: String,
  val label: String,
  val description: String? = null,
  val supportsCondition: Boolean? = null,
)

data class LaunchRequestArguments(
  val javaExec: String? = null,
  val mainClass: String? = null,
  val vmArgs: List<String>? = null,
  val args: List<String>? = null,
  val classPaths: List<String>? = null,
  val modulePaths: List<String>? = null,
  val env: Map<String, String>? = null,
  val cwd: String? = null,
  val noDebug: Boolean? = null,
)
