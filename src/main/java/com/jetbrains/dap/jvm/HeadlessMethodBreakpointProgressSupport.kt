/*
 * Runs a method-breakpoint action synchronously on the calling thread, with no modal UI. It wraps
 * the action in an EmptyProgressIndicator and executes it through ProgressManager, so cancellation
 * and progress calls made by the action go to that indicator.
 */
package com.jetbrains.dap.jvm

import com.intellij.debugger.ui.breakpoints.MethodBreakpointProgressSupport
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import java.util.function.Consumer

/**
 * Headless implementation of [MethodBreakpointProgressSupport] that runs [action] synchronously without showing modal UI.
 */
internal class HeadlessMethodBreakpointProgressSupport : MethodBreakpointProgressSupport {
    override fun runWithModalProgress(project: Project, @NlsContexts.Button cancelText: String, delayInMillis: Int, action: Consumer<in ProgressIndicator>) {
        val indicator = EmptyProgressIndicator()
        // executeProcessUnderProgress makes the indicator current while the action runs, so
        // progress checks inside the action see this indicator and not whatever the caller had.
        ProgressManager.getInstance().executeProcessUnderProgress({ action.accept(indicator) }, indicator)
    }
}
