/*
 * Drives a pick, upload and AI denoise flow for one audio file, then lets the user play or save
 * the result. A content Uri is read into an AiDenoisePendingFile and validated. The repository
 * uploads it and returns a task id, which a polling coroutine checks until the task completes,
 * fails or times out. All screen state lives in one Compose-observed uiState that is replaced
 * through copy or reset to defaults. Upload, playback and save coroutines are not tracked, so
 * before writing they check that pendingFile, resultFilePath or taskId still match what they
 * started with, and drop their result otherwise.
 */
package cn.dormedex.noiz.data.role

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.download.DownloadPaths
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AiDenoiseUploadViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext: Context = application.applicationContext
    private val sessionStore = UserSessionStore(appContext)
    private val repository = AiDenoiseUploadRepository(
        appContext = appContext,
        apiClient = NoizApiClient(),
        sessionStore = sessionStore,
    )
    /**
     * The player callbacks only touch state when their fileUrl equals the current resultFilePath,
     * so events from a result that was since cleared leave the new state alone.
     */
    private val player = AiDenoiseUploadAudioPlayer(
        context = appContext,
        listener = object : AiDenoiseUploadAudioPlayer.Listener {
            override fun onAudioEnded(fileUrl: String) {
                if (uiState.resultFilePath == fileUrl) {
                    uiState = uiState.copy(playingResult = false)
                }
            }

            override fun onAudioError(fileUrl: String, message: String) {
                if (uiState.resultFilePath == fileUrl) {
                    uiState = uiState.copy(
                        playingResult = false,
                        loadingResultAudio = false,
                        topMessage = message,
                    )
                }
            }
        },
    )

    var uiState by mutableStateOf(AiDenoiseUploadUiState())
        private set

    /**
     * Only the polling coroutine is kept, so it can be cancelled on reset, a new selection,
     * showUploadError when idle, and onCleared.
     */
    private var pollingJob: Job? = null

    fun selectFile(uri: Uri) {
        // A throwing query or descriptor read goes to showUploadError, using the exception message
        // or a fallback text.
        val file = runCatching { readPendingFile(uri) }.getOrElse { error ->
            showUploadError(error.message ?: "文件读取失败")
            return
        }
        val error = validateFile(file)
        if (error != null) {
            showUploadError(error)
            return
        }
        // Any playing result and running poll belong to the previous task, so both are stopped
        // before the state is rebuilt from defaults.
        stopResultAudio()
        pollingJob?.cancel()
        uiState = AiDenoiseUploadUiState(
            stage = AiDenoiseUploadStage.ReadyToUpload,
            pendingFile = file,
            originalFileName = file.fileName,
            uploadErrorMessage = null,
        )
    }

    fun showTopMessage(message: String) {
        uiState = uiState.copy(topMessage = message)
    }

    fun cancelPendingFile() {
        // Reset is refused while a task is in flight, so the upload or polling coroutine keeps a
        // state it can still match.
        if (uiState.stage == AiDenoiseUploadStage.Uploading || uiState.stage == AiDenoiseUploadStage.Processing) {
            return
        }
        uiState = AiDenoiseUploadUiState()
    }

    fun uploadSelectedFile() {
        val pendingFile = uiState.pendingFile ?: return
        // Both a pending file and the state's canUpload flag are required.
        if (!uiState.canUpload) return
        viewModelScope.launch {
            uiState = uiState.copy(
                stage = AiDenoiseUploadStage.Uploading,
                progressPercent = 0,
                topMessage = null,
                uploadErrorMessage = null,
            )
            runCatching {
                repository.uploadFile(
                    fileName = pendingFile.fileName,
                    mimeType = pendingFile.mimeType,
                    sourceUri = pendingFile.uri,
                    sourceSizeBytes = pendingFile.sizeBytes,
                )
            }.onSuccess { taskId ->
                // A reset or a newly selected file replaced this upload's state; its result is dropped.
                if (uiState.pendingFile !== pendingFile) return@launch
                // Progress steps are fixed values: 0 at upload start, 30 once a task id exists, 50
                // while polling, and 100 on completion.
                uiState = uiState.copy(
                    stage = AiDenoiseUploadStage.Processing,
                    taskId = taskId,
                    progressPercent = 30,
                )
                startPolling(taskId)
            }.onFailure { error ->
                if (uiState.pendingFile !== pendingFile) return@launch
                uiState = uiState.copy(
                    stage = AiDenoiseUploadStage.Failed,
                    progressPercent = 0,
                    topMessage = error.message ?: "上传音频失败，请稍后重试",
                )
            }
        }
    }

    fun toggleResultAudio() {
        val fileUrl = uiState.resultFilePath
        // Playback is only offered for a completed task that has a non-blank result path.
        if (fileUrl.isBlank() || uiState.stage != AiDenoiseUploadStage.Completed) return
        // A tap while playing pauses. The next tap goes through getOrDownloadResultFile and play
        // again instead of resuming.
        if (uiState.playingResult) {
            player.pause()
            uiState = uiState.copy(playingResult = false)
            return
        }
        viewModelScope.launch {
            uiState = uiState.copy(loadingResultAudio = true, topMessage = null)
            runCatching {
                repository.getOrDownloadResultFile(fileUrl)
            }.onSuccess { file ->
                // Dropped when a reset or a new file replaced the result while it downloaded.
                if (uiState.resultFilePath != fileUrl) return@launch
                uiState = uiState.copy(playingResult = true, loadingResultAudio = false)
                player.play(
                    fileUrl = fileUrl,
                    file = file,
                )
            }.onFailure { error ->
                if (uiState.resultFilePath != fileUrl) return@launch
                uiState = uiState.copy(
                    playingResult = false,
                    loadingResultAudio = false,
                    topMessage = error.message ?: "音频加载失败，请重试",
                )
            }
        }
    }

    fun downloadResult() {
        // Once the result has been saved, another tap only repeats the saved-path message and does
        // not save a second copy.
        if (uiState.resultDownloadedFileName.isNotBlank()) {
            showDownloadedResultMessage(uiState.resultDownloadedFileName)
            return
        }
        val fileUrl = uiState.resultFilePath
        // The downloadingResult flag keeps a second tap from starting a parallel download.
        if (fileUrl.isBlank() || uiState.downloadingResult) return
        viewModelScope.launch {
            uiState = uiState.copy(downloadingResult = true, downloadResultPercent = 0, topMessage = null)
            runCatching {
                // Progress is posted back through viewModelScope. It is applied only while
                // downloadingResult is still true, so a late update cannot overwrite the reset
                // percent after success or failure.
                val file = repository.getOrDownloadResultFile(fileUrl) { percent ->
                    viewModelScope.launch {
                        if (uiState.downloadingResult) {
                            uiState = uiState.copy(downloadResultPercent = percent)
                        }
                    }
                }
                // The repository receives the original upload name, so the saved file name can be
                // based on it.
                repository.saveResultToDownloads(
                    source = file,
                    originalFileName = uiState.originalFileName,
                )
            }.onSuccess { savedFileName ->
                if (uiState.resultFilePath != fileUrl) return@launch
                uiState = uiState.copy(
                    downloadingResult = false,
                    downloadResultPercent = 0,
                    resultDownloadedFileName = savedFileName,
                    topMessage = downloadedResultMessage(savedFileName),
                )
            }.onFailure { error ->
                if (uiState.resultFilePath != fileUrl) return@launch
                uiState = uiState.copy(
                    downloadingResult = false,
                    downloadResultPercent = 0,
                    topMessage = error.message ?: "下载失败，请稍后重试",
                )
            }
        }
    }

    private fun showDownloadedResultMessage(fileName: String) {
        uiState = uiState.copy(topMessage = downloadedResultMessage(fileName))
    }

    private fun downloadedResultMessage(fileName: String): String {
        // The message shows the Downloads display prefix followed by the saved name.
        return "已保存到下载目录：${DownloadPaths.downloadsDisplayPrefix}$fileName"
    }

    fun requestContinueUpload() {
        // Nothing happens while a task is busy. Any state other than Completed is cleared at once,
        // and only a finished result first asks for confirmation, because clearing discards it.
        if (uiState.stage == AiDenoiseUploadStage.Uploading || uiState.stage == AiDenoiseUploadStage.Processing) return
        if (uiState.stage != AiDenoiseUploadStage.Completed) {
            clearUploadState()
            return
        }
        uiState = uiState.copy(showContinueConfirm = true)
    }

    fun cancelContinueUpload() {
        uiState = uiState.copy(showContinueConfirm = false)
    }

    fun confirmContinueUpload() {
        clearUploadState()
    }

    /**
     * This does the same stop, cancel and reset steps as resetForAccountChanged.
     */
    private fun clearUploadState() {
        stopResultAudio()
        pollingJob?.cancel()
        uiState = AiDenoiseUploadUiState()
    }

    fun resetForAccountChanged() {
        stopResultAudio()
        pollingJob?.cancel()
        uiState = AiDenoiseUploadUiState()
    }

    fun stopResultAudio() {
        // When nothing is playing, loading or held by the player, the call returns without
        // touching the player or the state.
        if (!uiState.playingResult && !uiState.loadingResultAudio && !player.hasActiveAudio()) return
        player.stop()
        uiState = uiState.copy(playingResult = false, loadingResultAudio = false)
    }

    /**
     * The first poll waits one interval. With up to 200 polls 3 s apart, TimedOut comes after
     * roughly 600 s plus the time of the calls themselves.
     */
    private fun startPolling(taskId: String) {
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            delay(POLL_INTERVAL_MILLIS)
            repeat(MAX_POLL_COUNT) {
                // A failed poll counts as "still processing" and is retried.
                val result = runCatching { repository.pollResult(taskId) }.getOrNull()
                // A state that no longer holds this task, such as one wiped by showUploadError, is
                // left alone and polling ends.
                if (uiState.taskId != taskId) return@launch
                // A completed status only counts when it also carries a file path. Otherwise the
                // loop polls again.
                if (result?.status == "completed" && result.filePath.isNotBlank()) {
                    // Reading the duration suspends, so the task id is checked again before the
                    // result is written.
                    val durationSeconds = repository.readRemoteDurationSeconds(result.filePath)
                    if (uiState.taskId != taskId) return@launch
                    uiState = uiState.copy(
                        stage = AiDenoiseUploadStage.Completed,
                        progressPercent = 100,
                        resultFileName = result.fileName,
                        resultFilePath = result.filePath,
                        resultDurationSeconds = durationSeconds,
                        topMessage = null,
                    )
                    return@launch
                }
                // A failed status ends polling with the server message, or a fallback when that
                // message is blank.
                if (result?.status == "failed") {
                    uiState = uiState.copy(
                        stage = AiDenoiseUploadStage.Failed,
                        topMessage = result.message.ifBlank { "AI降噪处理失败，请重试" },
                    )
                    return@launch
                }
                // Pending, unknown or unreachable results keep progress at 50 until the next poll.
                uiState = uiState.copy(progressPercent = 50)
                delay(POLL_INTERVAL_MILLIS)
            }
            // Reached only after all polls ran without a final status, and only if the state still
            // holds this task.
            if (uiState.taskId != taskId) return@launch
            uiState = uiState.copy(
                stage = AiDenoiseUploadStage.TimedOut,
                topMessage = "处理超时，请稍后重试",
            )
        }
    }

    private fun readPendingFile(uri: Uri): AiDenoisePendingFile {
        val resolver = appContext.contentResolver
        var fileName = ""
        var sizeBytes = -1L
        // DISPLAY_NAME and SIZE come from the provider's first row when present. A missing column
        // or a null size leaves the defaults.
        resolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (cursor.moveToFirst()) {
                fileName = if (nameIndex >= 0) cursor.getString(nameIndex).orEmpty() else ""
                sizeBytes = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getLong(sizeIndex) else -1L
            }
        }
        if (fileName.isBlank()) {
            // The name falls back to the last path segment after its final slash. For example, a
            // decoded segment of primary:Music/a.mp3 gives a.mp3, and a Uri with no path gives
            // audio.
            fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "audio"
        }
        val mimeType = resolver.getType(uri)
            ?.takeIf { it.isNotBlank() }
            ?: mimeTypeForExtension(fileName)
        // When the provider gives no size, the asset descriptor's length is used. If that is also
        // unknown, -1 stays and validation rejects the file as unreadable.
        if (sizeBytes < 0L) {
            sizeBytes = resolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                descriptor.length
            } ?: -1L
        }
        return AiDenoisePendingFile(
            uri = uri,
            fileName = fileName,
            mimeType = mimeType,
            sizeBytes = sizeBytes,
        )
    }

    private fun validateFile(file: AiDenoisePendingFile): String? {
        // The file passes if either the extension or the MIME type is allowed. For example,
        // notes.bin with type audio/mpeg is accepted.
        val extension = file.fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        val mimeType = file.mimeType.lowercase(Locale.ROOT)
        val validType = extension in ALLOWED_EXTENSIONS || mimeType in ALLOWED_MIME_TYPES
        if (!validType) {
            return "不支持的文件格式，请上传 MP3、WAV、M4A 格式的音频文件"
        }
        // The type is checked first, then the upper limit, then a non-positive size. A file of 0
        // or -1 bytes therefore gets the read-failure message.
        if (file.sizeBytes > MAX_UPLOAD_BYTES) {
            return "文件大小不能超过50M"
        }
        if (file.sizeBytes <= 0L) {
            return "文件读取失败，请重新选择"
        }
        return null
    }

    fun showUploadError(message: String) {
        // While a task is busy, audio and polling are not stopped here. The state wipe clears
        // taskId and pendingFile, so those coroutines drop their results at their next check.
        if (uiState.stage != AiDenoiseUploadStage.Uploading && uiState.stage != AiDenoiseUploadStage.Processing) {
            stopResultAudio()
            pollingJob?.cancel()
        }
        uiState = AiDenoiseUploadUiState(
            uploadErrorMessage = message,
            uploadErrorVersion = uiState.uploadErrorVersion + 1,
        )
    }

    private fun mimeTypeForExtension(fileName: String): String {
        // Used only when the resolver reports no type. Unknown extensions get a generic binary
        // type, so they pass validation only if the extension check allows them.
        return when (fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "mp3", "mpeg" -> "audio/mpeg"
            "wav" -> "audio/wav"
            "m4a" -> "audio/m4a"
            else -> "application/octet-stream"
        }
    }

    /**
     * Polling is cancelled and player resources are released before the ViewModel goes away.
     */
    override fun onCleared() {
        pollingJob?.cancel()
        player.release()
        super.onCleared()
    }

    private companion object {
        /**
         * The extension and MIME sets are alternatives: either match is enough in validateFile.
         */
        val ALLOWED_EXTENSIONS = setOf("mp3", "wav", "m4a", "mpeg")
        val ALLOWED_MIME_TYPES = setOf("audio/mp3", "audio/wav", "audio/m4a", "audio/mpeg")
        /**
         * 50 MiB, which is 52,428,800 bytes.
         */
        const val MAX_UPLOAD_BYTES = 50L * 1024L * 1024L
        const val POLL_INTERVAL_MILLIS = 3_000L
        const val MAX_POLL_COUNT = 200
    }
}
