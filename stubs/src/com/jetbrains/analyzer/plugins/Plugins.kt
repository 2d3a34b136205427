// Stand-in for the language server's plugin declarations and loader.
package com.jetbrains.analyzer.plugins

import com.intellij.openapi.extensions.ExtensionPointName
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** A plugin: its id, module names mapped to descriptor resources, and the ids of the plugins it depends on. */
class PluginDeclaration(val id: String, val modules: Map<String, String>, val dependencies: List<String>)

fun makePlugin(id: String, modules: Map<String, String>, dependencies: List<String>) = PluginDeclaration(id, modules, dependencies)

/**
 * Loads, in order, each of [declarations] whose dependencies are all [hostPlugins] or plugins loaded
 * before it. Returns the others' ids, each with the ids it misses.
 */
fun loadPlugins(hostPlugins: Collection<String>, declarations: List<PluginDeclaration>): Map<String, List<String>> {
  val loaded = hostPlugins.toMutableSet()
  val skipped = linkedMapOf<String, List<String>>()
  for (plugin in declarations) {
    val missing = plugin.dependencies.filter { it !in loaded }
    if (missing.isNotEmpty()) {
      skipped[plugin.id] = missing
      continue
    }
    plugin.modules.values.forEach(::loadDescriptor)
    loaded += plugin.id
  }
  return skipped
}

/** Registers the extensions and application services that a module descriptor names. */
private fun loadDescriptor(path: String) {
  val stream = PluginDeclaration::class.java.classLoader.getResourceAsStream(path) ?: error("descriptor $path not found")
  val document = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
  val blocks = document.getElementsByTagName("extensions")
  for (i in 0 until blocks.length) {
    val block = blocks.item(i) as Element
    val namespace = block.getAttribute("defaultExtensionNs")
    for (j in 0 until block.childNodes.length) {
      val element = block.childNodes.item(j) as? Element ?: continue
      when {
        element.hasAttribute("implementation") -> register("$namespace.${element.tagName}", element.getAttribute("implementation"))
        element.tagName == "applicationService" ->
          register(element.getAttribute("serviceInterface"), element.getAttribute("serviceImplementation"))
      }
    }
  }
}

private fun register(name: String, implementation: String) = synchronized(ExtensionPointName.registry) {
  ExtensionPointName.registry.getOrPut(name) { mutableListOf() } += implementation
}
