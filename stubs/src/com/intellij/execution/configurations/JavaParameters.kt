// Stand-in for the IDE platform's run configuration types and command lines, over ProcessBuilder.
package com.intellij.execution.configurations

import com.intellij.openapi.projectRoots.Sdk
import java.io.File

interface RunProfile

interface RunProfileState

interface ConfigurationType

/** A named run configuration of one [ConfigurationType]. */
class RunConfiguration(val name: String, val type: Class<out ConfigurationType>) : RunProfile

class RemoteConnection(val useSockets: Boolean, val hostName: String, val applicationAddress: String, val serverMode: Boolean)

class GeneralCommandLine(val command: List<String>) {
  var workDirectory: File? = null
  val environment = mutableMapOf<String, String>()
  var isPassParentEnvironment = true

  val commandLineString: String get() = command.joinToString(" ")

  /** Starts the command with stderr merged into stdout. */
  fun createProcess(): Process = ProcessBuilder(command).directory(workDirectory).redirectErrorStream(true).apply {
    if (!isPassParentEnvironment) environment().clear()
    environment().putAll(environment)
  }.start()
}

class JavaParameters {
  var jdk: Sdk? = null
  var mainClass: String? = null
  val vmParametersList = mutableListOf<String>()
  val programParametersList = mutableListOf<String>()
  val classPath = mutableListOf<String>()
  val modulePath = mutableListOf<String>()
  val env = mutableMapOf<String, String>()
  var isPassParentEnvs = true
  private var workingDirectory: String? = null

  fun setWorkingDirectory(path: String?) {
    workingDirectory = path
  }

  /** `<jdk home>/bin/java`, the VM parameters, the class and module paths, the main class, the program parameters. */
  fun toCommandLine(): GeneralCommandLine {
    val command = mutableListOf("${checkNotNull(jdk?.homePath) { "no JDK" }}/bin/java")
    command += vmParametersList
    for ((option, path) in listOf("-classpath" to classPath, "--module-path" to modulePath)) {
      if (path.isNotEmpty()) command += listOf(option, path.joinToString(File.pathSeparator))
    }
    command += listOfNotNull(mainClass) + programParametersList
    return GeneralCommandLine(command).also {
      it.workDirectory = workingDirectory?.let(::File)
      it.environment += env
      it.isPassParentEnvironment = isPassParentEnvs
    }
  }
}
