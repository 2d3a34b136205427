// Stand-in for the IDE platform's localization annotations.
package com.intellij.openapi.util

object NlsContexts {
  annotation class Button
}
