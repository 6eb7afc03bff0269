/*
 * Unit checks, with no Android or network, of the pure helpers behind the adaptive downloader.
 * They cover chunk partitioning, lane planning across hosts, and the chunk queue's bookkeeping of
 * retries, stalls and tail races, which is driven by an injected clock. They also cover the small
 * decision functions for MD5 strategy, Wi-Fi governing, prewarming and thermal throttling.
 */
package io.github.lorvovik.emuhelper.data.source

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules the adaptive engine and the download manager rest on. */
class EngineRulesTest {
    @Test
    fun partitionAndLanePlan() {
        // 20 MiB plus one byte makes exactly three chunks. Together they cover every byte, and
        // each one starts right after the previous one ends.
        val chunks = partitionChunks(20L * 1024 * 1024 + 1, AdaptiveEngine.CHUNK_SIZE)
        assertEquals(3, chunks.size)
        assertEquals(20L * 1024 * 1024 + 1, chunks.sumOf { it.length })
        assertTrue(chunks.zipWithNext().all { (a, b) -> b.start == a.end + 1 })
        assertTrue(partitionChunks(0).isEmpty())

        // Two hosts stay at the preferred two streams; one host deepens up to the per-host max.
        assertEquals(listOf(Lane("a", 2), Lane("b", 2)), planLanes(listOf("a", "b", "a", ""), 16, 2, 4))
        // A single host gets one lane deepened to the per-host maximum of 4.
        assertEquals(listOf(Lane("a", 4)), planLanes(listOf("a"), 16, 2, 4))
        // A budget of one stream gives a single one-stream lane, for the first host only.
        assertEquals(listOf(Lane("a", 1)), planLanes(listOf("a", "b"), 1, 2, 4))
    }

    @Test
    fun chunkQueueRetriesStallsAndRaces() {
        var now = 0L
        // 30 bytes in 10-byte chunks gives three chunks. The clock reads the local now, so the
        // test moves time by assigning to it.
        val queue = ChunkQueue(partitionChunks(30, 10), nowProvider = { now })
        val c0 = queue.poll()!!
        // Polls until c0 comes back, which shows that each requeue really returned the chunk to
        // the queue.
        val again = { while (queue.poll() != c0) Unit }
        // Stalls, even past their cap, never use up the error budget; the fifth error fails the chunk.
        repeat(60) { assertFalse(queue.requeueStall(c0, 50)); again() }
        repeat(4) { assertFalse(queue.recordErrorOrFail(c0, 5)); again() }
        // With a limit of 5, the fifth error fails the chunk. After that the queue stops work
        // without counting itself as complete.
        assertTrue(queue.recordErrorOrFail(c0, 5))
        assertFalse(queue.shouldKeepWorking())
        assertFalse(queue.allDone())

        // Tail race: the oldest chunk in flight long enough is raced; the second finisher does not count.
        val race = ChunkQueue(partitionChunks(30, 10), nowProvider = { now })
        val a = race.poll()!!
        now = 100
        val b = race.poll()!!
        now = 200
        race.poll()!!
        assertNull(race.pickRaceTarget(now = 1_000))
        // Chunk a, in flight since 0, is not picked at 1,000 but is picked at 1,600. The chunks
        // taken at 100 and 200 are younger.
        assertEquals(a, race.pickRaceTarget(now = 1_600))
        assertTrue(race.markDone(a))
        assertFalse(race.markDone(a))
        // The losing claimant's error or stall frees no second slot; nor does a racer's finish after a stall requeue.
        assertFalse(race.recordErrorOrFail(a))
        assertFalse(race.requeueStall(a))
        // With a done, the chunks taken at 100 and 200 are still in flight.
        assertEquals(2, race.inFlightCount())
        // At 1,700, b has been in flight for 1,600, the same age that made a eligible.
        assertEquals(b, race.pickRaceTarget(now = 1_700))
        race.requeueStall(b)
        assertTrue(race.markDone(b))
        // The racer's finish after b's stall requeue counts once, leaving only the third chunk in
        // flight.
        assertEquals(1, race.inFlightCount())
    }

    @Test
    fun decisions() {
        // Only an adaptive, fresh download with a known expected MD5 gets incremental hashing;
        // every other case hashes the full file.
        assertEquals(Md5Strategy.INCREMENTAL_THEN_FULL, decideMd5Strategy(adaptive = true, resumed = false, expectedMd5Blank = false))
        assertEquals(Md5Strategy.FULL_ONLY, decideMd5Strategy(adaptive = false, resumed = false, expectedMd5Blank = false))
        assertEquals(Md5Strategy.FULL_ONLY, decideMd5Strategy(adaptive = true, resumed = false, expectedMd5Blank = true))

        // With Wi-Fi-only on, a metered connection pauses and an unmetered one resumes. Turning
        // Wi-Fi-only off resumes. A disconnect changes nothing.
        assertEquals(WifiGovernorAction.PAUSE, decideWifiGovernorAction(true, isConnected = true, isMetered = true, governorPaused = false))
        assertEquals(WifiGovernorAction.RESUME, decideWifiGovernorAction(true, isConnected = true, isMetered = false, governorPaused = true))
        assertEquals(WifiGovernorAction.RESUME, decideWifiGovernorAction(false, isConnected = false, isMetered = true, governorPaused = true))
        assertEquals(WifiGovernorAction.NONE, decideWifiGovernorAction(true, isConnected = false, isMetered = true, governorPaused = true))

        // Prewarming is skipped on a metered link when Wi-Fi-only is on. Otherwise it keeps
        // distinct, non-blank hosts in their first order, capped at maxHosts.
        assertEquals(PrewarmDecision(false, emptyList()), decidePrewarm(listOf("a"), wifiOnly = true, isMetered = true))
        assertEquals(PrewarmDecision(true, listOf("a", "b")), decidePrewarm(listOf("a", "", "a", "b", "c"), false, true, maxHosts = 2))
        // At SEVERE with 24 and 8 it holds 16, which is 24 minus 8; one level below SEVERE it
        // holds none.
        assertEquals(16, thermalPermitsToHold(THERMAL_STATUS_SEVERE, 24, 8))
        assertEquals(0, thermalPermitsToHold(THERMAL_STATUS_SEVERE - 1, 24, 8))
    }
}
