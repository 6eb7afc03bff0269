/*
 * Feeds the home screen one HomeUi built from the account, saved lists, download queue, a pending
 * update offer and a prompt-seen flag. It also carries out the screen's actions, each written to
 * its store on viewModelScope. On creation it checks once for an app update, rate-limited by
 * timestamps kept in SettingsStore. The offer lives in a private MutableStateFlow that the check
 * fills and that dismissUpdate and remindLater empty.
 */
package io.github.lorvovik.emuhelper.ui.home

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import io.github.lorvovik.emuhelper.data.source.AppUpdater
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.source.UpdateChecker
import io.github.lorvovik.emuhelper.data.storage.AuthStore
import io.github.lorvovik.emuhelper.data.storage.GameListStore
import io.github.lorvovik.emuhelper.data.storage.QueueStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.di.PersistentCookieJar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * One day is 86,400,000 ms, so NAG_INTERVAL_MS is 259,200,000 ms.
 */
private const val DAY_MS = 24L * 60 * 60 * 1000
private const val NAG_INTERVAL_MS = 3 * DAY_MS

/** Statuses of a persisted task that was cut off before it finished. */
private val UNFINISHED = setOf(DownloadStatus.QUEUED, DownloadStatus.DOWNLOADING, DownloadStatus.PAUSED, DownloadStatus.VERIFYING)

@HiltViewModel
class HomeViewModel @Inject constructor(
    listStore: GameListStore,
    private val settings: SettingsStore,
    private val authStore: AuthStore,
    source: RemoteSource,
    private val cookieJar: PersistentCookieJar,
    private val updateChecker: UpdateChecker,
    private val appUpdater: AppUpdater,
    queueStore: QueueStore,
) : ViewModel() {

    /** What the home screen shows: account, saved lists, unfinished downloads, the update on offer, the one-time prompt. */
    data class HomeUi(
        val loggedIn: Boolean = false,
        val account: String? = null,
        val lists: Int = 0,
        val queued: Int = 0,
        val update: UpdateChecker.UpdateInfo? = null,
        val showCommunityPrompt: Boolean = false,
    )

    private val update = MutableStateFlow<UpdateChecker.UpdateInfo?>(null)

    // combine emits only after each of the five flows has emitted once, so the HomeUi() defaults
    // show until then; Eagerly starts collecting at construction. For example, tasks in QUEUED,
    // PAUSED and any status outside UNFINISHED give queued = 2.
    val ui: StateFlow<HomeUi> = combine(
        authStore.account,
        listStore.lists,
        queueStore.queue,
        update,
        settings.seenDiscordPrompt,
    ) { account, lists, queue, info, seenPrompt ->
        HomeUi(
            loggedIn = account != null,
            account = account,
            lists = lists.size,
            queued = queue.count { it.status in UNFINISHED },
            update = info,
            showCommunityPrompt = !seenPrompt,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, HomeUi())

    init {
        viewModelScope.launch { checkForUpdate() }
    }

    /** Asks the release feed at most once a day; a dismissed tag is never offered, "Later" waits three days. */
    private suspend fun checkForUpdate() {
        val now = System.currentTimeMillis()
        // Goes on only if a day has passed since the last recorded check, so a check made 10 hours
        // ago returns without asking the feed.
        if (now - settings.lastUpdateCheck.first() < DAY_MS) return
        val info = try {
            updateChecker.check()
        } catch (e: Exception) {
            return // offline or feed down: try again next start
        }
        // Recorded only after the feed answered, even with no update. A failed check is retried
        // the next time this view model is created, while a successful one waits a day.
        settings.setLastUpdateCheck(now)
        if (info == null || info.latestTag == settings.dismissedUpdateTag.first()) return
        // A "Later" two days ago is under the three-day interval, so the offer is held back even
        // though the check time above is already saved.
        if (now - settings.lastUpdateNag.first() < NAG_INTERVAL_MS) return
        update.value = info
    }

    // Hides the card at once and stores the tag; later checks compare it with latestTag and skip
    // that release.
    fun dismissUpdate(tag: String) {
        update.value = null
        viewModelScope.launch { settings.setDismissedUpdateTag(tag) }
    }

    fun remindLater() {
        update.value = null
        viewModelScope.launch { settings.setLastUpdateNag(System.currentTimeMillis()) }
    }

    fun installUpdate(info: UpdateChecker.UpdateInfo) {
        viewModelScope.launch {
            // On failure the card stays, so the user can try again.
            runCatching { appUpdater.downloadAndInstall(info) }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The stored account is cleared first, so the ui flow drops the signed-in line, and
            // then the saved cookies are removed.
            authStore.clear()
            cookieJar.clear()
        }
    }

    fun setDownloadFolder(uri: Uri) {
        viewModelScope.launch { settings.setDownloadFolder(uri) }
    }

    fun dismissCommunityPrompt() {
        viewModelScope.launch { settings.setSeenDiscordPrompt(true) }
    }
}
