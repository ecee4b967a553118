/*
 * Fetches pages of common roles from the network and keeps one page per search keyword as JSON in
 * a Preferences DataStore. The network response and the cached text both go through the same JSON
 * parser. The writer emits the field names that parser reads, so a saved page reads back the same
 * way. Callers decide when to save; fetching does not write to the cache.
 */
package cn.dormedex.noiz.data.discover

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.discover.DiscoverSoundPage
import cn.dormedex.noiz.model.discover.DiscoverSoundUi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

class DiscoverRepository(
    private val context: Context,
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore
) {
    /**
     * Sends the current session token and the install id with the request; a null keyword goes
     * into the query map unchanged.
     */
    suspend fun fetchCommonRoles(page: Int, pageSize: Int, keyword: String?): DiscoverSoundPage {
        val session = sessionStore.currentSession()
        val response = apiClient.get(
            "/role/common/list",
            mapOf(
                "page" to page.toString(),
                "pageSize" to pageSize.toString(),
                "keyword" to keyword
            ),
            session.token,
            sessionStore.getOrCreateInstallId()
        )
        return response.toDiscoverSoundPage()
    }

    /**
     * Returns null when no entry exists for the keyword or when the stored text fails to parse,
     * since runCatching turns the JSON error into null.
     */
    suspend fun loadCachedCommonRoles(keyword: String): DiscoverSoundPage? {
        val key = cacheKey(keyword)
        val raw = context.discoverCacheDataStore.data
            .map { preferences -> preferences[key] }
            .first()
            ?: return null
        return runCatching { JSONObject(raw).toDiscoverSoundPage() }.getOrNull()
    }

    /**
     * Replaces any page stored earlier under the same key.
     */
    suspend fun saveCachedCommonRoles(keyword: String, page: DiscoverSoundPage) {
        val key = cacheKey(keyword)
        context.discoverCacheDataStore.edit { preferences ->
            preferences[key] = page.toJson().toString()
        }
    }

    /**
     * Keys on the hash of the trimmed keyword, so " rain" and "rain" share one entry, and two
     * different keywords with equal hashes overwrite each other.
     */
    private fun cacheKey(keyword: String) =
        stringPreferencesKey("common_role_${keyword.trim().hashCode()}")

    /**
     * Skips list entries that are missing or not objects; absent fields become empty strings or 0.
     * Example: 3 items and no paging fields give total 3, page 1, pageSize 3; an empty list gives
     * pageSize 1.
     */
    private fun JSONObject.toDiscoverSoundPage(): DiscoverSoundPage {
        val array = optJSONArray("list") ?: JSONArray()
        val items = buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                add(
                    DiscoverSoundUi(
                        roleId = item.optString("roleId"),
                        name = item.optString("name"),
                        describe = item.optString("describe"),
                        headPath = item.optString("headPath"),
                        voicePath = item.optString("voicePath"),
                        createdUser = item.optString("createdUser"),
                        createdNum = item.optInt("createdNum")
                    )
                )
            }
        }
        return DiscoverSoundPage(
            items = items,
            total = optInt("total", items.size),
            page = optInt("page", 1),
            pageSize = optInt("pageSize", items.size.coerceAtLeast(1))
        )
    }

    /**
     * Uses the same keys and nesting that toDiscoverSoundPage reads, so a saved page parses back
     * to equal values.
     */
    private fun DiscoverSoundPage.toJson(): JSONObject {
        val array = JSONArray()
        items.forEach { item ->
            array.put(
                JSONObject()
                    .put("roleId", item.roleId)
                    .put("name", item.name)
                    .put("describe", item.describe)
                    .put("headPath", item.headPath)
                    .put("voicePath", item.voicePath)
                    .put("createdUser", item.createdUser)
                    .put("createdNum", item.createdNum)
            )
        }
        return JSONObject()
            .put("total", total)
            .put("page", page)
            .put("pageSize", pageSize)
            .put("list", array)
    }
}

/**
 * The delegate gives one shared store under this file name, which holds every keyword key made by
 * cacheKey.
 */
internal val Context.discoverCacheDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "discover_common_role_cache"
)
