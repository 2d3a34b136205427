// Stand-in for the IDE platform's progress API: one current indicator per thread.
package com.intellij.openapi.progress

interface ProgressIndicator

open class EmptyProgressIndicator : ProgressIndicator

class ProgressManager private constructor() {
  private val current = ThreadLocal<ProgressIndicator?>()

  /** The indicator current for the calling thread. */
  val progressIndicator: ProgressIndicator? get() = current.get()

  /** Runs [process] on the calling thread with [progress] current, then restores the previous one. */
  fun executeProcessUnderProgress(process: Runnable, progress: ProgressIndicator?) {
    val previous = current.get()
    current.set(progress)
    try {
      process.run()
    }
    finally {
      current.set(previous)
    }
  }

  companion object {
    private val instance = ProgressManager()

    fun getInstance(): ProgressManager = instance
  }
}
