@file:JvmName("JavaFunctionBreakpointsSupportKt")

package com.jetbrains.dap.jvm

/**
 * Parses a DAP fully-qualified function name (e.g. `com.Foo.Bar.mainMethod`)
 * into class pattern and method pattern for the JVM's method breakpoint API.
 *
 * A name with no dot matches the method in any class (`*`).
 */
fun parseFunctionName(functionName: String): ParsedFunctionName {
  // Splits at the last dot, so nested names stay in the class part: `a.B.C.m` gives class `a.B.C`,
  // method `m`.
  val lastDot = functionName.lastIndexOf('.')
  return if (lastDot == -1) {
    ParsedFunctionName("*", functionName)
  } else {
    ParsedFunctionName(
      functionName.substring(0, lastDot),
      functionName.substring(lastDot + 1)
    )
  }
}
