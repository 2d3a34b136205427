// Stand-in for the IDE platform's remote JVM configuration type.
package com.intellij.execution.remote

import com.intellij.execution.configurations.ConfigurationType

class RemoteConfigurationType : ConfigurationType
