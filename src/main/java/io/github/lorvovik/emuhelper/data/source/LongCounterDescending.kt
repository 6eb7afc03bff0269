package io.github.lorvovik.emuhelper.data.source

import java.util.concurrent.atomic.AtomicLong

/**
 * Descending long-counter comparator for sortedByDescending over the per-host
 * AtomicLong array counters, ordered by the first counter.
 */
private class LongCounterDescending<T : Any> : Comparator<Map.Entry<T, Array<AtomicLong>>> {
    /**
     * Only element 0 is read, so each array must be non-empty; larger values sort first.
     */
    override fun compare(a: Map.Entry<T, Array<AtomicLong>>, b: Map.Entry<T, Array<AtomicLong>>): Int =
        compareValues(b.value[0].get(), a.value[0].get())
}
