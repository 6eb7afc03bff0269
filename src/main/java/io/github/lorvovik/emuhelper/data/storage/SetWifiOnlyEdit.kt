package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes the flag, replacing any earlier value; false is stored, not removed.
 */
internal class SetWifiOnlyEdit(private val value: Boolean) {
   public suspend operator fun invoke(prefs: MutablePreferences): Unit {
      prefs.set<Boolean>(SettingsStore.KEY_WIFI_ONLY, value);
   }
}
