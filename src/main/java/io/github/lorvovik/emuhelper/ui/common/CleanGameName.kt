/*
 * Turns a file path into a display title without folder, extension or bracketed tags.
 */
package io.github.lorvovik.emuhelper.ui.common

private val EXTENSION = Regex("""\.[A-Za-z0-9]{1,4}$""")
private val TAGS = Regex("""\([^)]*\)|\[[^\]]*]""")
private val SPACES = Regex("""\s+""")

/** "Some Game (USA) (Rev 1) [!].zip" → "Some Game": no folder, extension or bracketed tags. */
fun cleanGameName(filename: String): String {
    val base = filename.substringAfterLast('/').replace(EXTENSION, "")
    // Example: "a/Game (USA) [!].zip" becomes "Game". A name made only of tags falls back to the
    // base.
    return base.replace(TAGS, " ").replace(SPACES, " ").trim().ifEmpty { base }
}
