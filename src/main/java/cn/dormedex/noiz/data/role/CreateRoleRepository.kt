/*
 * Wraps two authenticated requests to the server for voice roles. uploadVoiceSample sends a file
 * as multipart data and returns the key found in the reply. createRole posts a JSON body with a
 * name, description and voicePath. Before each request, both methods read the session token and
 * the install id from sessionStore.
 */
package cn.dormedex.noiz.data.role

import android.content.ContentResolver
import android.net.Uri
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import org.json.JSONException
import org.json.JSONObject

class CreateRoleRepository(
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore
) {
    suspend fun uploadVoiceSample(
        fileName: String,
        mimeType: String,
        fileUri: Uri,
        contentResolver: ContentResolver,
        contentLength: Long
    ): String {
        // The session is read again on each call, so the current token is used.
        val session = sessionStore.currentSession()
        val result = apiClient.postMultipartFileData(
            path = "/file/upload",
            fileFieldName = "file",
            fileName = fileName,
            mimeType = mimeType,
            fileUri = fileUri,
            contentResolver = contentResolver,
            contentLength = contentLength,
            token = session.token,
            installId = sessionStore.getOrCreateInstallId()
        )
        // The reply may be a bare string or a JSON object, and both forms are handled below.
        return extractUploadedKey(result)
    }

    @Throws(JSONException::class)
    suspend fun createRole(
        name: String,
        describe: String,
        voicePath: String
    ) {
        val session = sessionStore.currentSession()
        // The reply from post is discarded, so this method gives the caller nothing back.
        apiClient.post(
            path = "/voice/role/create",
            body = JSONObject()
                .put("name", name)
                .put("describe", describe)
                .put("voicePath", voicePath),
            token = session.token,
            installId = sessionStore.getOrCreateInstallId()
        )
    }

    // The key may sit at the top level, under "file" or under "data".
    private fun extractUploadedKey(value: Any?): String {
        // A blank value counts as missing. For example, {"key":"","data":{"key":"a"}} yields "a".
        val key = when (value) {
            is String -> value
            is JSONObject -> value.optString("key")
                .ifBlank { value.optJSONObject("file")?.optString("key").orEmpty() }
                .ifBlank { value.optJSONObject("data")?.optString("key").orEmpty() }
            else -> ""
        }
        // Any other reply type, or all three keys being blank, throws instead of returning an
        // empty key.
        return key.ifBlank { throw IllegalStateException("上传失败：未获取到文件地址") }
    }
}
