/*
 * Declares four plugin definitions through makePlugin, each given an id, a map from module names
 * to XML descriptor paths, and a list of other plugin ids. The lists chain together: the common
 * Kotlin debugger entry names "ls.dap.jvm" (the id of jvmDapPlugin), and the K2 entry names the
 * common entry's id.
 */
package com.jetbrains.dap.jvm

import com.jetbrains.analyzer.plugins.makePlugin

val javaDebuggerModules = makePlugin(
  "org.jetbrains.ls.plugin.java.debugger",
  mapOf(
    "ls.javaDebugger" to "META-INF/java-debugger.xml",
    "intellij.java.debugger.content" to "intellij.java.debugger.content.xml",
    "intellij.java.debugger.impl.backend.content" to "intellij.java.debugger.impl.backend.content.xml",
    "intellij.java.debugger.impl.shared.content" to "intellij.java.debugger.impl.shared.content.xml",
  ),
  listOf(
    "org.jetbrains.ls.plugin.java",
  ),
)

val jvmDapPlugin = makePlugin(
  "ls.dap.jvm",
  mapOf("language-server.dap.jvm" to "META-INF/language-server/dap/dapJvm.xml"),
  listOf(
    "ls.dap",
    "org.jetbrains.ls.plugin.java",
  ),
)

/**
 * Listing "ls.dap.jvm" ties this entry to jvmDapPlugin above, and the K2 entry below in turn lists
 * this entry's id.
 */
val kotlinDebuggerCommonModule = makePlugin(
  "ls.dap.kotlin.debugger.common",
  mapOf("language-server/dap/kotlin/debugger/common" to "META-INF/jvm-debugger.xml"),
  listOf(
    "ls.dap.jvm",
    "org.jetbrains.ls.plugin.kotlin",
  )
)

val kotlinDebuggerK2Module = makePlugin(
  "ls.dap.kotlin.debugger.k2",
  mapOf("language-server/dap/kotlin/debugger/k2" to "META-INF/jvm-debugger-evaluation.xml"),
  listOf(
    "ls.dap.kotlin.debugger.common",
    "org.jetbrains.ls.plugin.kotlin",
  )
)
