// Stand-in for the IDE platform's Java breakpoint types and method breakpoint progress service.
package com.intellij.debugger.ui.breakpoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType
import org.jetbrains.java.debugger.breakpoints.properties.JavaExceptionBreakpointProperties
import org.jetbrains.java.debugger.breakpoints.properties.JavaMethodBreakpointProperties
import java.util.function.Consumer

interface MethodBreakpointProgressSupport {
  fun runWithModalProgress(project: Project, cancelText: String, delayInMillis: Int, action: Consumer<in ProgressIndicator>)

  /**
   * Looks the service up in the extension registry and throws unless exactly one is registered;
   * the platform takes it from the application's services.
   */
  companion object {
    /** The registered application service. */
    fun getInstance(): MethodBreakpointProgressSupport =
      ExtensionPointName<MethodBreakpointProgressSupport>(MethodBreakpointProgressSupport::class.java.name).extensionList.single()
  }
}

/** Its default breakpoint stops on any exception. */
class JavaExceptionBreakpointType :
  XBreakpointType<XBreakpoint<JavaExceptionBreakpointProperties>, JavaExceptionBreakpointProperties>() {
  override fun createDefaultProperties() = JavaExceptionBreakpointProperties()
}

class JavaWildcardMethodBreakpointType :
  XBreakpointType<XBreakpoint<JavaMethodBreakpointProperties>, JavaMethodBreakpointProperties>()
