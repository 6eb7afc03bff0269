/*
 * Writes history and game lists through one store instance and reads them back through a fresh
 * one, so the checks cover persisted data rather than memory. History comes back newest first.
 * Saving a list with an existing id replaces that list, and delete removes by id.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.GameList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StoresTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun historyAndListsSurviveANewInstance() = runBlocking {
        val first = HistoryEntry("a/One.zip", "PS1", 10, "DONE", 1L, "item", "ps1", "One", "ab")
        val second = first.copy(filename = "Two.zip", status = "FAILED")
        HistoryStore(context).apply { clear(); add(first); add(second) }
        assertEquals(listOf(second, first), HistoryStore(context).entries.first())

        val game = CuratedGame("One", "a/One.zip", 10, "item", "USA", "ps1", "ab")
        GameListStore(context).apply {
            save(GameList("l1", "Mine", listOf(game), 5L))
            save(GameList("l2", "Other", emptyList(), 6L))
            save(GameList("l1", "Renamed", listOf(game), 5L, "content://tree/x"))
            delete("l2")
        }
        // l1 is replaced with the new name and tree URI, l2 is gone, and no duplicate of l1
        // remains.
        assertEquals(listOf(GameList("l1", "Renamed", listOf(game), 5L, "content://tree/x")), GameListStore(context).lists.first())
    }
}
