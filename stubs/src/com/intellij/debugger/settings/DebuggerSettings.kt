// Stand-in for the IDE platform's shared debugger settings.
package com.intellij.debugger.settings

class DebuggerSettings private constructor() {
  var TRACING_FILTERS_ENABLED = true

  companion object {
    private val instance = DebuggerSettings()

    fun getInstance(): DebuggerSettings = instance
  }
}
