/*
 * Maps a file name's parenthesised region tags to one Region.
 */
package io.github.lorvovik.emuhelper.ui.common

private val PAREN_TAG = Regex("""\(([^)]*)\)""")
private val USA = setOf("usa", "us", "u")
private val EUROPE = setOf("europe", "eur", "e", "uk", "germany", "france", "spain", "italy")
private val JAPAN = setOf("japan", "jpn", "j")

/** Region from the parenthesised tags of a file name, e.g. "(USA)", "(Europe)", "(USA, Europe)". */
fun detectRegion(filename: String): Region {
    val tags = PAREN_TAG.findAll(filename)
        .flatMap { it.groupValues[1].split(',') }
        .map { it.trim().lowercase() }
        .toSet()
    // The order sets precedence. "(USA, Europe)" gives the set {usa, europe} and returns USA.
    // Europe beats Japan, and "world" counts only when none of the three matched. Tags such as
    // "Rev 1" match nothing.
    return when {
        tags.any { it in USA } -> Region.USA
        tags.any { it in EUROPE } -> Region.EUROPE
        tags.any { it in JAPAN } -> Region.JAPAN
        "world" in tags -> Region.WORLD
        else -> Region.OTHER
    }
}
