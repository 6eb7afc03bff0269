/*
 * Maps upstream Preferences to the concurrency Int by routing each snapshot through
 * ConcurrencyCollector, with no filtering of repeated values.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConcurrencyFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(ConcurrencyCollector(collector))
    }
}
