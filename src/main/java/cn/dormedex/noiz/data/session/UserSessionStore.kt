/*
 * Persists the signed-in user's session fields and a per-install identifier in a Preferences
 * DataStore named "user_session". Reads go through sessionFlow, which maps the stored preferences
 * to a UserSession and fills absent keys with defaults. Writes run inside edit blocks, each
 * applied atomically. The install id is created lazily and survives clearUserSession, which
 * removes every other key.
 */
package cn.dormedex.noiz.data.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import cn.dormedex.noiz.model.auth.UserSession
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate yields one DataStore per process for this file name, so every
 * UserSessionStore instance shares it.
 */
private val Context.userSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_session")

class UserSessionStore(
    private val context: Context
) {
    // Emits again on every change. Missing keys read as -1 for expiry times, 0 for counts and
    // flags, and empty strings otherwise, so a fresh store yields an all-default session with a
    // blank token.
    val sessionFlow: Flow<UserSession> = context.userSessionDataStore.data.map { preferences ->
        UserSession(
            token = preferences[Keys.token].orEmpty(),
            phone = preferences[Keys.phone].orEmpty(),
            vipExpire = preferences[Keys.vipExpire] ?: -1L,
            svipExpire = preferences[Keys.svipExpire] ?: -1L,
            enterpriseExpire = preferences[Keys.enterpriseExpire] ?: -1L,
            tryNum = preferences[Keys.tryNum] ?: 0,
            isMonthly = (preferences[Keys.isMonthly] ?: 0) == 1,
            wordCount = preferences[Keys.wordCount] ?: 0L,
            apiOpen = preferences[Keys.apiOpen] ?: 0,
            apiSign = preferences[Keys.apiSign].orEmpty(),
            promotionCode = preferences[Keys.promotionCode].orEmpty(),
            promotionLink = preferences[Keys.promotionLink].orEmpty(),
            lastUserInfoRefreshAtMillis = preferences[Keys.lastUserInfoRefreshAtMillis] ?: 0L
        )
    }

    // Takes a single snapshot of the stored values and then stops collecting.
    suspend fun currentSession(): UserSession = sessionFlow.first()

    suspend fun getOrCreateInstallId(): String {
        val existing = context.userSessionDataStore.data.first()[Keys.installId]
        // Blank stored values count as missing, so a blank id is replaced by a new one.
        if (!existing.isNullOrBlank()) {
            return existing
        }
        val generated = UUID.randomUUID().toString()
        context.userSessionDataStore.edit { preferences ->
            preferences[Keys.installId] = generated
        }
        return generated
    }

    // Only the token changes; every other stored field keeps its value.
    suspend fun saveToken(token: String) {
        context.userSessionDataStore.edit { preferences ->
            preferences[Keys.token] = token
        }
    }

    // Overwrites every session key, token included, in one atomic edit, and leaves the install id
    // untouched.
    suspend fun saveUserInfo(session: UserSession) {
        context.userSessionDataStore.edit { preferences ->
            preferences[Keys.token] = session.token
            preferences[Keys.phone] = session.phone
            preferences[Keys.vipExpire] = session.vipExpire
            preferences[Keys.svipExpire] = session.svipExpire
            preferences[Keys.enterpriseExpire] = session.enterpriseExpire
            preferences[Keys.tryNum] = session.tryNum
            // Stored as 1 or 0 because sessionFlow treats any value other than 1 as false.
            preferences[Keys.isMonthly] = if (session.isMonthly) 1 else 0
            preferences[Keys.wordCount] = session.wordCount
            preferences[Keys.apiOpen] = session.apiOpen
            preferences[Keys.apiSign] = session.apiSign
            preferences[Keys.promotionCode] = session.promotionCode
            preferences[Keys.promotionLink] = session.promotionLink
            preferences[Keys.lastUserInfoRefreshAtMillis] = session.lastUserInfoRefreshAtMillis
        }
    }

    suspend fun clearUserSession() {
        // The install id survives logout
        val installId = getOrCreateInstallId()
        context.userSessionDataStore.edit { preferences ->
            preferences.clear()
            preferences[Keys.installId] = installId
        }
    }

    // These strings are the on-disk key names; renaming one leaves values saved under the old name
    // unread.
    private object Keys {
        val token = stringPreferencesKey("token")
        val phone = stringPreferencesKey("phone")
        val vipExpire = longPreferencesKey("vip_expire")
        val svipExpire = longPreferencesKey("svip_expire")
        val enterpriseExpire = longPreferencesKey("enterprise_expire")
        val tryNum = intPreferencesKey("try_num")
        val isMonthly = intPreferencesKey("is_monthly")
        val wordCount = longPreferencesKey("word_count")
        val apiOpen = intPreferencesKey("api_open")
        val apiSign = stringPreferencesKey("api_sign")
        val promotionCode = stringPreferencesKey("promotion_code")
        val promotionLink = stringPreferencesKey("promotion_link")
        val lastUserInfoRefreshAtMillis = longPreferencesKey("last_user_info_refresh_at_millis")
        val installId = stringPreferencesKey("install_id")
    }
}
