/*
 * Fetches, deletes and converts AI voice history records over the API client, with each call first
 * reading the current session token and the install id from the session store. Server JSON is
 * turned into AiVoiceHistoryRecordUi by one mapper, which fills in defaults, maps numeric status
 * codes and reformats the creation time. The list endpoint may return a bare array or an object
 * that wraps one. The companion object holds the shared date formatters.
 */
package cn.dormedex.noiz.data.aivoice

import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordStatus
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AiVoiceHistoryRepository(
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore
) {
    suspend fun fetchHistory(): List<AiVoiceHistoryRecordUi> {
        val session = sessionStore.currentSession()
        val payload = apiClient.getData(
            path = "/voice/list",
            token = session.token,
            installId = sessionStore.getOrCreateInstallId()
        )
        return toHistoryList(payload)
    }

    /**
     * A payload that is not a JSON object, such as null or an array, yields null instead of a
     * record.
     */
    suspend fun fetchVoiceResult(voiceId: String): AiVoiceHistoryRecordUi? {
        val session = sessionStore.currentSession()
        val payload = apiClient.getData(
            path = "/voice/try/result",
            query = mapOf("voiceId" to voiceId),
            token = session.token,
            installId = sessionStore.getOrCreateInstallId()
        )
        return (payload as? JSONObject)?.let { source -> toHistoryRecord(source) }
    }

    @Throws(JSONException::class)
    suspend fun deleteHistory(voiceId: String) {
        val session = sessionStore.currentSession()
        // The body carries only voiceId, and the response is not read.
        apiClient.post(
            path = "/voice/del",
            body = JSONObject().put("voiceId", voiceId),
            token = session.token,
            installId = sessionStore.getOrCreateInstallId()
        )
    }

    /**
     * The array is the payload itself, or the first of "list", "data" or "records" found on an
     * object. Any other payload, including null, gives an empty list.
     */
    private fun toHistoryList(source: Any?): List<AiVoiceHistoryRecordUi> {
        val array = when (source) {
            is JSONArray -> source
            is JSONObject -> source.optJSONArray("list")
                ?: source.optJSONArray("data")
                ?: source.optJSONArray("records")
                ?: JSONArray()

            else -> JSONArray()
        }
        val list = mutableListOf<AiVoiceHistoryRecordUi>()
        for (index in 0 until array.length()) {
            // Entries that are not objects are skipped, so the rest of the list still loads.
            val item = array.optJSONObject(index) ?: continue
            list += toHistoryRecord(item)
        }
        return list
    }

    /**
     * Missing strings become empty, missing numbers become 0, and a missing speed becomes 1.0. A
     * blank roleName shows the fixed placeholder.
     */
    private fun toHistoryRecord(json: JSONObject): AiVoiceHistoryRecordUi {
        return AiVoiceHistoryRecordUi(
            voiceId = json.optString("voiceId"),
            roleName = json.optString("roleName").ifBlank { "未知角色" },
            createdAt = formatCreatedAt(json.optString("createdAt")),
            durationSeconds = json.optInt("duration", 0),
            content = json.optString("content"),
            status = toRecordStatus(json.optInt("status", 0)),
            voicePath = json.optString("voicePath"),
            style = json.optString("style"),
            genre = json.optInt("genre", 0),
            ext = json.optString("ext"),
            roleId = json.optString("roleId"),
            speed = json.optDouble("speed", 1.0).toFloat()
        )
    }

    /**
     * Only codes 1 to 3 have their own status. A missing status defaults to 0, and 0 or any other
     * code maps to Unknown.
     */
    private fun toRecordStatus(value: Int): AiVoiceHistoryRecordStatus {
        return when (value) {
            1 -> AiVoiceHistoryRecordStatus.Generating
            2 -> AiVoiceHistoryRecordStatus.Success
            3 -> AiVoiceHistoryRecordStatus.Failed
            else -> AiVoiceHistoryRecordStatus.Unknown
        }
    }

    private fun formatCreatedAt(raw: String): String {
        if (raw.isBlank()) return "-"
        // Patterns are tried in list order, and the first that parses wins. An offset timestamp is
        // shifted into the device zone when it is printed.
        INPUT_DATE_FORMATS.forEach { formatter ->
            val parsed = runCatching { formatter.parse(raw) }.getOrNull()
            if (parsed != null) return OUTPUT_DATE_FORMAT.format(parsed)
        }
        // No known format matched: keep the raw value cut to minutes
        return raw.take(16).replace('T', ' ')
    }

    private companion object {
        private val OUTPUT_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        /**
         * The millisecond pattern comes first because the plain seconds pattern fails at the dot.
         * The default zone matters only for the last pattern, which has no offset.
         */
        private val INPUT_DATE_FORMATS = listOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        ).onEach { formatter ->
            formatter.timeZone = TimeZone.getDefault()
        }
    }
}
