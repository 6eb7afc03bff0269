package io.github.lorvovik.emuhelper.data.source

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

/**
 * Holds back permits of a shared [connectionBudget] according to the current thermal status,
 * so fewer connections can run concurrently while the device is hot.
 *
 * [thermalPermitsToHold] decides how many permits this governor should keep out of the budget
 * for a given status. Plain [Semaphore.acquire]/[Semaphore.release] calls are used, so every
 * acquired permit is tracked in [heldPermits] and given back through [applyThermalStatus] or
 * [release].
 */
internal class ThermalPermitGovernor(
    private val connectionBudget: Semaphore,
    private val globalBudget: Int = AdaptiveEngine.MAX_ADAPTIVE_WORKERS,
    private val reducedCap: Int = AdaptiveEngine.THERMAL_REDUCED_CAP,
) {
    /** How many permits this governor currently holds against [connectionBudget]. */
    @Volatile private var heldPermits: Int = 0

    /**
     * Serializes adjustments; held() and liveCap() read without it and may see a value partway
     * through an adjustment.
     */
    private val mutex = Mutex()

    fun held(): Int = heldPermits

    /** Permits of [globalBudget] still available to other users of [connectionBudget]. */
    fun liveCap(): Int = globalBudget - heldPermits

    /**
     * Acquire or release permits until this governor holds exactly the number that
     * [thermalPermitsToHold] gives for [thermalStatus]. Calling twice with the same status
     * changes nothing on the second call.
     */
    suspend fun applyThermalStatus(thermalStatus: Int) {
        val target = thermalPermitsToHold(thermalStatus, globalBudget, reducedCap)
        mutex.withLock {
            // Status got worse: take more permits out of the budget.
            while (heldPermits < target) {
                // Suspends while holding the mutex until another user frees a permit, so release()
                // and later status changes wait behind it.
                connectionBudget.acquire()
                // Counted only after acquire returns, so a cancelled acquire leaves heldPermits
                // equal to the permits actually taken.
                heldPermits++
            }
            // Status improved: give permits back.
            while (heldPermits > target) {
                // Never gives back more permits than this governor acquired.
                connectionBudget.release()
                heldPermits--
            }
        }
    }

    /**
     * Give back every permit this governor currently holds. A no-op if nothing is held.
     */
    suspend fun release() {
        mutex.withLock {
            while (heldPermits > 0) {
                connectionBudget.release()
                heldPermits--
            }
        }
    }
}
