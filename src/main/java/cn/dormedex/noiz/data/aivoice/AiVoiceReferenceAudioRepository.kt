/*
 * Uploads a reference audio file as multipart data to the custom upload endpoint and returns the
 * storage key that the server sends back. The upload is authenticated with the current session
 * token and the install id. The response can take several shapes, so a private helper accepts
 * either a bare string or a JSON object and searches several nested places for the key, throwing
 * when none holds one.
 */
package cn.dormedex.noiz.data.aivoice

import android.content.ContentResolver
import android.net.Uri
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import org.json.JSONObject

class AiVoiceReferenceAudioRepository(
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore,
) {
    suspend fun uploadReferenceAudio(
        fileName: String,
        mimeType: String,
        fileUri: Uri,
        contentResolver: ContentResolver,
        contentLength: Long,
    ): String {
        val session = sessionStore.currentSession()
        val uploadResponse = apiClient.postMultipartFileData(
            path = "/file/uploadCustom",
            fileFieldName = "file",
            fileName = fileName,
            mimeType = mimeType,
            fileUri = fileUri,
            contentResolver = contentResolver,
            contentLength = contentLength,
            token = session.token,
            installId = sessionStore.getOrCreateInstallId(),
        )
        return extractUploadedKey(uploadResponse)
    }

    /**
     * The helper takes the first non-blank value from the top-level key, then file.key, then
     * data.key, then data.file.key. Any response that is neither a string nor an object becomes an
     * empty string.
     */
    private fun extractUploadedKey(value: Any?): String {
        return when (value) {
            is String -> value
            is JSONObject -> {
                value.optString("key")
                    .ifBlank { value.optJSONObject("file")?.optString("key").orEmpty() }
                    .ifBlank { value.optJSONObject("data")?.optString("key").orEmpty() }
                    .ifBlank { value.optJSONObject("data")?.optJSONObject("file")?.optString("key").orEmpty() }
            }

            else -> ""
        }.ifBlank {
            // A blank result from any branch ends up here, so callers never receive an empty key.
            throw IllegalStateException("上传失败：未获取到文件地址")
        }
    }
}
