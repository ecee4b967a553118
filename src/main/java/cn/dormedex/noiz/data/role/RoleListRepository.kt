/*
 * Fetches and deletes voice roles through the API client, sending the current session token and
 * install id with every request. fetchRoles switches to the IO dispatcher, passes an optional name
 * filter, and turns the returned data into role items through toRoleList and toRoleUi. The parser
 * accepts either a bare array or an object that holds the array under one of three keys.
 */
package cn.dormedex.noiz.data.role

import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.role.RoleListRoleUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class RoleListRepository(
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore,
) {
    suspend fun fetchRoles(name: String): List<RoleListRoleUi> = withContext(Dispatchers.IO) {
        val session = sessionStore.currentSession()
        val query = buildMap {
            // A blank name adds no key, so the request goes out unfiltered; otherwise the trimmed
            // text is sent.
            name.trim().takeIf { it.isNotBlank() }?.let { put("name", it) }
        }
        val data = apiClient.getData(
            path = "/voice/role/list",
            query = query,
            token = session.token,
            installId = sessionStore.getOrCreateInstallId(),
        )
        toRoleList(data)
    }

    suspend fun deleteRole(roleId: String) {
        val session = sessionStore.currentSession()
        val body = JSONObject().put("roleId", roleId)
        apiClient.post(
            path = "/voice/role/del",
            body = body,
            token = session.token,
            installId = sessionStore.getOrCreateInstallId(),
        )
    }

    private fun toRoleList(source: Any?): List<RoleListRoleUi> {
        // Any other shape, null included, yields an empty list instead of an error.
        val items = when (source) {
            is JSONArray -> source
            is JSONObject -> source.optJSONArray("list")
                ?: source.optJSONArray("data")
                ?: source.optJSONArray("records")
                ?: JSONArray()
            else -> JSONArray()
        }
        return buildList {
            for (index in 0 until items.length()) {
                // Non-object entries are skipped, so the result may be shorter than the array.
                items.optJSONObject(index)?.let { item -> add(toRoleUi(item)) }
            }
        }
    }

    private fun toRoleUi(source: JSONObject): RoleListRoleUi {
        return RoleListRoleUi(
            roleId = source.optString("roleId"),
            name = source.optString("name"),
            describe = source.optString("describe"),
            headPath = source.optString("headPath"),
            voicePath = source.optString("voicePath"),
            createdAt = source.displayCreatedAt(),
        )
    }

    // Tries each known timestamp key in turn, then shortens the value to at most 16 characters.
    private fun JSONObject.displayCreatedAt(): String {
        val value = optString("createdAt").ifBlank {
            optString("created_at").ifBlank { optString("createTime") }
        }.trim()
        return when {
            // Both branches swap 'T' for a space; only longer values are cut, so a 20-character
            // stamp keeps its first 16 characters.
            value.length <= 16 -> value.replace('T', ' ')
            else -> value.replace('T', ' ').take(16)
        }
    }
}
