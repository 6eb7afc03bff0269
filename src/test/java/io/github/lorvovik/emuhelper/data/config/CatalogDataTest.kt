/*
 * Checks lookups on the built-in catalog. Item identifiers map to console keys, and an identifier
 * that only shares a prefix with an item, or is unknown, falls back to "retro". Console keys map
 * to folder names, and an unknown key comes back unchanged.
 */
package io.github.lorvovik.emuhelper.data.config

import org.junit.Assert.assertEquals
import org.junit.Test

class CatalogDataTest {
    @Test
    fun consoleAndFolderLookupsOnTheBakedCatalog() {
        val data = Catalog.bakedIn()
        assertEquals("arcade", data.consoleForIdentifier("2020_01_06_fbn"))
        assertEquals("ps1", data.consoleForIdentifier("chd_psx_eur"))             // link with a folder
        assertEquals("bios", data.consoleForIdentifier("2019_11_25_redump_bios")) // link to one file
        assertEquals("retro", data.consoleForIdentifier("sony_playstation2_d"))   // only a prefix of an item
        assertEquals("retro", data.consoleForIdentifier("no_such_item"))
        assertEquals("GameCube", data.folderForConsole("gcn"))
        assertEquals("XBOX360", Catalog.folderForConsole("xbox360"))
        assertEquals("newkey", data.folderForConsole("newkey"))
        assertEquals("Other", data.folderForConsole(""))
    }
}
