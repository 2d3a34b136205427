// Stand-in for the IDE platform's SDK record.
package com.intellij.openapi.projectRoots.impl

import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.Sdk

class ProjectJdkImpl(val name: String, val sdkType: JavaSdk, override val homePath: String?, val versionString: String?) : Sdk
