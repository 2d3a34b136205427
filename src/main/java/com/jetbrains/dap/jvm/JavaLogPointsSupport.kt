package com.jetbrains.dap.jvm

import com.jetbrains.dap.platform.adapter.XDebuggerAdapterLogPointsSupport

/**
 * Java implementation of [XDebuggerAdapterLogPointsSupport].
 *
 * Converts DAP log message syntax (`"x = {x}"`) into Java expressions (`"\"x = \" + (x)"`).
 * Parses `{expression}` segments and emits them as `"\"<escaped text>\""` for non-`{}` segments
 * and `"(<expression>)"` for `{expression}` segments, joined with `" + "`.
 */
internal class JavaLogPointsSupport : XDebuggerAdapterLogPointsSupport {
  override fun convertDapExpressionToXDebuggerExpression(
    logPointExpression: String,
  ): String {
    val segments = parseLogMessageSegments(logPointExpression)
    // A message that is empty or only "{}" still yields a valid Java expression.
    if (segments.isEmpty()) return "\"\""

    return segments.joinToString(" + ") { segment ->
      when (segment) {
        is LogSegment.Text -> "\"${escapeForStringLiteral(segment.text)}\""
        is LogSegment.Expression -> "(${segment.expression})"
      }
    }
  }

  /**
   * Parses a DAP log message into segments of text and expressions.
   * Expressions are delimited by `{` and `}`.
   */
  private fun parseLogMessageSegments(message: String): List<LogSegment> {
    val segments = mutableListOf<LogSegment>()
    var i = 0
    while (i < message.length) {
      val braceStart = message.indexOf('{', i)
      if (braceStart == -1) {
        addTextIfNotEmpty(segments, message.substring(i))
        break
      }

      // Braces do not nest: the first '}' closes. "{a{b}}" gives expression "a{b" followed by text
      // "}".
      val braceEnd = message.indexOf('}', braceStart + 1)
      if (braceEnd == -1) {
        // Unmatched '{' — treat as literal text
        addTextIfNotEmpty(segments, message.substring(i))
        break
      }

      addTextIfNotEmpty(segments, message.substring(i, braceStart))

      val expression = message.substring(braceStart + 1, braceEnd)
      // An empty "{}" contributes nothing.
      if (expression.isNotEmpty()) {
        // Parentheses keep the expression's own operators from mixing with the concatenation: "x"
        // + (a + b) adds a and b before joining.
        segments.add(LogSegment.Expression(expression))
      }

      i = braceEnd + 1
    }
    return segments
  }

  private fun addTextIfNotEmpty(segments: MutableList<LogSegment>, text: String) {
    if (text.isNotEmpty()) segments.add(LogSegment.Text(text))
  }

  /**
   * The backslash is replaced first, so backslashes added by the later replacements are not
   * doubled.
   */
  private fun escapeForStringLiteral(text: String): String = text
    .replace("\\", "\\\\")
    .replace("\"", "\\\"")
    .replace("\n", "\\n")
    .replace("\r", "\\r")
    .replace("\t", "\\t")

  private sealed interface LogSegment {
    data class Text(val text: String) : LogSegment
    data class Expression(val expression: String) : LogSegment
  }
}
