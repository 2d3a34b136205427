// Stand-in for the IDE platform's debug executor.
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultDebugExecutor private constructor() : Executor("Debug") {
  companion object {
    private val instance = DefaultDebugExecutor()

    fun getDebugExecutorInstance(): Executor = instance
  }
}
