package io.github.lorvovik.emuhelper.ui.setup

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class EmulatorSetupInstructionsViewModel @Inject constructor() : ViewModel() {

    /** How to load the staged keys and firmware in [emulator], one step per line. */
    fun steps(emulator: String): List<String> = listOf(
        "Open $emulator.",
        "Install the keys: in $emulator's settings choose the option to install keys and pick " +
            "prod.keys from $emulator/keys/ in the staging folder.",
        "Install the firmware: in $emulator's settings choose the option to install firmware and " +
            "pick the $emulator/firmware/ folder in the staging folder.",
        "Restart $emulator, then add the folder that holds your games.",
    )
}
