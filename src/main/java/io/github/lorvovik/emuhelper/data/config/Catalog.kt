/*
 * Holds the app's download catalog as one CatalogData snapshot: per-console lists of download
 * sources, console descriptions, chip colors and chip order. A snapshot compiled into the app is
 * the starting state, so lookups work before any network access. applyRemote replaces the whole
 * snapshot at once, storing it both in a volatile field and in a StateFlow. The getters and helper
 * functions read the field, while observers collect the flow. The getters never cache, so each
 * call sees whatever snapshot is live at that moment. resetToBakedIn goes back through
 * applyRemote, so the field and the flow stay in step.
 */
package io.github.lorvovik.emuhelper.data.config

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The "what to download" side of the app, in one place.
 *
 * The app starts with a BAKED-IN snapshot so it works with no network. A merged
 * [CatalogData] can later be swapped in via [applyRemote]; all accessors read
 * the current snapshot, so callers pick up the new values without changes.
 */
object Catalog {

    /**
     * One console's descriptive record. In the baked table, key repeats the map key it is stored
     * under, display is label text, folder is a directory-style name and emulator is free text.
     * Nothing here checks these fields, so a remote snapshot can carry any strings, including a
     * key that differs from its map key. Two baked entries, gcn and gamecube, share the folder
     * value GameCube, so a folder name does not identify a single key.
     */
    data class ConsoleDesc(
        val key: String,
        val display: String,
        val folder: String,
        val emulator: String,
    )

    // ── Baked-in baseline (always available, no network needed) ─────────────

    private val BAKED_IA_LINKS: Map<String, List<String>> = mapOf(
        "ps1" to listOf(
            "https://archive.org/download/chd_psx/CHD-PSX-USA/",
            "https://archive.org/download/chd_psx_eur/CHD-PSX-EUR/",
            "https://archive.org/download/chd_psx_jap/CHD-PSX-JAP/",
            "https://archive.org/download/chd_psx_jap_p2/CHD-PSX-JAP/",
            "https://archive.org/download/chd_psx_misc/CHD-PSX-Misc/",
            "https://archive.org/download/sony_playstation_part1",
            "https://archive.org/download/sony_playstation_part2",
            "https://archive.org/download/sony_playstation_part3",
            "https://archive.org/download/sony_playstation_part4",
            "https://archive.org/download/sony_playstation_part5",
        ),
        "ps2" to listOf(
            "https://archive.org/download/sony_playstation2_numberssymbols",
            "https://archive.org/download/sony_playstation2_a",
            "https://archive.org/download/sony_playstation2_b",
            "https://archive.org/download/sony_playstation2_c",
            "https://archive.org/download/sony_playstation2_d_part1",
            "https://archive.org/download/sony_playstation2_d_part2",
            "https://archive.org/download/sony_playstation2_e",
            "https://archive.org/download/sony_playstation2_f",
            "https://archive.org/download/sony_playstation2_g",
            "https://archive.org/download/sony_playstation2_h",
            "https://archive.org/download/sony_playstation2_i",
            "https://archive.org/download/sony_playstation2_j",
            "https://archive.org/download/sony_playstation2_k",
            "https://archive.org/download/sony_playstation2_l",
            "https://archive.org/download/sony_playstation2_m_part1",
            "https://archive.org/download/sony_playstation2_m_part2",
            "https://archive.org/download/sony_playstation2_n",
            "https://archive.org/download/sony_playstation2_o_part1",
            "https://archive.org/download/sony_playstation2_o_part2",
            "https://archive.org/download/sony_playstation2_p",
            "https://archive.org/download/sony_playstation2_q",
            "https://archive.org/download/sony_playstation2_r",
            "https://archive.org/download/sony_playstation2_s_part1",
            "https://archive.org/download/sony_playstation2_s_part2",
            "https://archive.org/download/sony_playstation2_s_part3",
            "https://archive.org/download/sony_playstation2_s_part4",
            "https://archive.org/download/sony_playstation2_t",
            "https://archive.org/download/sony_playstation2_u",
            "https://archive.org/download/sony_playstation2_v",
            "https://archive.org/download/sony_playstation2_w",
            "https://archive.org/download/sony_playstation2_x",
            "https://archive.org/download/sony_playstation2_z",
        ),
        "psp" to listOf(
            "https://archive.org/download/sony_playstation_portable_part1",
            "https://archive.org/download/sony_playstation_portable_part2",
            "https://archive.org/download/sony_playstation_portable_part3",
            "https://archive.org/download/sony_playstation_portable_part4",
            "https://archive.org/download/psp-chd-zstd-redump-part1/psp-chd-zstd/",
            "https://archive.org/download/psp-chd-zstd-redump-part2/psp-chd-zstd/",
        ),
        "wii" to listOf(
            "https://archive.org/download/NKitFullyLoaded2020429/NKit%202020.4.29",
        ),
        "3ds" to listOf(
            "https://archive.org/download/3ds-main-encrypted",
            "https://archive.org/download/3ds-main-encrypted-p2",
        ),
        "ds" to listOf(
            "https://archive.org/download/MarioCubeLite/DSiWare/",
            "https://archive.org/download/nds_apfix/apfix/",
            "https://archive.org/download/ni-n-ds-dec_202401",
        ),
        "snes" to listOf(
            "https://archive.org/download/nointro-snes",
        ),
        "n64" to listOf(
            "https://archive.org/download/ef_nintendo_64_no-intro_2024-02-10",
            "https://archive.org/download/n64_20250129",
            "https://archive.org/download/N64-Roms-Col",
            "https://archive.org/download/nintendo-64-entire-usa-collection",
            "https://archive.org/download/everdrive-64-ntsc-aps-pack-complete",
            "https://archive.org/download/nintendo-64-dd-romset",
        ),
        "gcn" to listOf(
            "https://archive.org/download/gcnkitiso1",
            "https://archive.org/download/gcnkitiso2",
            "https://archive.org/download/gcnkitiso3",
            "https://archive.org/download/gcnkitiso3a",
            "https://archive.org/download/nkit-1.4-collection",
            "https://archive.org/download/game-cube_202603",
        ),
        "gba" to listOf(
            "https://archive.org/download/ef_gba_no-intro_2024-02-21",
            "https://archive.org/download/No-Intro_GBA",
            "https://archive.org/download/theentiregameboyadvancecollection",
            "https://archive.org/download/No-Intro-Nintendo-GB-GBC-GBA-SGB-BIOS",
        ),
        "gb" to listOf(
            "https://archive.org/download/no-intro-gameboy",
            "https://archive.org/download/No-Intro-Nintendo-GB-GBC-GBA-SGB-BIOS",
        ),
        "genesis" to listOf(
            "https://archive.org/download/nointro.md",
        ),
        "dreamcast" to listOf(
            "https://archive.org/download/dc-chd-zstd-redump/dc-chd-zstd/",
            "https://archive.org/download/sega_dreamcast",
            "https://archive.org/download/DreamcastCollectionByGhostwareMulti-region",
        ),
        "vita" to listOf(
            "https://archive.org/download/sony-playstation-vita-usa-full-set-nonpdrm-format",
            "https://archive.org/download/sony-playstation-vita-usa-full-set-nonpdrm-format-dlc-updates",
            "https://archive.org/download/PSVITA_VPK",
            "https://archive.org/download/PSVITA_MAIDUMP",
        ),
        "wiiu" to listOf(
            "https://archive.org/download/wii-u-retail-nus-usa",
            "https://archive.org/download/wii-u-turbografx16-nus",
            "https://archive.org/download/wii-u-wii-nus",
            "https://archive.org/download/wii-u-nintendo-64-nus",
            "https://archive.org/download/wii-u-nes-fc-nus",
            "https://archive.org/download/wii-u-super-nintendo-snes-nus",
            "https://archive.org/download/wii-u-nintendo-ds-nds-nus",
            "https://archive.org/download/wii-u-gameboy-advance-nus",
            "https://archive.org/download/wii-u-retail-game-disc-nus-usa",
        ),
        "saturn" to listOf(
            "https://archive.org/download/sega_saturn",
            "https://archive.org/download/chd_saturn/CHD-Saturn/USA/",
            "https://archive.org/download/chd_saturn/CHD-Saturn/Europe/",
            "https://archive.org/download/chd_saturn/CHD-Saturn/Japan/",
            "https://archive.org/download/chd_saturn/CHD-Saturn/Other-Regions/",
            "https://archive.org/download/chd_saturn/CHD-Saturn/Translations/",
            "https://archive.org/download/chd_saturn/CHD-Saturn/Improvements/",
        ),
        "arcade" to listOf(
            "https://archive.org/download/konami_firebeat",
            "https://archive.org/download/konami_m2",
            "https://archive.org/download/konami_system_573",
            "https://archive.org/download/konami_system_gv",
            "https://archive.org/download/konami_e-amusement",
            "https://archive.org/download/namco_sega_nintendo_triforce",
            "https://archive.org/download/namco_system_246",
            "https://archive.org/download/sega_chihiro",
            "https://archive.org/download/sega_lindbergh",
            "https://archive.org/download/sega_naomi",
            "https://archive.org/download/sega_naomi_2",
            "https://archive.org/download/sega_ringedge",
            "https://archive.org/download/sega_ringedge_2",
            "https://archive.org/download/mame-sl/mame-sl/",
            "https://archive.org/download/MAME_0.225_CHDs_merged",
            "https://archive.org/download/mame-merged/mame-merged/",
            "https://archive.org/download/mame-merged/BIOS/",
            "https://archive.org/download/hbmame_0244_roms",
            "https://archive.org/download/mame-chds-roms-extras-complete",
            "https://archive.org/download/mame-support/Support/",
            "https://archive.org/download/2020_01_06_fbn/",
            "https://archive.org/download/fbneo/",
            "https://archive.org/download/fbnarcade-fullnonmerged/arcade/",
        ),
        "bios" to listOf(
            // PS1 BIOS (.zip on Internet Archive)
            "https://archive.org/download/2019_11_25_redump_bios/Redump-BIOS/Sony%20-%20PlayStation%20-%20BIOS%20Images%20(24)%20(2024-03-26).zip",
            // PS2 BIOS (.zip on Internet Archive)
            "https://archive.org/download/2019_11_25_redump_bios/Redump-BIOS/Sony%20-%20PlayStation%202%20-%20BIOS%20Images%20(115)%20(2024-03-26).zip",
            // Dreamcast NAOMI system files for Flycast (.zip)
            "https://archive.org/download/RetroarchSystemFiles/Retroarch-System/Sega%20-%20Dreamcast%20-%20NAOMI%20(Flycast).zip",
        ),
        "xbox" to listOf(
            "https://archive.org/download/microsoft_xbox_numberssymbols",
            "https://archive.org/download/microsoft_xbox_a",
            "https://archive.org/download/microsoft_xbox_b",
            "https://archive.org/download/microsoft_xbox_c_part1",
            "https://archive.org/download/microsoft_xbox_c_part2",
            "https://archive.org/download/microsoft_xbox_d_part1",
            "https://archive.org/download/microsoft_xbox_d_part2",
            "https://archive.org/download/microsoft_xbox_e",
            "https://archive.org/download/microsoft_xbox_f",
            "https://archive.org/download/microsoft_xbox_g",
            "https://archive.org/download/microsoft_xbox_h",
            "https://archive.org/download/microsoft_xbox_i",
            "https://archive.org/download/microsoft_xbox_j",
            "https://archive.org/download/microsoft_xbox_k",
            "https://archive.org/download/microsoft_xbox_l",
            "https://archive.org/download/microsoft_xbox_m_part1",
            "https://archive.org/download/microsoft_xbox_m_part2",
            "https://archive.org/download/microsoft_xbox_n_part1",
            "https://archive.org/download/microsoft_xbox_n_part2",
            "https://archive.org/download/microsoft_xbox_o_part1",
            "https://archive.org/download/microsoft_xbox_o_part2",
            "https://archive.org/download/microsoft_xbox_p",
            "https://archive.org/download/microsoft_xbox_q",
            "https://archive.org/download/microsoft_xbox_r",
            "https://archive.org/download/microsoft_xbox_s_part1",
            "https://archive.org/download/microsoft_xbox_s_part2",
            "https://archive.org/download/microsoft_xbox_t_part1",
            "https://archive.org/download/microsoft_xbox_t_part2",
            "https://archive.org/download/microsoft_xbox_u",
            "https://archive.org/download/microsoft_xbox_v",
            "https://archive.org/download/microsoft_xbox_w",
            "https://archive.org/download/microsoft_xbox_x",
            "https://archive.org/download/microsoft_xbox_y",
            "https://archive.org/download/microsoft_xbox_z",
        ),
        "xbox360" to listOf(
            "https://archive.org/download/microsoft_xbox360_numberssymbols",
            "https://archive.org/download/microsoft_xbox360_a_part1",
            "https://archive.org/download/microsoft_xbox360_a_part2",
            "https://archive.org/download/microsoft_xbox360_b_part1",
            "https://archive.org/download/microsoft_xbox360_b_part2",
            "https://archive.org/download/microsoft_xbox360_c_part1",
            "https://archive.org/download/microsoft_xbox360_c_part2",
            "https://archive.org/download/microsoft_xbox360_d_part1",
            "https://archive.org/download/microsoft_xbox360_d_part2",
            "https://archive.org/download/microsoft_xbox360_d_part3",
            "https://archive.org/download/microsoft_xbox360_e",
            "https://archive.org/download/microsoft_xbox360_f_part1",
            "https://archive.org/download/microsoft_xbox360_f_part2",
            "https://archive.org/download/microsoft_xbox360_g",
            "https://archive.org/download/microsoft_xbox360_h",
            "https://archive.org/download/microsoft_xbox360_i",
            "https://archive.org/download/microsoft_xbox360_j",
            "https://archive.org/download/microsoft_xbox360_k",
            "https://archive.org/download/microsoft_xbox360_l",
            "https://archive.org/download/microsoft_xbox360_m_part1",
            "https://archive.org/download/microsoft_xbox360_m_part2",
            "https://archive.org/download/microsoft_xbox360_n_part1",
            "https://archive.org/download/microsoft_xbox360_n_part2",
            "https://archive.org/download/microsoft_xbox360_o",
            "https://archive.org/download/microsoft_xbox360_p",
            "https://archive.org/download/microsoft_xbox360_q",
            "https://archive.org/download/microsoft_xbox360_r",
            "https://archive.org/download/microsoft_xbox360_s_part1",
            "https://archive.org/download/microsoft_xbox360_s_part2",
            "https://archive.org/download/microsoft_xbox360_t_part1",
            "https://archive.org/download/microsoft_xbox360_t_part2",
            "https://archive.org/download/microsoft_xbox360_u",
            "https://archive.org/download/microsoft_xbox360_v",
            "https://archive.org/download/microsoft_xbox360_w",
            "https://archive.org/download/microsoft_xbox360_x_part1",
            "https://archive.org/download/microsoft_xbox360_x_part2",
            "https://archive.org/download/microsoft_xbox360_y",
            "https://archive.org/download/microsoft_xbox360_z",
            "https://archive.org/download/microsoft_xbox360_title-updates",
            "https://archive.org/download/microsoft_xbox360_digital_part1",
            "https://archive.org/download/microsoft_xbox360_digital_part2",
            "https://archive.org/download/microsoft_xbox360_digital_part3",
            "https://archive.org/download/microsoft_xbox360_digital_part4",
            "https://archive.org/download/microsoft_xbox360_digital_part5",
            "https://archive.org/download/microsoft_xbox360_digital_part6",
            "https://archive.org/download/microsoft_xbox360_digital_part7",
            "https://archive.org/download/XBOX_360_1_OTHER",
            "https://archive.org/download/XBOX_360_1",
            "https://archive.org/download/XBOX_360_2",
            "https://archive.org/download/XBOX_360_3",
            "https://archive.org/download/XBOX_360_4",
            "https://archive.org/download/XBOX_360_5",
            "https://archive.org/download/XBOX_360_6",
            "https://archive.org/download/XBOX_360_DLC_1",
            "https://archive.org/download/XBOX_360_DLC_2",
            "https://archive.org/download/XBOX_360_DLC_3",
            "https://archive.org/download/XBOX_360_DLC_4",
            "https://archive.org/download/XBOX_360_DLC_5",
            "https://archive.org/download/XBOX_360_DLC_6",
            "https://archive.org/download/XBOX_360_XBLIG_1",
            "https://archive.org/download/XBOX_360_XBLIG_2",
            "https://archive.org/download/XBOX_360_XBLIG_3",
            "https://archive.org/download/XBOX_360_XBLIG_4",
            "https://archive.org/download/XBOX_360_XBLA",
            "https://archive.org/download/XBOX_360_XBLA_DLC",
            "https://archive.org/download/rock-band-dlc-complete-collection-xbox-360-by-americo",
        ),
    )

    /**
     * Has 23 entries, three more than the 20 keys of the link table: switch, gamecube and retro
     * have a description and a color but no download sources and no place in BAKED_ORDER. gcn and
     * gamecube carry identical display, folder and emulator text. mapOf keeps insertion order, so
     * iterating CONSOLES directly yields this order, not the chip order. Any new console needs an
     * entry here as well as in the colors and, to be shown as a chip, in BAKED_ORDER.
     */
    private val BAKED_CONSOLES: Map<String, ConsoleDesc> = mapOf(
        "ps1"       to ConsoleDesc("ps1", "PS1 - PlayStation", "PS1", "DuckStation"),
        "ps2"       to ConsoleDesc("ps2", "PS2 - PlayStation 2", "PS2", "AetherSX2"),
        "psp"       to ConsoleDesc("psp", "PSP", "PSP", "PPSSPP"),
        "wii"       to ConsoleDesc("wii", "Wii", "Wii", "Dolphin"),
        "wiiu"      to ConsoleDesc("wiiu", "Wii U", "Wii U", "Cemu Android"),
        "3ds"       to ConsoleDesc("3ds", "3DS", "3DS", "Citra"),
        "ds"        to ConsoleDesc("ds", "DS", "DS", "Drastic"),
        "snes"      to ConsoleDesc("snes", "SNES", "SNES", "Snes9x"),
        "gba"       to ConsoleDesc("gba", "Game Boy Advance", "GBA", "mGBA"),
        "gb"        to ConsoleDesc("gb", "Game Boy / Color", "GB", "mGBA"),
        "genesis"   to ConsoleDesc("genesis", "Genesis", "Genesis", "MD.emu"),
        "dreamcast" to ConsoleDesc("dreamcast", "Dreamcast", "Dreamcast", "Flycast"),
        "saturn"    to ConsoleDesc("saturn", "Saturn", "Saturn", "YabaSanshiro"),
        "arcade"    to ConsoleDesc("arcade", "Arcade", "Arcade", "MAME4droid"),
        "vita"      to ConsoleDesc("vita", "PS Vita", "Vita", "Vita3K"),
        "bios"      to ConsoleDesc("bios", "BIOS / Firmware", "BIOS", "All emulators"),
        "switch"    to ConsoleDesc("switch", "Nintendo Switch", "Switch", "Yuzu"),
        "n64"       to ConsoleDesc("n64", "Nintendo 64", "N64", "Mupen64Plus"),
        "gcn"       to ConsoleDesc("gcn", "GameCube", "GameCube", "Dolphin"),
        "gamecube"  to ConsoleDesc("gamecube", "GameCube", "GameCube", "Dolphin"),
        "xbox"      to ConsoleDesc("xbox", "Xbox", "XBOX", "Xemu"),
        "xbox360"   to ConsoleDesc("xbox360", "Xbox 360", "XBOX360", "Xenia"),
        "retro"     to ConsoleDesc("retro", "Retro", "Retro", "Various"),
    )

    /**
     * Has exactly the 23 keys of BAKED_CONSOLES, so every described console has a color. Values
     * are ARGB packed into a Long, and every entry has 0xFF in the top byte, which is full alpha.
     * Literals such as 0xFF89B4FA exceed Int.MAX_VALUE, so Kotlin types them as Long, which
     * matches the declared value type. Several keys share one value; for example wii, wiiu, 3ds,
     * ds, gcn and gamecube all use the same color.
     */
    private val BAKED_COLORS: Map<String, Long> = mapOf(
        "ps1" to 0xFF89B4FA, "ps2" to 0xFFCBA6F7, "psp" to 0xFFF5C2E7,
        "wii" to 0xFF94E2D5, "wiiu" to 0xFF94E2D5, "3ds" to 0xFF94E2D5, "ds" to 0xFF94E2D5,
        "snes" to 0xFFFAB387, "gba" to 0xFFA6E3A1, "gb" to 0xFFA6E3A1,
        "genesis" to 0xFFF9E2AF, "dreamcast" to 0xFF74C7EC, "saturn" to 0xFF89DCEB,
        "arcade" to 0xFFF38BA8, "vita" to 0xFFF5C2E7, "bios" to 0xFF6C7086,
        "switch" to 0xFFF38BA8, "n64" to 0xFFCBA6F7,
        "gcn" to 0xFF94E2D5, "gamecube" to 0xFF94E2D5,
        "xbox" to 0xFFF9E2AF, "xbox360" to 0xFFF9E2AF, "retro" to 0xFF6C7086,
    )

    /**
     * Lists the same 20 keys as BAKED_IA_LINKS, so in the baked state every chip has at least one
     * download source, and the three consoles without sources get no chip. This order is
     * independent of both maps' insertion order: vita comes fourth here but much later in the link
     * table, and n64 comes before gcn here. A key placed here but missing from the maps would
     * yield nulls from map lookups.
     */
    private val BAKED_ORDER: List<String> = listOf(
        "ps1", "ps2", "psp", "vita", "n64", "gcn", "wii", "wiiu", "3ds", "ds", "snes", "gba", "gb", "genesis", "dreamcast", "saturn", "xbox", "xbox360", "arcade", "bios",
    )

    /**
     * The one baseline instance. bakedIn returns this same object, and resetToBakedIn reapplies
     * it, so the baked maps are built only once, when Catalog is first initialized. It must stay
     * below the four maps, because property initializers in an object run in declaration order.
     * Some sources appear under more than one key; for example, one GB/GBA/BIOS set is listed
     * under both gba and gb. The bios list points at individual archive files, while most other
     * lists point at collection roots or folders.
     */
    private val BAKED_IN: CatalogData = CatalogData(
        iaLinks = BAKED_IA_LINKS,
        consoles = BAKED_CONSOLES,
        consoleColors = BAKED_COLORS,
        displayOrder = BAKED_ORDER,
    )

    // ── The live state ──────────────────────────────────────────────────────
    //
    // Seeded with the baked-in baseline and replaced as a whole by applyRemote.
    // Everything reads through the accessors below, so a swap can't produce
    // torn reads.

    @Volatile
    private var _currentData: CatalogData = BAKED_IN

    /**
     * Anyone who wants to react to a catalog swap collects this. Starts with the
     * baked-in snapshot and emits each snapshot passed to [applyRemote].
     */
    private val _catalogFlow = MutableStateFlow(BAKED_IN)
    /**
     * A read-only view: asStateFlow hides the setter, so only applyRemote can push new values. A
     * new collector immediately receives the current snapshot, then each later one. StateFlow
     * compares values with equals and drops a value equal to the current one. Reapplying an equal
     * snapshot, such as calling resetToBakedIn while already on the baked-in data, therefore
     * notifies no one.
     */
    val catalogFlow: StateFlow<CatalogData> = _catalogFlow.asStateFlow()

    /**
     * Like the other getters, this reads the volatile reference on every access instead of caching
     * it, so code that holds Catalog rather than the map sees a swap on its next read. Each call
     * returns one snapshot's map. Two separate getter calls can come from different snapshots if
     * applyRemote runs between them. Reading catalogFlow.value once and using its fields gives
     * data from a single snapshot.
     */
    val IA_LINKS: Map<String, List<String>>
        get() = _currentData.iaLinks

    /**
     * Not limited to the keys in DISPLAY_ORDER. In the baked state it also answers for switch,
     * gamecube and retro, so code that iterates this map shows more consoles than the chips do.
     */
    val CONSOLES: Map<String, ConsoleDesc>
        get() = _currentData.consoles

    /** Console key -> ARGB Long. */
    val CONSOLE_COLORS: Map<String, Long>
        get() = _currentData.consoleColors

    /** Filter-chip display order. */
    val DISPLAY_ORDER: List<String>
        get() = _currentData.displayOrder

    /** Swap in a merged [CatalogData] as the live state. */
    fun applyRemote(merged: CatalogData) {
        // The field is written before the flow, so a collector woken by the emission already sees
        // the new snapshot when it reads through IA_LINKS or the helpers. Reversing the two writes
        // would let such a collector read the old data through the getters. Nothing here compares
        // the key sets of merged's maps, so whatever merged holds becomes live exactly as given.
        _currentData = merged
        // Assigning value does not suspend and may be done from any thread. If merged equals the
        // current value, collectors are not notified, even though the field assignment above has
        // already taken effect.
        _catalogFlow.value = merged
    }

    /** Baked-in snapshot. */
    fun bakedIn(): CatalogData = BAKED_IN

    /** Reset to the baked-in snapshot. */
    fun resetToBakedIn() {
        // Goes through applyRemote instead of assigning the field, so the flow is updated as well
        // and observers learn about the reset. Afterwards, the getters return the baked maps again
        // until the next applyRemote call.
        applyRemote(BAKED_IN)
    }

    // ── Helpers (operate on current state) ──────────────────────────────────

    fun folderForConsole(consoleKey: String): String =
        _currentData.folderForConsole(consoleKey)

    /**
     * Like folderForConsole, this reads the live snapshot once per call and leaves the matching to
     * CatalogData. A result therefore reflects whichever snapshot was current at the moment of the
     * call, and a later applyRemote can give a different answer for the same identifier.
     */
    fun consoleForIdentifier(identifier: String): String =
        _currentData.consoleForIdentifier(identifier)
}
