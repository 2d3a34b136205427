// Stand-in for the IDE platform's execution environment.
package com.intellij.execution.runners

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.project.Project

class ExecutionEnvironment(val project: Project, val executor: Executor, val runProfile: RunProfile)

class ExecutionEnvironmentBuilder(private val project: Project, private val executor: Executor) {
  private var runProfile: RunProfile? = null

  fun runProfile(profile: RunProfile) = apply { runProfile = profile }

  fun build() = ExecutionEnvironment(project, executor, checkNotNull(runProfile) { "no run profile" })
}
