package com.jetbrains.dap.jvm

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterCompletionSupport

/**
 * Extension point for Java-specific debugger completion support.
 */
val JAVA_COMPLETION_EP: ExtensionPointName<XDebuggerAdapterCompletionSupport> =
    ExtensionPointName("com.jetbrains.dap.jvm.javaCompletionSupport")
