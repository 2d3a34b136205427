// Stand-in for the IDE platform's extension points: a registry of implementation class names.
package com.intellij.openapi.extensions

class ExtensionPointName<T : Any>(val name: String) {
  /** The extensions registered under [name], each created once, when first asked for. */
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = synchronized(registry) {
      registry[name].orEmpty().map { instances.getOrPut(it) { Class.forName(it).getDeclaredConstructor().newInstance() } as T }
    }

  companion object {
    /**
     * Implementation class names per extension point name; the plugin loader fills it. Application
     * services stand here too, under their interface's name.
     */
    val registry = mutableMapOf<String, MutableList<String>>()
    private val instances = mutableMapOf<String, Any>()
  }
}
