/*
 * Runs a create-role screen: a picked audio file is read off the main thread for its name, MIME
 * type and size, then checked for extension, size and duration, and only then may it be uploaded.
 * After an upload, or after a denoise result is adopted, a trimmed role name and the voice path
 * are sent to create the role. All state lives in one Compose mutable state holding a
 * CreateRoleUiState, and each change replaces it with a copy. Error and success signals carry
 * counters that grow by one each time, so repeating the same message still changes the state. The
 * expected order is selectFile, then uploadSelectedAudio, then createRole, and both network steps
 * first check the VIP level.
 */
package cn.dormedex.noiz.data.role

import android.app.Application
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.vip.VipLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.util.Locale

class CreateRoleViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext = application.applicationContext
    private val repository = CreateRoleRepository(
        apiClient = NoizApiClient(),
        sessionStore = UserSessionStore(appContext),
    )
    /**
     * uiState reads this holder on every access, so each copy starts from the latest value, even
     * inside coroutines that resume later.
     */
    private val uiStateHolder = mutableStateOf(CreateRoleUiState())

    val uiState: CreateRoleUiState
        get() = uiStateHolder.value

    fun onRoleNameChange(name: String) {
        // Only the create error is cleared here; the audio stage and the upload error are left as
        // they are.
        uiStateHolder.value = uiState.copy(
            roleName = name,
            createErrorMessage = null,
        )
    }

    fun selectFile(uri: Uri) {
        viewModelScope.launch {
            // Any exception from reading the URI goes to clearSelectedAudioWithError, which also
            // drops any audio selected or uploaded earlier. A fixed text is used when the
            // exception has no message.
            runCatching { readPendingAudio(uri) }
                .onFailure { error ->
                    clearSelectedAudioWithError(error.message ?: "文件读取失败")
                }
                .onSuccess { pendingAudio ->
                    val basicError = validateAudioBasics(pendingAudio)
                    if (basicError != null) {
                        clearSelectedAudioWithError(basicError)
                        return@onSuccess
                    }
                    // The duration is read only after the basic checks pass, so files with the
                    // wrong format or size never reach MediaMetadataRetriever. On failure,
                    // onFailure shows the error and getOrElse returns from onSuccess, so nothing
                    // below runs.
                    val durationMillis = runCatching {
                        readDurationMillis(pendingAudio.uri)
                    }.onFailure {
                        clearSelectedAudioWithError("无法读取音频文件，请检查文件格式")
                    }.getOrElse {
                        return@onSuccess
                    }
                    val durationError = validateAudioDuration(durationMillis)
                    if (durationError != null) {
                        clearSelectedAudioWithError(durationError)
                        return@onSuccess
                    }

                    // For example, a 30-second m4a of 3 MB ends here with durationMillis 30000.
                    // Any earlier voice path is cleared, so createRole cannot send a stale one.
                    uiStateHolder.value = uiState.copy(
                        audioStage = CreateRoleAudioStage.ReadyToUpload,
                        pendingAudio = pendingAudio.copy(durationMillis = durationMillis),
                        uploadedFileName = "",
                        uploadedVoicePath = "",
                        fromDenoise = false,
                        uploadErrorMessage = null,
                        createErrorMessage = null,
                    )
                }
        }
    }

    fun useDenoiseResult(fileName: String, voicePath: String) {
        // A denoise result counts as already uploaded; only this path sets fromDenoise
        // to true.
        uiStateHolder.value = uiState.copy(
            audioStage = CreateRoleAudioStage.Uploaded,
            pendingAudio = null,
            uploadedFileName = fileName,
            uploadedVoicePath = voicePath,
            fromDenoise = true,
            uploadErrorMessage = null,
            createErrorMessage = null,
        )
    }

    /**
     * roleName and the error counters are kept; only the audio fields and messages are reset.
     */
    fun cancelAudio() {
        uiStateHolder.value = uiState.copy(
            audioStage = CreateRoleAudioStage.Idle,
            pendingAudio = null,
            uploadedFileName = "",
            uploadedVoicePath = "",
            fromDenoise = false,
            uploadErrorMessage = null,
            createErrorMessage = null,
        )
    }

    /**
     * The guards run in order: VIP level, then selection, then canUpload. The last one returns
     * silently, without bumping an error counter.
     */
    fun uploadSelectedAudio(vipLevel: VipLevel) {
        if (!canCreateRole(vipLevel)) {
            showUploadError("请升级为VIP会员后使用此功能")
            return
        }
        val pendingAudio = uiState.pendingAudio
        if (pendingAudio == null) {
            showUploadError("请先选择声音样本")
            return
        }
        if (!uiState.canUpload) {
            return
        }

        viewModelScope.launch {
            uiStateHolder.value = uiState.copy(
                audioStage = CreateRoleAudioStage.Uploading,
                uploadErrorMessage = null,
                createErrorMessage = null,
            )
            // pendingAudio was captured before launch, so the upload sends that selection even if
            // the state changes meanwhile. On failure the stage returns to ReadyToUpload and
            // pendingAudio is kept, so the user can retry.
            runCatching {
                repository.uploadVoiceSample(
                    fileName = pendingAudio.fileName,
                    mimeType = pendingAudio.mimeType,
                    fileUri = pendingAudio.uri,
                    contentResolver = appContext.contentResolver,
                    contentLength = pendingAudio.sizeBytes,
                )
            }.onSuccess { voicePath ->
                uiStateHolder.value = uiState.copy(
                    audioStage = CreateRoleAudioStage.Uploaded,
                    pendingAudio = null,
                    uploadedFileName = pendingAudio.fileName,
                    uploadedVoicePath = voicePath,
                    fromDenoise = false,
                    uploadErrorMessage = null,
                )
            }.onFailure { error ->
                uiStateHolder.value = uiState.copy(
                    audioStage = CreateRoleAudioStage.ReadyToUpload,
                    uploadErrorMessage = error.message ?: "上传音频失败，请稍后重试",
                    uploadErrorVersion = uiState.uploadErrorVersion + 1,
                )
            }
        }
    }

    fun createRole(vipLevel: VipLevel) {
        if (!canCreateRole(vipLevel)) {
            showCreateError("请升级为VIP会员后使用此功能")
            return
        }
        // The name is trimmed before it is checked and sent. For example, "  ab " becomes "ab",
        // which has length 2 and passes; one character, or 21, is rejected.
        val name = uiState.roleName.trim()
        if (name.isBlank()) {
            showCreateError("请输入角色名称")
            return
        }
        if (name.length !in 2..20) {
            showCreateError("角色名称长度在2到20个字符")
            return
        }
        if (uiState.uploadedVoicePath.isBlank()) {
            showCreateError("请先上传声音样本")
            return
        }
        // This check comes after validation, so tapping again while a request runs still shows
        // validation errors but never sends a second request.
        if (uiState.isCreating) {
            return
        }

        viewModelScope.launch {
            uiStateHolder.value = uiState.copy(
                isCreating = true,
                createErrorMessage = null,
            )
            // On success the whole state is rebuilt from defaults, clearing the name and the
            // audio, and only createSuccessVersion carries over, increased by one.
            runCatching {
                repository.createRole(
                    name = name,
                    describe = "",
                    voicePath = uiState.uploadedVoicePath,
                )
            }.onSuccess { _ ->
                uiStateHolder.value = CreateRoleUiState(
                    createSuccessVersion = uiState.createSuccessVersion + 1,
                )
            }.onFailure { error ->
                uiStateHolder.value = uiState.copy(
                    isCreating = false,
                    createErrorMessage = error.message ?: "创建角色失败，请稍后重试",
                    createErrorVersion = uiState.createErrorVersion + 1,
                )
            }
        }
    }

    /**
     * Everything returns to defaults, including all version counters.
     */
    fun resetForAccountChanged() {
        uiStateHolder.value = CreateRoleUiState()
    }

    /**
     * The state is written only when the counter is positive, which avoids a needless replacement.
     */
    fun consumeCreateSuccess() {
        if (uiState.createSuccessVersion > 0) {
            uiStateHolder.value = uiState.copy(createSuccessVersion = 0)
        }
    }

    /**
     * Unlike cancelAudio, this also raises the upload error counter, so the message counts as a
     * new event.
     */
    private fun clearSelectedAudioWithError(message: String) {
        uiStateHolder.value = uiState.copy(
            audioStage = CreateRoleAudioStage.Idle,
            pendingAudio = null,
            uploadedFileName = "",
            uploadedVoicePath = "",
            fromDenoise = false,
            uploadErrorMessage = message,
            uploadErrorVersion = uiState.uploadErrorVersion + 1,
        )
    }

    /**
     * All other fields, the audio stage included, stay as they are.
     */
    private fun showUploadError(message: String) {
        uiStateHolder.value = uiState.copy(
            uploadErrorMessage = message,
            uploadErrorVersion = uiState.uploadErrorVersion + 1,
        )
    }

    private fun showCreateError(message: String) {
        uiStateHolder.value = uiState.copy(
            createErrorMessage = message,
            createErrorVersion = uiState.createErrorVersion + 1,
        )
    }

    /**
     * Runs on the IO dispatcher. The name and size come from the first row of the OpenableColumns
     * query, and a missing column or a null size leaves the defaults.
     */
    private suspend fun readPendingAudio(uri: Uri): CreateRolePendingAudio =
        withContext(Dispatchers.IO) {
            val contentResolver = appContext.contentResolver
            var fileName = ""
            var sizeBytes = -1L
            contentResolver.query(uri, null, null, null, null)?.use { cursor: Cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (cursor.moveToFirst()) {
                    if (nameIndex >= 0) {
                        fileName = cursor.getString(nameIndex).orEmpty()
                    }
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                        sizeBytes = cursor.getLong(sizeIndex)
                    }
                }
            }
            // For example, a URI whose last segment is "rec.mp3" gives that name. With no segment
            // the name is "audio", which has no extension, so validateAudioBasics rejects it.
            if (fileName.isBlank()) {
                fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "audio"
            }
            // The resolver's type wins; a blank type counts as missing.
            val mimeType = contentResolver.getType(uri)
                ?.takeIf { it.isNotBlank() }
                ?: mimeTypeForExtension(fileName)
            // The size falls back in two steps: first the asset descriptor length, then a byte
            // count of the stream. Each step is used only while the size is still negative.
            if (sizeBytes < 0L) {
                sizeBytes = contentResolver.openAssetFileDescriptor(uri, "r")?.use {
                    it.length
                } ?: -1L
            }
            if (sizeBytes < 0L) {
                sizeBytes = measureFileSize(uri)
            }

            // The duration is set to -1 here; selectFile fills in the measured value once the file
            // passes the checks.
            CreateRolePendingAudio(
                uri = uri,
                fileName = fileName,
                mimeType = mimeType,
                sizeBytes = sizeBytes,
                durationMillis = -1,
            )
        }

    /**
     * The extension is the text after the last dot, in lowercase, so "Song.MP3" passes and "song"
     * yields "" and fails. Format is checked before size.
     */
    private fun validateAudioBasics(pendingAudio: CreateRolePendingAudio): String? {
        val extension = pendingAudio.fileName
            .substringAfterLast('.', "")
            .lowercase(Locale.ROOT)
        if (extension !in SUPPORTED_EXTENSIONS) {
            return "上传文件格式有误，仅支持MP3、WAV、M4A后缀名的文件"
        }
        if (pendingAudio.sizeBytes < 0L) {
            return "无法读取文件大小，请重新选择文件"
        }
        if (pendingAudio.sizeBytes > MAX_FILE_SIZE_BYTES) {
            return "文件过大，不能超过50MB"
        }
        return null
    }

    // Counts bytes by reading the stream; stops early once the size limit is exceeded.
    private fun measureFileSize(uri: Uri): Long {
        // The result is -1 when no stream opens, which validateAudioBasics rejects as unreadable.
        // The early return exceeds the limit, so that file is rejected as too large.
        var total = 0L
        appContext.contentResolver.openInputStream(uri)?.use { stream: InputStream ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) {
                    break
                }
                total += read
                if (total > MAX_FILE_SIZE_BYTES) {
                    return total
                }
            }
        } ?: return -1L
        return total
    }

    /**
     * Both bounds are inclusive: 2000 and 60000 pass, while 1999 and 60001 fail.
     */
    private fun validateAudioDuration(durationMillis: Long): String? {
        if (durationMillis < MIN_DURATION_MILLIS) {
            return "音频时长太短，至少需要2秒"
        }
        if (durationMillis > MAX_DURATION_MILLIS) {
            return "音频时长不能超过60秒"
        }
        return null
    }

    /**
     * Any failure, including a missing or non-numeric duration, becomes an IllegalStateException
     * with one fixed message. The retriever is released in every case.
     */
    private fun readDurationMillis(uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(appContext, uri)
            retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
                ?: error("无法读取音频文件，请检查文件格式")
        } catch (error: Throwable) {
            throw IllegalStateException("无法读取音频文件，请检查文件格式")
        } finally {
            retriever.release()
        }
    }

    /**
     * Used only when the content resolver gives no type, keyed on the same lowercase extension.
     */
    private fun mimeTypeForExtension(fileName: String): String {
        return when (fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            "m4a" -> "audio/mp4"
            else -> "application/octet-stream"
        }
    }

    /**
     * Every level other than NonVip may upload and create.
     */
    private fun canCreateRole(vipLevel: VipLevel): Boolean {
        return vipLevel != VipLevel.NonVip
    }

    private companion object {
        val SUPPORTED_EXTENSIONS = setOf("mp3", "wav", "m4a")

        const val MIN_DURATION_MILLIS = 2_000L

        const val MAX_DURATION_MILLIS = 60_000L

        /**
         * 50 MiB, which is 52,428,800 bytes. The limit is compared with a strict greater-than, so
         * a file of exactly this size passes.
         */
        const val MAX_FILE_SIZE_BYTES = 50L * 1024L * 1024L
    }
}
