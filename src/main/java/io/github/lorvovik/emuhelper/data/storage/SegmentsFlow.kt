/*
 * Maps upstream Preferences to the segments Int through SegmentsCollector, and writes to unrelated
 * keys emit the same count again.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SegmentsFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SegmentsCollector(collector))
    }
}
