// Stand-in for the IDE platform's language identity.
package com.intellij.lang

open class Language(val id: String)
