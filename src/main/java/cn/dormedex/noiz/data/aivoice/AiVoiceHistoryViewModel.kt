/*
 * Runs the AI voice history screen: it loads records, plays audio from cache or after a download,
 * copies audio to the downloads folder, deletes records and polls while records are generating.
 * Everything the screen draws lives in one Compose-observed uiState, and each change replaces it
 * with a copy. requestedAudioId, pausedAudioId, pollingJob and accountVersion track work in flight
 * outside that state. Slow work runs in viewModelScope and drops its result if the audio request
 * or the account has changed since it began. A single-voice poll and a list poll share one job
 * slot, and the single-voice poll takes priority.
 */
package cn.dormedex.noiz.data.aivoice

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordStatus
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class AiVoiceHistoryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One session store is shared by both repositories and is also read here directly for the
     * logged-in checks.
     */
    private val sessionStore = UserSessionStore(application.applicationContext)
    private val repository = AiVoiceHistoryRepository(
        apiClient = NoizApiClient(),
        sessionStore = sessionStore
    )
    private val audioRepository = AiVoiceHistoryAudioRepository(
        context = application.applicationContext,
        sessionStore = sessionStore
    )
    /**
     * The player reports back through this listener. Each callback only clears state when its
     * audioId matches what the UI currently shows, so a late callback from a replaced track leaves
     * the current one alone.
     */
    private val audioPlayer = AiVoiceHistoryAudioPlayer(
        context = application.applicationContext,
        listener = object : AiVoiceHistoryAudioPlayer.Listener {
            override fun onAudioEnded(audioId: String) {
                if (uiState.playingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(playingAudioId = null)
                }
            }

            // An error may arrive while the file is still loading or after playback has started,
            // so both ids are checked. A blank player message is replaced with the default text.
            override fun onAudioError(audioId: String, message: String) {
                if (uiState.playingAudioId == audioId || uiState.loadingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(
                        topMessage = message.ifBlank { "音频播放失败，请重试" },
                        topMessageOpensDownloads = false,
                        loadingAudioId = null,
                        playingAudioId = null
                    )
                }
            }
        }
    )

    var uiState by mutableStateOf(AiVoiceHistoryUiState())
        private set

    /**
     * The file holds one JSON object keyed by voiceId, with fileName, displayPath, uriString and
     * legacyFilePath in each entry. A null uri or legacy path is written as an empty string.
     */
    private val downloadRecordsFile = File(
        application.applicationContext.filesDir,
        "noiz_media_cache/ai_voice_history_downloads.json"
    )

    private var hasLoadedHistory = false
    private var isHistoryVisible = false
    /**
     * requestedAudioId is the audio the user most recently asked for, and async cache and download
     * results are discarded once it differs. pausedAudioId names the one track that toggleAudio
     * may resume instead of restarting.
     */
    private var requestedAudioId: String? = null
    private var pausedAudioId: String? = null
    private var pollingJob: Job? = null
    /** True while pollingJob is a single-voice poll, which a list refresh leaves running. */
    private var isPollingVoiceResult = false
    /** Raised by each account change; a refresh, download or delete started before it drops its result. */
    private var accountVersion = 0

    /**
     * Worked schedule: indexes 0 to 11 wait 5 s each (60 s), and indexes 12 to 59 wait 20 s each
     * (960 s). That gives about 17 minutes of delay before the last refresh.
     */
    private companion object {
        const val FAST_POLL_COUNT = 12
        const val FAST_POLL_INTERVAL_MS = 5_000L
        const val SLOW_POLL_INTERVAL_MS = 20_000L
        const val MAX_POLL_COUNT = 60
    }

    /**
     * isLoading is set only while the list is empty, so this guard blocks a second first load but
     * not a refresh of a list already shown.
     */
    fun loadHistoryIfNeeded() {
        if (hasLoadedHistory || uiState.isLoading) return
        refreshHistory()
    }

    /**
     * Visibility gates list polling, so it is recorded before the refresh that may start polling.
     */
    fun onHistoryVisible() {
        isHistoryVisible = true
        refreshHistory()
    }

    fun onHistoryHidden() {
        isHistoryVisible = false
        stopPolling()
    }

    fun dismissTopMessage() {
        if (uiState.topMessage == null) return
        uiState = uiState.copy(topMessage = null, topMessageOpensDownloads = false)
    }

    /**
     * The version is captured before launching and checked again after each suspension, so a
     * result for a previous account is dropped.
     */
    fun refreshHistory() {
        val version = accountVersion
        viewModelScope.launch {
            val session = sessionStore.currentSession()
            if (version != accountVersion) return@launch
            // A logged-out user counts as loaded, with an empty list, so loadHistoryIfNeeded does
            // not retry on every call.
            if (!session.isLoggedIn) {
                hasLoadedHistory = true
                stopPolling()
                uiState = uiState.copy(
                    items = emptyList(),
                    isLoading = false,
                    errorMessage = null,
                    topMessage = null,
                    topMessageOpensDownloads = false
                )
                return@launch
            }

            // A refresh over existing items keeps them on screen and shows no full loading state.
            uiState = uiState.copy(
                isLoading = uiState.items.isEmpty(),
                errorMessage = null,
                topMessage = null,
                topMessageOpensDownloads = false
            )

            // The order matters here. The list is applied first, then stored download records are
            // pruned against these records, then polling is started or stopped to match them.
            runCatching {
                repository.fetchHistory()
            }.onSuccess { records ->
                if (version != accountVersion) return@launch
                hasLoadedHistory = true
                applyHistoryRecords(records = records, topMessage = null)
                validateDownloadedRecords(records)
                syncPollingWithRecords(records)
            }.onFailure { throwable ->
                if (version != accountVersion) return@launch
                // A failure with an empty list becomes the full-screen error. With items already
                // shown, they stay on screen and only a top banner appears.
                uiState = uiState.copy(
                    isLoading = false,
                    errorMessage = if (uiState.items.isEmpty()) {
                        throwable.message?.takeIf { it.isNotBlank() } ?: "加载失败，请稍后重试"
                    } else {
                        null
                    },
                    topMessage = if (uiState.items.isNotEmpty()) {
                        "历史记录刷新失败"
                    } else {
                        null
                    },
                    topMessageOpensDownloads = false
                )
            }
        }
    }

    /**
     * Three outcomes: the playing track is paused, the paused track is resumed, and anything else
     * starts fresh. A click on a track that is still loading is ignored so no duplicate download
     * starts.
     */
    fun toggleAudio(item: AiVoiceHistoryRecordUi) {
        if (!canUseAudio(item)) return
        if (uiState.loadingAudioId == item.voiceId) return

        val audioId = item.voiceId
        if (uiState.playingAudioId == audioId) {
            audioPlayer.pause()
            requestedAudioId = null
            pausedAudioId = audioId
            uiState = uiState.copy(playingAudioId = null)
            return
        }

        // If the player cannot resume (resume returns false), the code falls through to a fresh
        // start.
        if (pausedAudioId == audioId && audioPlayer.resume(audioId)) {
            requestedAudioId = audioId
            pausedAudioId = null
            uiState = uiState.copy(
                topMessage = null,
                topMessageOpensDownloads = false,
                playingAudioId = audioId,
                loadingAudioId = null
            )
            return
        }

        // stopAudio clears requestedAudioId, so the new request has to be recorded after it.
        stopAudio()
        requestedAudioId = audioId

        val audioPath = item.voicePath.trim()
        if (audioPath.isBlank()) {
            requestedAudioId = null
            uiState = uiState.copy(topMessage = "音频地址无效", topMessageOpensDownloads = false)
            return
        }

        // A cache miss (null) or a failed cache lookup both lead to a download. Either path
        // continues only if the user has not requested other audio in the meantime.
        viewModelScope.launch {
            runCatching {
                audioRepository.getCachedAudioFile(audioPath)
            }.onSuccess { cachedFile ->
                if (requestedAudioId != audioId) return@onSuccess
                if (cachedFile != null) {
                    uiState = uiState.copy(
                        topMessage = null,
                        topMessageOpensDownloads = false,
                        loadingAudioId = null,
                        playingAudioId = audioId
                    )
                    audioPlayer.play(audioId, cachedFile)
                } else {
                    downloadAndPlay(audioId = audioId, audioPath = audioPath)
                }
            }.onFailure {
                if (requestedAudioId == audioId) {
                    downloadAndPlay(audioId = audioId, audioPath = audioPath)
                }
            }
        }
    }

    /**
     * The guard only blocks a repeat of the same voiceId. A download for another item replaces
     * downloadingVoiceId, and that item's progress then stops reaching the UI.
     */
    fun downloadAudio(item: AiVoiceHistoryRecordUi) {
        if (!canUseAudio(item) || uiState.downloadingVoiceId == item.voiceId) return

        val audioPath = item.voicePath.trim()
        if (audioPath.isBlank()) {
            uiState = uiState.copy(topMessage = "音频地址无效", topMessageOpensDownloads = false)
            return
        }
        val version = accountVersion
        viewModelScope.launch {
            uiState = uiState.copy(
                topMessage = null,
                topMessageOpensDownloads = false,
                downloadingVoiceId = item.voiceId,
                downloadPercent = 0
            )
            runCatching {
                // A cached file is reused without a network request. Otherwise each progress
                // callback is posted to viewModelScope and applied only while this item is still
                // the one downloading.
                val tempFile = audioRepository.getCachedAudioFile(audioPath)
                    ?: audioRepository.getOrDownloadAudioFile(audioPath) { progress ->
                        viewModelScope.launch {
                            if (uiState.downloadingVoiceId == item.voiceId) {
                                uiState = uiState.copy(downloadPercent = progress)
                            }
                        }
                    }
                // The downloaded or cached file is copied into the downloads location, and the
                // returned info is what gets persisted and shown.
                audioRepository.saveToDownloads(
                    voicePath = audioPath,
                    voiceId = item.voiceId,
                    sourceFile = tempFile
                )
            }.onSuccess { fileInfo ->
                if (version != accountVersion) return@launch
                saveDownloadedInfo(item.voiceId, fileInfo)
                uiState = uiState.copy(
                    topMessage = downloadLocationMessage(fileInfo),
                    topMessageOpensDownloads = true,
                    downloadingVoiceId = null,
                    downloadPercent = 0
                )
            }.onFailure { throwable ->
                if (version != accountVersion) return@launch
                uiState = uiState.copy(
                    topMessage = throwable.message?.takeIf { it.isNotBlank() }
                        ?: "下载失败，请稍后重试",
                    topMessageOpensDownloads = false,
                    downloadingVoiceId = null,
                    downloadPercent = 0
                )
            }
        }
    }

    /**
     * The stored record is trusted only after the file is checked on the device. A missing file
     * removes the record so the button returns to the not-downloaded state.
     */
    fun handleDownloadedButtonClick(item: AiVoiceHistoryRecordUi) {
        val fileInfo = uiState.downloadedInfoByVoiceId[item.voiceId] ?: return
        viewModelScope.launch {
            val exists = audioRepository.downloadedFileExists(fileInfo)
            if (exists) {
                uiState = uiState.copy(topMessage = downloadLocationMessage(fileInfo), topMessageOpensDownloads = true)
            } else {
                removeDownloadedInfo(item.voiceId)
                uiState = uiState.copy(topMessage = "下载文件已被删除，请重新下载", topMessageOpensDownloads = false)
            }
        }
    }

    /**
     * The item is held in state until the user confirms or dismisses.
     */
    fun requestDelete(item: AiVoiceHistoryRecordUi) {
        uiState = uiState.copy(pendingDeleteItem = item)
    }

    fun dismissDelete() {
        uiState = uiState.copy(pendingDeleteItem = null)
    }

    /**
     * Repeated confirms while the same item is deleting are ignored. Audio for that item is
     * stopped first so playback never outlives its record.
     */
    fun confirmDelete() {
        val item = uiState.pendingDeleteItem ?: return
        if (uiState.deletingVoiceId == item.voiceId) return

        val version = accountVersion
        viewModelScope.launch {
            if (uiState.playingAudioId == item.voiceId ||
                uiState.loadingAudioId == item.voiceId
            ) {
                stopAudio()
            }

            uiState = uiState.copy(
                topMessage = null,
                topMessageOpensDownloads = false,
                deletingVoiceId = item.voiceId
            )

            runCatching {
                repository.deleteHistory(item.voiceId)
            }.onSuccess {
                // After the server delete succeeds, the local cached audio is removed before the
                // account check.
                audioRepository.deleteCachedAudio(item.voicePath)
                if (version != accountVersion) return@launch
                // The item is removed from the list held in memory instead of refetching. Polling
                // is then resynced because the removed item may have been the last one generating.
                val nextItems = uiState.items.filterNot { it.voiceId == item.voiceId }
                uiState = uiState.copy(
                    items = nextItems,
                    topMessage = "删除成功",
                    topMessageOpensDownloads = false,
                    deletingVoiceId = null,
                    pendingDeleteItem = null
                )
                syncPollingWithRecords(uiState.items)
            }.onFailure {
                if (version != accountVersion) return@launch
                // On failure the item stays in the list, but the dialog still closes.
                uiState = uiState.copy(
                    topMessage = "删除失败，请稍后重试",
                    topMessageOpensDownloads = false,
                    deletingVoiceId = null,
                    pendingDeleteItem = null
                )
            }
        }
    }

    /**
     * Any running poll, list or single, is cancelled first, and this poll then owns the slot. It
     * ignores screen visibility and runs until the voice reaches Success or Failed, or until
     * MAX_POLL_COUNT is spent; either way it ends with a full refresh.
     */
    fun startPollingVoiceResult(voiceId: String) {
        pollingJob?.cancel()
        isPollingVoiceResult = true
        pollingJob = viewModelScope.launch {
            val session = sessionStore.currentSession()
            // A logged-out session ends the job at once, with no refresh.
            if (!session.isLoggedIn) return@launch

            repeat(MAX_POLL_COUNT) { index ->
                runCatching {
                    // A failed fetch counts as one attempt and simply waits for the next tick.
                    // Each good result is merged into the list so the row updates before the full
                    // refresh.
                    repository.fetchVoiceResult(voiceId)
                }.getOrNull()?.let { result ->
                    mergePollingResult(result)

                    if (
                        result.status == AiVoiceHistoryRecordStatus.Success ||
                        result.status == AiVoiceHistoryRecordStatus.Failed
                    ) {
                        refreshHistory()
                        return@launch
                    }
                }

                // Poll quickly at first, then back off.
                delay(if (index < FAST_POLL_COUNT) FAST_POLL_INTERVAL_MS else SLOW_POLL_INTERVAL_MS)
            }

            refreshHistory()
        }
    }

    /**
     * Polling and audio are stopped and accountVersion is raised before the state is reset, so no
     * job, callback, refresh, download or delete from the old account writes into the new state.
     * hasLoadedHistory is cleared so the next load fetches again.
     */
    fun resetForAccountChanged() {
        // accountVersion is raised first, so async work that checks it sees the change before any
        // state is reset.
        accountVersion++
        isHistoryVisible = false
        stopPolling()
        stopAudio()
        hasLoadedHistory = false
        uiState = AiVoiceHistoryUiState()
    }

    /**
     * Only records whose voiceId appears in the fresh list are kept. If none match, the state is
     * cleared and the file is left untouched.
     */
    private fun validateDownloadedRecords(records: List<AiVoiceHistoryRecordUi>) {
        val visibleVoiceIds = records.map { it.voiceId }.toSet()
        val storedInfo = readDownloadedInfo()
        val validInfo = storedInfo.filterKeys { it in visibleVoiceIds }
        if (validInfo.isEmpty()) {
            uiState = uiState.copy(
                downloadedInfoByVoiceId = emptyMap()
            )
            return
        }

        val version = accountVersion
        viewModelScope.launch {
            // Each file is checked on the device in sequence. Example: stored {a, b} and records
            // {a, b, c}, with a present and b missing on the device. If c finishes downloading
            // during the checks, the result is {a} plus the state's {c}, which gives {a, c}.
            val existsByVoiceId = validInfo.mapValues { (_, fileInfo) ->
                audioRepository.downloadedFileExists(fileInfo)
            }
            if (version != accountVersion) return@launch
            // A download saved while the checks ran is kept.
            val nextInfo = validInfo.filter { (voiceId, _) ->
                existsByVoiceId[voiceId] == true
            } + (uiState.downloadedInfoByVoiceId - validInfo.keys).filterKeys { it in visibleVoiceIds }
            uiState = uiState.copy(
                downloadedInfoByVoiceId = nextInfo
            )
            persistDownloadedInfo(nextInfo)
        }
    }

    /**
     * The file is written before the state changes, so what is shown never gets ahead of what is
     * saved.
     */
    private fun saveDownloadedInfo(voiceId: String, fileInfo: AiVoiceDownloadedFileInfo) {
        val nextInfo = uiState.downloadedInfoByVoiceId + (voiceId to fileInfo)
        persistDownloadedInfo(nextInfo)
        uiState = uiState.copy(
            downloadedInfoByVoiceId = nextInfo
        )
    }

    private fun removeDownloadedInfo(voiceId: String) {
        val nextInfo = uiState.downloadedInfoByVoiceId - voiceId
        persistDownloadedInfo(nextInfo)
        uiState = uiState.copy(
            downloadedInfoByVoiceId = nextInfo
        )
    }

    /**
     * A file that cannot be read or parsed gives an empty map. Keys whose values are not objects
     * are skipped, and empty uri and legacy path strings become null again. The linked map keeps
     * the file's key order.
     */
    private fun readDownloadedInfo(): Map<String, AiVoiceDownloadedFileInfo> {
        if (!downloadRecordsFile.exists()) return emptyMap()
        val root = runCatching {
            JSONObject(downloadRecordsFile.readText())
        }.getOrElse {
            JSONObject()
        }

        val result = linkedMapOf<String, AiVoiceDownloadedFileInfo>()
        val keys = root.keys()
        while (keys.hasNext()) {
            val voiceId = keys.next()
            val item = root.optJSONObject(voiceId) ?: continue
            result[voiceId] = AiVoiceDownloadedFileInfo(
                fileName = item.optString("fileName"),
                displayPath = item.optString("displayPath"),
                uriString = item.optString("uriString").ifBlank { null },
                legacyFilePath = item.optString("legacyFilePath").ifBlank { null }
            )
        }
        return result
    }

    /**
     * The whole file is rewritten on each change. mkdirs creates the cache directory on the first
     * save.
     */
    private fun persistDownloadedInfo(items: Map<String, AiVoiceDownloadedFileInfo>) {
        downloadRecordsFile.parentFile?.mkdirs()
        val root = JSONObject()
        items.forEach { (voiceId, fileInfo) ->
            root.put(
                voiceId,
                JSONObject()
                    .put("fileName", fileInfo.fileName)
                    .put("displayPath", fileInfo.displayPath)
                    .put("uriString", fileInfo.uriString.orEmpty())
                    .put("legacyFilePath", fileInfo.legacyFilePath.orEmpty())
            )
        }
        downloadRecordsFile.writeText(root.toString())
    }

    private fun downloadLocationMessage(fileInfo: AiVoiceDownloadedFileInfo): String {
        return "已保存到下载目录：${fileInfo.displayPath}"
    }

    /**
     * The track is marked as loading so toggleAudio ignores repeat clicks. stopAudio clears
     * loadingAudioId, which makes this job's result drop in the success check below.
     */
    private fun downloadAndPlay(audioId: String, audioPath: String) {
        uiState = uiState.copy(
            topMessage = null,
            topMessageOpensDownloads = false,
            loadingAudioId = audioId,
            playingAudioId = null
        )

        viewModelScope.launch {
            runCatching {
                audioRepository.getOrDownloadAudioFile(audioPath)
            }.onSuccess { audioFile ->
                if (requestedAudioId != audioId || uiState.loadingAudioId != audioId) return@onSuccess
                uiState = uiState.copy(
                    topMessage = null,
                    topMessageOpensDownloads = false,
                    loadingAudioId = null,
                    playingAudioId = audioId
                )
                audioPlayer.play(audioId, audioFile)
            }.onFailure { throwable ->
                if (requestedAudioId == audioId && uiState.loadingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(
                        topMessage = throwable.message?.takeIf { it.isNotBlank() } ?: "音频加载失败，请重试",
                        topMessageOpensDownloads = false,
                        loadingAudioId = null,
                        playingAudioId = null
                    )
                }
            }
        }
    }

    /**
     * Clearing both ids here is what makes pending cache and download results for the old track
     * discard themselves.
     */
    private fun stopAudio() {
        requestedAudioId = null
        pausedAudioId = null
        audioPlayer.stop()
        uiState = uiState.copy(loadingAudioId = null, playingAudioId = null)
    }

    /**
     * Only successful records with a non-blank path can be played or downloaded. Every audio
     * action checks this first.
     */
    private fun canUseAudio(item: AiVoiceHistoryRecordUi): Boolean {
        return item.status == AiVoiceHistoryRecordStatus.Success && item.voicePath.isNotBlank()
    }

    /**
     * A result already in the list is replaced in place. A new one is put at the top, so the row
     * appears before the next full refresh.
     */
    private fun mergePollingResult(result: AiVoiceHistoryRecordUi) {
        val index = uiState.items.indexOfFirst { it.voiceId == result.voiceId }
        uiState = if (index >= 0) {
            val nextItems = uiState.items.toMutableList()
            nextItems[index] = result
            uiState.copy(items = nextItems)
        } else {
            uiState.copy(items = listOf(result) + uiState.items)
        }
    }

    /**
     * No second job is started while any poll is active, including a single-voice poll. Each
     * iteration checks visibility both before and after its delay.
     */
    private fun startListPollingIfNeeded(records: List<AiVoiceHistoryRecordUi>) {
        if (!isHistoryVisible) {
            stopPolling()
            return
        }

        if (records.none { it.status == AiVoiceHistoryRecordStatus.Generating }) {
            stopPolling()
            return
        }

        if (pollingJob?.isActive == true) return

        isPollingVoiceResult = false
        pollingJob = viewModelScope.launch {
            repeat(MAX_POLL_COUNT) { index ->
                if (!isHistoryVisible) {
                    stopPolling()
                    return@launch
                }

                delay(if (index < FAST_POLL_COUNT) FAST_POLL_INTERVAL_MS else SLOW_POLL_INTERVAL_MS)
                if (!isHistoryVisible) {
                    stopPolling()
                    return@launch
                }
                // A failed fetch skips to the next iteration and keeps the list shown unchanged.
                val nextRecords = runCatching {
                    repository.fetchHistory()
                }.getOrNull() ?: return@repeat

                applyHistoryRecords(records = nextRecords, topMessage = null)

                // Polling stops as soon as no record is generating, so it usually ends well before
                // MAX_POLL_COUNT.
                if (nextRecords.none { it.status == AiVoiceHistoryRecordStatus.Generating }) {
                    stopPolling()
                    return@launch
                }
            }

            if (!isHistoryVisible) {
                stopPolling()
                return@launch
            }
            // After the last poll one more fetch is made. If records are still generating, a
            // banner says refreshing will resume on the next visit.
            val finalRecords = runCatching { repository.fetchHistory() }.getOrNull()
            if (finalRecords != null) {
                applyHistoryRecords(
                    records = finalRecords,
                    topMessage = if (finalRecords.any { it.status == AiVoiceHistoryRecordStatus.Generating }) {
                        "语音仍在生成中，稍后进入历史页会继续刷新"
                    } else {
                        null
                    }
                )
            }
            // The slot is released only on this path. The early exits above go through
            // stopPolling, which also clears it.
            pollingJob = null
        }
    }

    private fun syncPollingWithRecords(records: List<AiVoiceHistoryRecordUi>) {
        // A running single-voice poll wins, and a list refresh leaves it alone. Once that poll has
        // ended, the flag no longer blocks anything.
        if (isPollingVoiceResult && pollingJob?.isActive == true) return
        if (records.none { it.status == AiVoiceHistoryRecordStatus.Generating }) {
            stopPolling()
            return
        }

        if (isHistoryVisible) {
            startListPollingIfNeeded(records)
        } else {
            stopPolling()
        }
    }

    /**
     * The list is replaced as a whole, and the loading and error states are cleared. Every
     * successful fetch, whether from a refresh or a poll, goes through here.
     */
    private fun applyHistoryRecords(
        records: List<AiVoiceHistoryRecordUi>,
        topMessage: String?
    ) {
        uiState = uiState.copy(
            items = records,
            isLoading = false,
            errorMessage = null,
            topMessage = topMessage,
            topMessageOpensDownloads = false
        )
    }

    private fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    /**
     * The polling job is cancelled and the player released before the ViewModel goes away.
     */
    override fun onCleared() {
        stopPolling()
        audioPlayer.release()
        super.onCleared()
    }
}
