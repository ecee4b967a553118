package cn.dormedex.noiz.data.role

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import cn.dormedex.noiz.data.aivoice.AiVoiceHistoryAudioRepository
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * AI降噪：上传音频得到任务 id，轮询任务结果；结果音频的缓存下载与保存到下载目录沿用历史音频仓库。
 */
class AiDenoiseUploadRepository(
    private val appContext: Context,
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore,
) {
    private val audioRepository = AiVoiceHistoryAudioRepository(appContext, sessionStore)

    suspend fun uploadFile(fileName: String, mimeType: String, sourceUri: Uri, sourceSizeBytes: Long): String {
        val data = apiClient.postMultipartFileData(
            path = "/denoise/upload",
            fileFieldName = "file",
            fileName = fileName,
            mimeType = mimeType,
            fileUri = sourceUri,
            contentResolver = appContext.contentResolver,
            contentLength = sourceSizeBytes,
            token = sessionStore.currentSession().token,
            installId = sessionStore.getOrCreateInstallId(),
        )
        return (data as? JSONObject)?.optString("taskId").orEmpty()
            .ifBlank { throw IllegalStateException("上传失败：未获取到任务编号") }
    }

    suspend fun pollResult(taskId: String): AiDenoiseUploadResult {
        val data = apiClient.get(
            "/denoise/result",
            mapOf("taskId" to taskId),
            sessionStore.currentSession().token,
            sessionStore.getOrCreateInstallId(),
        )
        return AiDenoiseUploadResult(
            status = data.optString("status"),
            fileName = data.optString("fileName"),
            filePath = data.optString("filePath"),
            message = data.optString("message"),
        )
    }

    /** Null when the result cannot be fetched or read; never throws. */
    suspend fun readRemoteDurationSeconds(filePath: String): Int? = runCatching {
        val file = getOrDownloadResultFile(filePath)
        withContext(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()?.let { millis -> ((millis + 999) / 1000).toInt() }
            } finally {
                retriever.release()
            }
        }
    }.getOrNull()

    suspend fun getOrDownloadResultFile(fileUrl: String, onProgress: ((Int) -> Unit)? = null): File =
        audioRepository.getOrDownloadAudioFile(fileUrl, onProgress)

    /** Saves under Download/DormedexDownloads as "AI降噪_<original name>" and returns that name. */
    suspend fun saveResultToDownloads(source: File, originalFileName: String): String =
        audioRepository.saveToDownloads(
            voicePath = "AI降噪_${originalFileName.ifBlank { source.name }}",
            voiceId = "",
            sourceFile = source,
        ).fileName
}
