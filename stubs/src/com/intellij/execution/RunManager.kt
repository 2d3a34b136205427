// Stand-in for the IDE platform's run manager and executors.
package com.intellij.execution

import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class RunnerAndConfigurationSettings(val configuration: RunConfiguration)

class RunManager private constructor() {
  fun createConfiguration(name: String, type: Class<out ConfigurationType>) = RunnerAndConfigurationSettings(RunConfiguration(name, type))

  companion object {
    // Ignores project and makes a new manager on each call, where the platform keeps one per
    // project.
    fun getInstance(project: Project) = RunManager()
  }
}

open class Executor(val id: String)
