// Stand-in for the IDE platform's project: a plain named object.
package com.intellij.openapi.project

class Project(val name: String)
