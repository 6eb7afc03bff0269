/*
 * Builds navigation route strings by filling values into fixed path templates; for example,
 * pick(true) gives "pick/true".
 */
package io.github.lorvovik.emuhelper.ui

import android.net.Uri

/** Builds the routes that carry an argument; the patterns are registered in [AppNavHost]. */
object Routes {
    fun login(next: String): String = "login?next=$next"

    /**
     * The Boolean is inserted in its text form, so the matching pattern receives "true" or
     * "false".
     */
    fun pick(instant: Boolean): String = "pick/$instant"

    // Emulator names may contain spaces, so they are encoded; the nav library decodes them.
    fun emulatorSetupKeys(emulator: String): String = "emulator_setup_keys/${Uri.encode(emulator)}"

    fun emulatorSetupFirmware(emulator: String): String = "emulator_setup_firmware/${Uri.encode(emulator)}"

    fun emulatorSetupInstructions(emulator: String): String = "emulator_setup_instructions/${Uri.encode(emulator)}"
}
