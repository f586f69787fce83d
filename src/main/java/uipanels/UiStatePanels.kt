package uipanels

/** The editor's modules, in the order they were registered. */
object UiStatePanels {
    private val modules = LinkedHashSet<Class<*>>()

    @JvmStatic
    @Synchronized
    fun register(module: Class<*>) {
        modules.add(module)
    }
}
