/*
 * Shows a game picker over the view model's scanned files, which are grouped by console key, and
 * lets the user browse one console or a synthetic view that merges every console. The selected
 * console's files become precomputed rows holding a cleaned name, its lowercase form and a region.
 * These rows pass through a debounced search, region, size and selection filters and one of four
 * sort orders, and a lazy list shows the result. Filter, menu and console choices live in
 * remembered local state. Selection state and the view model are handed to the row and bottom-bar
 * composables, and any mirrored categories are released when the screen leaves composition.
 */
package io.github.lorvovik.emuhelper.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.data.model.GameFile
import io.github.lorvovik.emuhelper.data.model.ScanCategory
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.Region
import io.github.lorvovik.emuhelper.ui.common.cleanGameName
import io.github.lorvovik.emuhelper.ui.common.detectRegion
import kotlinx.coroutines.delay

/**
 * Sentinel key for the synthetic "All Consoles" view.
 * Not a real console key — used only inside this screen.
 */
private const val ALL_CONSOLES_KEY = "__all__"

/**
 * Draws the whole picker screen. instantInstall and onProceed are only passed through to the
 * bottom bar. onBack is wired to the top bar's back icon and to the button on the "No files found"
 * screen.
 */
@Composable
fun GamePickerScreen(
    instantInstall: Boolean = false,
    onProceed: () -> Unit,
    onBack: () -> Unit,
    viewModel: BrowseViewModel = hiltViewModel(),
) {
    // Each collected flow triggers recomposition when it emits. scannedFiles maps a console key to
    // that console's file list, and selectedGames maps a console key to a set of selected
    // filenames.
    val scannedFiles by viewModel.scannedFiles.collectAsState()
    val selectedGames by viewModel.selectedGames.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    val downloadedFilenames by viewModel.downloadedFilenames.collectAsState()

    // Holds either a key from scannedFiles or ALL_CONSOLES_KEY. An empty string means no console
    // is chosen yet and makes the file list empty.
    var currentConsole by remember { mutableStateOf("") }

    // The raw text typed in the search box. Filtering never reads it directly, only through
    // debouncedQuery.
    var searchQuery by remember { mutableStateOf("") }
    // Regions combine with OR: a row passes if its detected region is any member of this set.
    var regionFilter by remember { mutableStateOf(setOf<Region>()) }

    // 3-state: ALL = selection filter off; ONLY_SELECTED; HIDE_SELECTED.
    var selFilter by remember { mutableStateOf(SelFilter.ALL) }
    // Any bucket other than ANY keeps files whose size falls in the half-open range from minBytes
    // up to, but not including, maxBytes.
    var sizeBucket by remember { mutableStateOf(SizeBucket.ANY) }
    // Sort order applied after all filters. "Clear filters" does not reset it.
    var sortMode by remember { mutableStateOf(SortMode.NAME_ASC) }
    // These two flags are set by their chip clicks and cleared when the menu is dismissed or an
    // entry is picked.
    var sizeMenuOpen by remember { mutableStateOf(false) }
    var sortMenuOpen by remember { mutableStateOf(false) }

    // Keep currentConsole valid whenever the console set changes: pick the
    // first console key when nothing is chosen yet, or when the chosen
    // console is no longer in scannedFiles.
    LaunchedEffect(scannedFiles.keys) {
        // ALL_CONSOLES_KEY is never a key of scannedFiles, so it is exempt here. Without that
        // exemption, choosing "All" would immediately snap back to a real console. For example, if
        // the chosen console "nes" vanishes from the keys {nes, psx}, the choice moves to "psx".
        if (currentConsole.isBlank() ||
            (currentConsole != ALL_CONSOLES_KEY && !scannedFiles.containsKey(currentConsole))
        ) {
            // The first key follows the map's own iteration order, not the sorted sidebar order.
            // An empty map yields an empty string.
            currentConsole = scannedFiles.keys.firstOrNull() ?: ""
        }
    }

    // Latch: once scannedFiles has held data, remember it so the empty
    // state below is not shown again when the map is cleared later.
    var hadData by remember { mutableStateOf(false) }
    // Keyed on the map instance, so this runs for every new map that is emitted.
    LaunchedEffect(scannedFiles) {
        // Nothing in this screen sets hadData back to false, so it stays true for as long as the
        // composition lasts.
        if (scannedFiles.isNotEmpty()) hadData = true
    }

    // Let the view model release mirrored categories when the picker leaves composition.
    DisposableEffect(Unit) {
        // Only the four categories listed here are checked. A category is removed only if the view
        // model reports it as mirrored at disposal time.
        onDispose {
            val active = buildList {
                if (viewModel.isMirrored(ScanCategory.NES)) add(ScanCategory.NES)
                if (viewModel.isMirrored(ScanCategory.PSXPLANET)) add(ScanCategory.PSXPLANET)
                if (viewModel.isMirrored(ScanCategory.ARCADE)) add(ScanCategory.ARCADE)
                if (viewModel.isMirrored(ScanCategory.MISC)) add(ScanCategory.MISC)
            }
            for (cat in active) {
                viewModel.removeMirroredCategory(cat)
            }
        }
    }

    // When this is true, files, precomputed rows, selection and counts are all built across every
    // console instead of one.
    val isAllMode = currentConsole == ALL_CONSOLES_KEY

    // In "All" mode, every console's list is concatenated in map order and cached per
    // scannedFiles. A file present under two consoles appears twice. In single-console mode, a
    // missing key gives an empty list.
    val files: List<GameFile> = if (isAllMode)
        remember(scannedFiles) { scannedFiles.values.flatten() }
    else
        scannedFiles[currentConsole] ?: emptyList()

    // Debounce search (220 ms) — the filter runs only once typing settles.
    // The stored query is trimmed and lowercased.
    var debouncedQuery by remember { mutableStateOf("") }
    // Each change of searchQuery cancels the previous effect's pending delay, so only the last
    // text typed is applied, 220 ms after typing stops. Clearing the box is also delayed by the
    // same amount.
    LaunchedEffect(searchQuery) {
        delay(220)
        debouncedQuery = searchQuery.trim().lowercase()
    }

    // Pre-compute a per-file search "blob" (lowercase clean name) + region tag
    // once per file list, so the filter doesn't redo it on every keystroke.
    val precomputed = if (isAllMode)
        // In "All" mode, each row records the console key it came from. Single-console rows leave
        // it null because currentConsole already identifies the console.
        remember(scannedFiles) {
            scannedFiles.entries.asSequence().flatMap { (consoleKey, consoleFiles) ->
                consoleFiles.asSequence().map { gf ->
                    val clean = cleanGameName(gf.filename)
                    PickRow(
                        file         = gf,
                        name         = clean,
                        displayLower = clean.lowercase(),
                        region       = detectRegion(gf.filename),
                        consoleKey   = consoleKey,
                    )
                }
            }.toList()
        }
    else
        remember(files) {
            // Cached per list instance, so a new list for the same console recomputes the cleaned
            // names and regions.
            files.map { gf ->
                val clean = cleanGameName(gf.filename)
                PickRow(
                    file         = gf,
                    name         = clean,
                    displayLower = clean.lowercase(),
                    region       = detectRegion(gf.filename),
                    consoleKey   = null,
                )
            }
        }

    // Empty state: show a "still scanning" surface while the scan is running,
    // otherwise a "No files found" message with a way back. Once data has
    // been seen, an empty map renders nothing instead.
    if (scannedFiles.isEmpty() && hadData) return
    // The "No files found" message appears only when scanning has stopped and scanComplete is
    // true. Otherwise the spinner stays up.
    if (scannedFiles.isEmpty()) {
        val isStillScanning = uiState.isScanning || !uiState.scanComplete
        Box(
            modifier = Modifier.fillMaxSize().padding(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (isStillScanning) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(56.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 4.dp,
                    )
                    Spacer(Modifier.height(20.dp))
                    Text("Still scanning…",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.headlineSmall)
                    Spacer(Modifier.height(Dimens.itemGap))
                    // For example, with 3 of 5 sources completed and 1200 files the text reads
                    // "3/5 sources · 1200 files". With no sources known yet it shows "Fetching…".
                    val progress = if (uiState.totalSources > 0)
                        "${uiState.completedSources}/${uiState.totalSources} sources · ${uiState.totalFiles} files"
                    else "Fetching…"
                    Text(progress,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                } else {
                    Text("No files found",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.headlineSmall)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "The scan returned no results.\nCheck your connection or try without login.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(20.dp))
                    OutlinedButton(
                        onClick  = onBack,
                        modifier = Modifier.height(Dimens.buttonMinHeight),
                    ) { Text("← Go back") }
                }
            }
        }
        return
    }

    // The total file count across all consoles, shown on the "All" sidebar entry. For example,
    // lists of 10 and 5 files give 15.
    val allFileCount by remember(scannedFiles) {
        derivedStateOf { scannedFiles.values.sumOf { it.size } }
    }
    // The total number of selected filenames across every console's set, used for the "All" entry.
    val allSelCount by remember(selectedGames) {
        derivedStateOf { selectedGames.values.sumOf { it.size } }
    }

    // "All" always comes first, followed by the real console keys in alphabetical order. The same
    // strings serve as the sidebar's item keys, so they must stay unique.
    val consoleKeys = remember(scannedFiles.keys) {
        listOf(ALL_CONSOLES_KEY) + scannedFiles.keys.sorted()
    }

    // In "All" mode, every console's selected set is merged into one. Membership is then checked
    // by filename alone, so a name selected under any console counts as selected everywhere in
    // this view.
    val selectedSet: Set<String> = if (isAllMode)
        remember(selectedGames) { selectedGames.values.fold(mutableSetOf<String>()) { acc, s -> acc.apply { addAll(s) } } }
    else
        selectedGames[currentConsole] ?: emptySet()

    // Derive the filtered list in a remember so it recomputes only when the
    // filter inputs change.
    val filtered = remember(
        precomputed, debouncedQuery, regionFilter,
        sizeBucket, selFilter, sortMode, selectedSet, isAllMode
    ) {
        // Filters run in this order: search substring on the lowercase clean name, then region,
        // then size, then selection state. The sequence is evaluated in a single pass at toList.
        // For example, typing "  Mario " becomes "mario", which matches a displayLower of "super
        // mario bros".
        val list = precomputed.asSequence()
            .filter { debouncedQuery.isEmpty() || it.displayLower.contains(debouncedQuery) }
            .let { s -> if (regionFilter.isEmpty()) s else s.filter { it.region in regionFilter } }
            .let { s -> if (sizeBucket == SizeBucket.ANY) s else s.filter { it.file.size in sizeBucket.minBytes until sizeBucket.maxBytes } }
            .let { s -> when (selFilter) {
                SelFilter.ALL            -> s
                // Both selection modes test the raw filename, not the cleaned name, against
                // selectedSet.
                SelFilter.ONLY_SELECTED  -> s.filter { it.file.filename in selectedSet }
                SelFilter.HIDE_SELECTED  -> s.filter { it.file.filename !in selectedSet }
            } }
            .toList()
        when (sortMode) {
            // Name sorts compare the cleaned name as a case-sensitive String. The sorts are
            // stable, so ties keep the precomputed order.
            SortMode.NAME_ASC  -> list.sortedBy { it.name }
            SortMode.NAME_DESC -> list.sortedByDescending { it.name }
            // Size sorts order by the file's byte size. Equal sizes stay in precomputed order.
            SortMode.SIZE_DESC -> list.sortedByDescending { it.file.size }
            SortMode.SIZE_ASC  -> list.sortedBy { it.file.size }
        }
    }

    // The layout is a top bar with only a back icon, a bottom bar for selection actions, and a
    // body split into a console sidebar and a results pane.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
        bottomBar = {
            Surface(
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 4.dp,
            ) {
                // The bottom bar receives the full selection and scan maps together with the
                // current console, the mode and the unfiltered files. It does not receive the
                // filtered list.
                GamePickerBottomBar(selectedGames, scannedFiles, instantInstall, viewModel, onProceed, isAllMode, files, currentConsole)
            }
        },
    ) { padding ->
        Row(
            modifier = Modifier.fillMaxSize().padding(padding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Console sidebar
            LazyColumn(
                modifier = Modifier
                    .width(Dimens.sidebarWidth)
                    .fillMaxHeight()
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)),
                contentPadding = PaddingValues(6.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // Items are keyed by console key, so an entry keeps its identity when consoles are
                // added or removed. Tapping an entry only changes currentConsole and leaves the
                // filters as they are.
                items(consoleKeys.size, key = { consoleKeys[it] }) { index ->
                    ConsoleFilterItem(
                        consoleKeys = consoleKeys,
                        index = index,
                        allFileCount = allFileCount,
                        currentConsole = currentConsole,
                        allSelCount = allSelCount,
                        selectedGames = selectedGames,
                        onConsoleSelect = { currentConsole = it },
                    )
                }
            }

            // The results pane, holding the search field, the filter chip row and either the list
            // or the "no match" message.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Search box
                OutlinedTextField(
                    value         = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier      = Modifier.fillMaxWidth()
                        .padding(horizontal = Dimens.screenHorizontal, vertical = 6.dp),
                    placeholder   = { Text("Search games…") },
                    singleLine    = true,
                    colors        = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor   = MaterialTheme.colorScheme.surfaceVariant,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    ),
                    shape         = MaterialTheme.shapes.extraSmall,
                )

                // Filter chip row: region chips (multi-select, empty = no
                // filter), the selection filter, and the size + sort menus.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.screenHorizontal),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Region chips appear in the enum's declaration order. Each tap toggles that
                    // one region in or out of the set.
                    for (region in Region.entries) {
                        val isOn = region in regionFilter
                        FilterChip(
                            selected = isOn,
                            onClick = {
                                regionFilter = if (isOn) regionFilter - region
                                               else regionFilter + region
                            },
                            label = { RegionChipLabel(region) },
                            leadingIcon = if (isOn) ({ Icon(
                                imageVector = Icons.Default.SearchOff,
                                contentDescription = null,
                                modifier = Modifier.height(Dimens.chipIcon),
                            ) }) else null,
                        )
                    }
                    // 3-state: ALL -> ONLY_SELECTED -> HIDE_SELECTED -> ALL.
                    // Label changes per state; selected = filter is active.
                    FilterChip(
                        selected = selFilter != SelFilter.ALL,
                        onClick = {
                            selFilter = when (selFilter) {
                                SelFilter.ALL            -> SelFilter.ONLY_SELECTED
                                SelFilter.ONLY_SELECTED  -> SelFilter.HIDE_SELECTED
                                SelFilter.HIDE_SELECTED  -> SelFilter.ALL
                            }
                        },
                        label = { SelFilterChipLabel(selFilter) },
                    )

                    // The Box anchors the dropdown to the chip so the menu opens next to it.
                    Box {
                        FilterChip(
                            selected = sizeBucket != SizeBucket.ANY,
                            onClick  = { sizeMenuOpen = true },
                            label    = { SizeChipLabel(sizeBucket) },
                        )
                        DropdownMenu(expanded = sizeMenuOpen, onDismissRequest = { sizeMenuOpen = false }) {
                            SizeMenuItems(sizeBucket) {
                                // Picking a bucket both applies it and closes the menu in the same
                                // callback.
                                sizeBucket = it
                                sizeMenuOpen = false
                            }
                        }
                    }
                    // An AssistChip has no selected state, so the sort control never looks active,
                    // even when the sort is not the default.
                    Box {
                        AssistChip(
                            onClick = { sortMenuOpen = true },
                            label = { SortChipLabel(sortMode) },
                            leadingIcon = { Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = null) },
                        )
                        DropdownMenu(expanded = sortMenuOpen, onDismissRequest = { sortMenuOpen = false }) {
                            // Choosing an order replaces sortMode and closes the menu, which
                            // reruns the filtered computation.
                            SortMenuItems(sortMode) {
                                sortMode = it
                                sortMenuOpen = false
                            }
                        }
                    }
                }

                Spacer(Modifier.height(4.dp))

                // This is reached when the current console has files or rows but none of them
                // survive the filters, or when the chosen console has no files at all.
                if (filtered.isEmpty()) {
                    // Nothing matches: offer a one-tap reset of every filter and the search.
                    Box(
                        modifier = Modifier.fillMaxSize().padding(Dimens.large, Dimens.xLarge),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                imageVector = Icons.Default.SearchOff,
                                contentDescription = null,
                                modifier = Modifier.size(Dimens.iconLarge + 24.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                            )
                            Spacer(Modifier.height(Dimens.itemGap))
                            Text(
                                "No items match",
                                color = MaterialTheme.colorScheme.onSurface,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.headlineSmall,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "Try removing a filter",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Spacer(Modifier.height(Dimens.sectionGap))
                            // Resets region, size, selection and search but keeps sortMode and the
                            // chosen console. The list reappears only after the 220 ms search
                            // debounce has also cleared debouncedQuery.
                            TextButton(onClick = {
                                regionFilter = emptySet()
                                sizeBucket   = SizeBucket.ANY
                                selFilter    = SelFilter.ALL
                                searchQuery  = ""
                            }) { Text("Clear filters") }
                        }
                    }
                } else {
                    // Full list rendered by LazyColumn — virtualization means
                    // only the visible rows are composed.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = Dimens.screenHorizontal, vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Rows have no explicit key, so they are identified by position, and a
                        // filter change that shifts rows reuses compositions by index. Each row
                        // reads its selection and download state from the maps passed here.
                        items(filtered.size) { index ->
                            ResultItem(
                                row                 = filtered[index],
                                isAllMode           = isAllMode,
                                viewModel           = viewModel,
                                currentConsole      = currentConsole,
                                selectedGames       = selectedGames,
                                downloadedFilenames = downloadedFilenames,
                            )
                        }
                    }
                }
            }
        }
    }
}
