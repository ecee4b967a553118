/*
 * Fetches the shared list of voice roles and submits voice-creation requests to the backend. Both
 * calls are authenticated with the current session token and the install id. Role responses are
 * turned into UI models marked as examples, whether they arrive as a bare array or as an object
 * wrapping one. Creation returns the server's voice id, or null when none comes back.
 */
package cn.dormedex.noiz.data.aivoice

import android.util.Log
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

class AiVoiceRepository(
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore,
) {
    suspend fun fetchCommonRoles(): List<AiVoiceRoleUi> {
        val session = sessionStore.currentSession()
        val response = apiClient.getData(
            path = "/role/common/all",
            token = session.token,
            installId = sessionStore.getOrCreateInstallId(),
        )
        return response.toRoleList(isExample = true)
    }

    suspend fun createVoice(request: AiVoiceCreateRequest): String? {
        val session = sessionStore.currentSession()
        val requestBody = JSONObject()
            .put("content", request.content)
            .put("roleId", request.roleId)
            .put("style", request.style)
            .put("genre", request.genre)
            .put("ext", request.ext)
            .put("emotionPath", request.emotionPath)
            .apply {
                // Speed is rounded to one decimal place: 1.26 becomes 12.6, rounds to 13, and is
                // sent as 1.3. The field is left out of the body entirely when speed is null.
                request.speed?.let { put("speed", ((it * 10).roundToInt() / 10.0)) }
            }
        // The full request body, including the user's content text, is written to the debug log.
        Log.d(
            "AiVoiceCreate",
            "requestBody=$requestBody",
        )
        val response = apiClient.post(
            path = "/voice/create",
            body = requestBody,
            token = session.token,
            installId = sessionStore.getOrCreateInstallId(),
        )
        // A voiceId that is missing or blank gives null rather than an empty string.
        return response.optString("voiceId").takeIf { it.isNotBlank() }
    }

    private fun Any?.toRoleList(isExample: Boolean): List<AiVoiceRoleUi> {
        // For an object, the array is looked up under list, then data, then records. Any other
        // input, or an object with none of these keys, gives an empty array and so an empty list
        // rather than an error.
        val array = when (this) {
            is JSONArray -> this
            is JSONObject -> optJSONArray("list")
                ?: optJSONArray("data")
                ?: optJSONArray("records")
                ?: JSONArray()

            else -> JSONArray()
        }
        return buildList {
            for (index in 0 until array.length()) {
                // Array elements that are not JSON objects are skipped without notice.
                array.optJSONObject(index)?.let { add(it.toRoleUi(isExample = isExample)) }
            }
        }
    }

    /**
     * optString turns missing fields into empty strings, so a role with absent values still
     * builds, with empty strings in those fields.
     */
    private fun JSONObject.toRoleUi(isExample: Boolean): AiVoiceRoleUi {
        return AiVoiceRoleUi(
            roleId = optString("roleId"),
            name = optString("name"),
            describe = optString("describe"),
            headPath = optString("headPath"),
            voicePath = optString("voicePath"),
            isExample = isExample,
        )
    }
}
