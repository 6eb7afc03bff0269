package io.github.lorvovik.emuhelper.data.config

/**
 * One snapshot of the catalog: the baked-in data, or the baked-in data with a remote overlay.
 */
data class CatalogData(
    val iaLinks: Map<String, List<String>>,
    val consoles: Map<String, Catalog.ConsoleDesc>,
    val consoleColors: Map<String, Long>,
    val displayOrder: List<String>,
) {
    /** The console's folder; an unknown key is used as its own folder name ("Other" if blank). */
    fun folderForConsole(consoleKey: String): String =
        consoles[consoleKey]?.folder ?: consoleKey.ifBlank { "Other" }

    /**
     * The first console whose links name the archive item [identifier]; items outside the catalog
     * (add-by-URL, search) fall back to the catch-all "retro".
     */
    fun consoleForIdentifier(identifier: String): String =
        iaLinks.entries.firstOrNull { (_, links) ->
            links.any { it.removePrefix(DOWNLOAD_PREFIX).substringBefore('/') == identifier }
        }?.key ?: "retro"

    private companion object {
        const val DOWNLOAD_PREFIX = "https://archive.org/download/"
    }
}
