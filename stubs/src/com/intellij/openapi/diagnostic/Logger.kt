// Stand-in for the IDE platform's logging: java.util.logging named after the calling class.
package com.intellij.openapi.diagnostic

import java.util.logging.Logger

fun fileLogger(): Logger =
  Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).callerClass.name)
