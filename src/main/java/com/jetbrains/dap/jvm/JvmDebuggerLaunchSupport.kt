package com.jetbrains.dap.jvm

import com.intellij.debugger.impl.RemoteConnectionBuilder
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RemoteConnection
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.jetbrains.dap.platform.adapter.XDebuggerAdapterLaunchSupport
import com.jetbrains.dap.protocol.LaunchRequestArguments

import java.nio.file.Path

import kotlin.io.path.invariantSeparatorsPathString

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Spawns a JVM for the DAP adapter. Unless `noDebug == true`, a JDWP [RemoteConnection]
 * is prepared with `suspend=y`, and its port is reported back in the
 * [XDebuggerAdapterLaunchSupport.LaunchedProcess]; otherwise the port is `null`.
 * A [ProcessTerminatedListener] is attached to the process handler.
 */
class JvmDebuggerLaunchSupport : XDebuggerAdapterLaunchSupport {
  /**
   * Throws IllegalStateException when javaExec or mainClass is absent or no JDK home can be
   * derived; nothing is spawned in that case.
   */
  override suspend fun launch(project: Project, args: LaunchRequestArguments): XDebuggerAdapterLaunchSupport.LaunchedProcess {
    val parameters = JavaParameters()
    // `javaExec` is expected at `<jdk-home>/bin/java`.
    parameters.jdk = synthesizeJdk(checkNotNull(args.javaExec) { "launch arguments missing 'javaExec'" })
    parameters.mainClass = checkNotNull(args.mainClass) { "launch arguments missing 'mainClass'" }
    // Absent VM arguments, program arguments and environment entries add nothing.
    parameters.vmParametersList.addAll(args.vmArgs.orEmpty())
    parameters.programParametersList.addAll(args.args.orEmpty())
    // Missing path lists are treated as empty.
    parameters.classPath.addAll(args.classPaths.orEmpty())
    parameters.modulePath.addAll(args.modulePaths.orEmpty())
    parameters.env.putAll(args.env.orEmpty())
    parameters.setWorkingDirectory(args.cwd)
    // The launched JVM inherits the parent's environment variables
    parameters.isPassParentEnvs = true

    // The builder adds the JDWP agent options to `parameters`; the debug port is read back
    // from `applicationAddress`.
    val debugConnection: RemoteConnection? =
      if (args.noDebug != true) RemoteConnectionBuilder(false, 0, "")
        .suspend(true)
        .project(project)
        .checkValidity(true)
        .create(parameters)
      else null

    // Creating the handler starts the OS process, so it runs on the IO dispatcher; the listener is
    // attached before startNotify so it is in place when events begin.
    val handler = withContext(Dispatchers.IO) {
      SigTermKillableProcessHandler(parameters.toCommandLine()).also {
        ProcessTerminatedListener.attach(it)
      }
    }
    fileLogger().info("[launch] ${handler.commandLineForLog}")
    handler.startNotify()
    // applicationAddress holds the port as text, and toInt throws if it is not numeric; the port
    // is null when noDebug is true.
    return XDebuggerAdapterLaunchSupport.LaunchedProcess(handler, debugConnection?.applicationAddress?.toInt())
  }

  private fun synthesizeJdk(javaExec: String): Sdk {
    // `javaExec` is expected to live at `<jdk-home>/bin/java`; symlinks are resolved first,
    // falling back to the path as given if that fails, and the JDK home is two levels up.
    val realJavaExec = try {
      Path.of(javaExec).toRealPath()
    }
    catch (_: Throwable) {
      Path.of(javaExec)  // the exception is irrelevant here
    }
    // For /opt/jdk/bin/java the home is /opt/jdk; a path with fewer than two parent levels yields
    // null and the error below.
    val sdk = realJavaExec.parent?.parent?.let { home ->
      val javaSdk = JavaSdk.getInstance()
      val jdkHome = home.invariantSeparatorsPathString
      if (!javaSdk.isValidSdkHome(jdkHome)) {
        error("javaExec '$javaExec' does not resolve to a valid JDK home (got '$jdkHome')")
      }
      // The version is computed from the JDK home.
      ProjectJdkImpl("dap-launch", javaSdk, jdkHome, javaSdk.getVersionString(jdkHome))
    }
    return sdk
           ?: error("Cannot derive JDK home from javaExec '$javaExec' (expected <home>/bin/java)")
  }
}
