/*
 * Holds the picker's filter and sort options and the small composables that draw its chips, menus,
 * console sidebar entries and result rows. Rows read selection from the map of console key to
 * filename set and change it only through BrowseViewModel.toggle, so a row's checkbox reflects
 * whichever console the row resolves to. Sidebar entries treat position 0 as the All entry, with a
 * total count supplied by the caller.
 */
package io.github.lorvovik.emuhelper.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.model.GameFile
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.Region
import io.github.lorvovik.emuhelper.ui.common.formatSize

/** Selection filter of the picker: off, only selected rows, or selected rows hidden. */
enum class SelFilter { ALL, ONLY_SELECTED, HIDE_SELECTED }

/** File size range; a file matches when its size is in `minBytes until maxBytes`. */
enum class SizeBucket(val label: String, val minBytes: Long, val maxBytes: Long) {
    ANY("Any size", 0L, Long.MAX_VALUE),
    /**
     * until excludes the upper bound, so a file of exactly 100 MB falls in MEDIUM, not SMALL; ANY
     * and LARGE stop just short of Long.MAX_VALUE.
     */
    SMALL("Under 100 MB", 0L, 100L * MB),
    /**
     * 1024 MB is the boundary, so a file of 1 073 741 824 bytes lands in LARGE.
     */
    MEDIUM("100 MB – 1 GB", 100L * MB, 1024L * MB),
    LARGE("Over 1 GB", 1024L * MB, Long.MAX_VALUE),
}

/**
 * A binary megabyte of 1 048 576 bytes, used by the bucket bounds above.
 */
private const val MB = 1024L * 1024L

enum class SortMode(val label: String) {
    NAME_ASC("Name A–Z"),
    NAME_DESC("Name Z–A"),
    SIZE_DESC("Largest first"),
    SIZE_ASC("Smallest first"),
}

/** One picker row; [consoleKey] is set only in All mode. */
data class PickRow(
    val file: GameFile,
    val name: String,
    val displayLower: String,
    val region: Region,
    val consoleKey: String?,
)

/**
 * Falls back to the raw key for consoles missing from the catalog.
 */
private fun consoleLabel(key: String): String = Catalog.CONSOLES[key]?.display ?: key

@Composable
internal fun RegionChipLabel(region: Region) {
    Text(region.name)
}

@Composable
internal fun SelFilterChipLabel(selFilter: SelFilter) {
    Text(
        when (selFilter) {
            SelFilter.ALL -> "Selection"
            SelFilter.ONLY_SELECTED -> "Only selected"
            SelFilter.HIDE_SELECTED -> "Hide selected"
        }
    )
}

@Composable
internal fun SizeChipLabel(sizeBucket: SizeBucket) {
    // ANY shows the neutral "Size" caption instead of "Any size", so the chip reads as unfiltered.
    Text(if (sizeBucket == SizeBucket.ANY) "Size" else sizeBucket.label)
}

@Composable
internal fun SizeMenuItems(current: SizeBucket, onSelect: (SizeBucket) -> Unit) {
    // Lists the buckets in declaration order and marks only the current one with a check icon.
    for (bucket in SizeBucket.entries) {
        DropdownMenuItem(
            text = { Text(bucket.label) },
            onClick = { onSelect(bucket) },
            trailingIcon = if (bucket == current) ({ Icon(Icons.Default.Check, contentDescription = null) }) else null,
        )
    }
}

@Composable
internal fun SortChipLabel(sortMode: SortMode) {
    Text(sortMode.label)
}

@Composable
internal fun SortMenuItems(current: SortMode, onSelect: (SortMode) -> Unit) {
    for (mode in SortMode.entries) {
        DropdownMenuItem(
            text = { Text(mode.label) },
            onClick = { onSelect(mode) },
            trailingIcon = if (mode == current) ({ Icon(Icons.Default.Check, contentDescription = null) }) else null,
        )
    }
}

@Composable
internal fun ProceedLabel(instantInstall: Boolean) {
    // The instant flag picks the verb: true shows Download, false shows Save list.
    Text(if (instantInstall) "Download" else "Save list", style = MaterialTheme.typography.labelLarge)
}

/** Sidebar entry: index 0 is the "All" entry, the others are console keys. */
@Composable
internal fun ConsoleFilterItem(
    consoleKeys: List<String>,
    index: Int,
    allFileCount: Int,
    currentConsole: String,
    allSelCount: Int,
    selectedGames: Map<String, Set<String>>,
    onConsoleSelect: (String) -> Unit,
) {
    // consoleKeys[0] is still a key, so the All entry is highlighted when currentConsole equals
    // that first key.
    val key = consoleKeys[index]
    val isAll = index == 0
    val isCurrent = key == currentConsole
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onConsoleSelect(key) },
        color = if (isCurrent) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
        shape = MaterialTheme.shapes.small,
    ) {
        Column(Modifier.padding(horizontal = Dimens.itemGap, vertical = 6.dp)) {
            Text(
                if (isAll) "All" else consoleLabel(key),
                style = MaterialTheme.typography.labelLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // All shows the caller's totals, for example "3 / 120"; a console shows its set size,
            // which is 0 when it has no set.
            val sel = if (isAll) allSelCount else selectedGames[key]?.size ?: 0
            Text(
                if (isAll) "$sel / $allFileCount" else "$sel selected",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
internal fun ResultItem(
    row: PickRow,
    isAllMode: Boolean,
    viewModel: BrowseViewModel,
    currentConsole: String,
    selectedGames: Map<String, Set<String>>,
    downloadedFilenames: Set<String>,
) {
    // In All mode the row carries its own console; otherwise the sidebar's current console owns
    // it.
    val console = row.consoleKey ?: currentConsole
    // Selection is per console, so the same filename under another console is a separate choice.
    val checked = row.file.filename in selectedGames[console].orEmpty()
    val toggle = { viewModel.toggle(console, row.file.filename) }
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = toggle),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = { toggle() })
        Column(Modifier.weight(1f)) {
            Text(row.name, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // listOfNotNull drops any null part, and the console name is added only in All mode;
            // the parts are joined with " · ".
            val details = listOfNotNull(
                row.file.size.formatSize(),
                row.region.name,
                if (isAllMode) consoleLabel(console) else null,
            )
            Text(
                details.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Matches when the row's filename equals one of the history's recorded base names.
        if (row.file.filename in downloadedFilenames) {
            Icon(
                Icons.Default.CheckCircle,
                contentDescription = "Downloaded",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(horizontal = Dimens.itemGap),
            )
        }
    }
}
