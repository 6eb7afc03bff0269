package io.github.lorvovik.emuhelper.data.source

import java.util.concurrent.atomic.AtomicInteger

/** Descending int-counter comparator for sortedByDescending over AtomicInteger counters; see LongCounterDescending. */
private class IntCounterDescending<T : Any> : Comparator<Map.Entry<T, AtomicInteger>> {
    /**
     * Arguments are swapped so larger counts sort first; equal counts compare as zero.
     */
    override fun compare(a: Map.Entry<T, AtomicInteger>, b: Map.Entry<T, AtomicInteger>): Int =
        compareValues(b.value.get(), a.value.get())
}
