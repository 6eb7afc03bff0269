/*
 * Exposes the setup staging folder setting as a cold, nullable Flow<Uri?>. Each collection starts
 * its own settings subscription and forwards snapshots through a SetupStagingFolderCollector.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SetupStagingFolderFlow(private val flow: Flow<Preferences>) : Flow<Uri?> {
    /**
     * Every Preferences snapshot the store emits is passed through SetupStagingFolderCollector before it reaches
     * the caller.
     */
    override suspend fun collect(collector: FlowCollector<Uri?>) = flow.collect(SetupStagingFolderCollector(collector))
}
