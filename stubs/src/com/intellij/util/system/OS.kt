// Stand-in for the IDE platform's operating system enum, read from os.name.
package com.intellij.util.system

enum class OS {
  Windows, macOS, Linux, Other;

  companion object {
    val CURRENT: OS = System.getProperty("os.name").replace(" ", "").let { name ->
      entries.firstOrNull { name.startsWith(it.name, ignoreCase = true) } ?: Other
    }
  }
}
