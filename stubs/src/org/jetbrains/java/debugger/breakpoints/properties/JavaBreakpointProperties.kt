// Stand-in for the IDE platform's Java breakpoint properties.
package org.jetbrains.java.debugger.breakpoints.properties

open class JavaBreakpointProperties<T : JavaBreakpointProperties<T>> {
  var countFilter = 0
    private set
  var countFilterEnabled = false
    private set

  /** Whether the value changed. */
  fun setCOUNT_FILTER(value: Int): Boolean = (countFilter != value).also { countFilter = value }

  /** Whether the value changed. */
  fun setCOUNT_FILTER_ENABLED(value: Boolean): Boolean = (countFilterEnabled != value).also { countFilterEnabled = value }
}

/** A null [myQualifiedName] stands for any exception. */
class JavaExceptionBreakpointProperties(var myQualifiedName: String? = null) :
  JavaBreakpointProperties<JavaExceptionBreakpointProperties>() {
  var NOTIFY_CAUGHT = true
  var NOTIFY_UNCAUGHT = true
}

class JavaMethodBreakpointProperties(var myClassPattern: String?, var myMethodName: String?) :
  JavaBreakpointProperties<JavaMethodBreakpointProperties>() {
  var EMULATED = false
  var WATCH_EXIT = true
}
