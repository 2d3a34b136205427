// Stand-in for the IDE platform's SDK model: a JDK is a folder with bin/java.
package com.intellij.openapi.projectRoots

import java.io.File

interface Sdk {
  val homePath: String?
}

class JavaSdk private constructor() {
  fun isValidSdkHome(home: String): Boolean = File(home, "bin/java").let { it.isFile && it.canExecute() }

  /** JAVA_VERSION from the JDK's `release` file; null when there is none. */
  fun getVersionString(home: String): String? = File(home, "release").takeIf { it.isFile }?.readLines()
    ?.firstOrNull { it.startsWith("JAVA_VERSION=") }?.substringAfter('=')?.trim('"')

  companion object {
    private val instance = JavaSdk()

    fun getInstance(): JavaSdk = instance
  }
}
