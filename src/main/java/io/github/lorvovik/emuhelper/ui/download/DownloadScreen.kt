/*
 * Shows the download queue with per-task progress and controls that change with its state.
 * DownloadViewModel supplies the tasks sorted by filename, the paused flag and allDone. While work
 * remains, the bottom bar offers Pause or Resume plus Cancel. Once every task has ended, it shows
 * a done and failed tally with Done and View history. Each row draws its progress from the task's
 * bytes, speed, status and error.
 */
package io.github.lorvovik.emuhelper.ui.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import io.github.lorvovik.emuhelper.data.model.DownloadTask
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.formatSize

@Composable
fun DownloadScreen(
    onComplete: () -> Unit,
    onBack: () -> Unit,
    onViewLibrary: () -> Unit,
    viewModel: DownloadViewModel = hiltViewModel(),
) {
    val tasks by viewModel.tasks.collectAsState()
    val isPaused by viewModel.isPaused.collectAsState()
    val allDone by viewModel.allDone.collectAsState()

    BackScaffold(
        "Downloads",
        onBack,
        bottomBar = {
            Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap)) {
                // allDone is false for an empty queue, so an empty screen shows the controls
                // rather than a "0 done · 0 failed" summary.
                if (allDone) {
                    // Cancelled tasks fall into neither count, so done plus failed can be less
                    // than the number of tasks.
                    val done = tasks.count { it.status == DownloadStatus.DONE }
                    val failed = tasks.count { it.status == DownloadStatus.FAILED }
                    Text("$done done · $failed failed", style = MaterialTheme.typography.titleMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.itemGap)) {
                        Button(onClick = onComplete) { Text("Done") }
                        OutlinedButton(onClick = onViewLibrary) { Text("View history") }
                    }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.itemGap)) {
                        // Only one of Pause and Resume is shown, chosen by the manager's paused
                        // flag.
                        if (isPaused) {
                            Button(onClick = viewModel::resume) { Text("Resume") }
                        } else {
                            Button(onClick = viewModel::pause) { Text("Pause") }
                        }
                        OutlinedButton(onClick = viewModel::cancel) { Text("Cancel") }
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // Keying rows by task id keeps each row tied to its task when re-sorting moves it.
            items(tasks, key = { it.id }) { task -> DownloadTaskRow(task) }
        }
    }
}

@Composable
private fun DownloadTaskRow(task: DownloadTask) {
    val size = task.game.size
    Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap)) {
        Text(task.game.name, style = MaterialTheme.typography.bodyLarge)
        // Example: 600 MB of a 1200 MB file gives 0.5. coerceIn caps any overshoot at 1, and a
        // size of zero or less shows an empty bar.
        LinearProgressIndicator(
            progress = { if (size > 0) (task.downloadedBytes.toFloat() / size).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        )
        // Speed is shown in units of 1024 × 1024 bytes per second, to one decimal place.
        val speed = "%.1f MB/s".format(task.speedBytesPerSec / (1024 * 1024))
        // The status is the enum name in lower case, e.g. "done" or "failed".
        Text(
            "${task.downloadedBytes.formatSize()} / ${size.formatSize()} · $speed · ${task.status.name.lowercase()}",
            style = MaterialTheme.typography.labelMedium,
        )
        // Only tasks that carry an error message get the extra line in the error color.
        task.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }
    }
}
