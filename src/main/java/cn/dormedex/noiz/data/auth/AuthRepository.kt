/*
 * Handles phone-based sign-in against the backend and keeps the local session store in step with
 * it. Captcha and login requests carry an empty token and the stored install id. A successful
 * login saves the token, then fetches the user profile, which is mapped into a session and
 * persisted. Logout and clearing both end by wiping the stored user session.
 */
package cn.dormedex.noiz.data.auth

import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.auth.UserSession
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

class AuthRepository(
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore,
) {
    val sessionFlow: Flow<UserSession> = sessionStore.sessionFlow

    suspend fun currentSession(): UserSession = sessionStore.currentSession()

    suspend fun sendCaptcha(phone: String) {
        val body = JSONObject().put("phone", phone)
        apiClient.post("/code/captcha", body, token = "", installId = sessionStore.getOrCreateInstallId())
    }

    suspend fun login(phone: String, verifyCode: String, inviteCode: String? = null): UserSession {
        val body = JSONObject().apply {
            put("phone", phone)
            put("verifyCode", verifyCode)
            // The invite code is sent under the "code" key only when it is non-blank, so null or
            // whitespace leaves the field out.
            if (!inviteCode.isNullOrBlank()) put("code", inviteCode)
        }
        val response = apiClient.post("/users/login", body, token = "", installId = sessionStore.getOrCreateInstallId())
        val token = response.optString("token")
        // A response with a missing or empty token fails here with IllegalArgumentException,
        // before anything is saved.
        require(token.isNotBlank()) { "登录成功但未返回 token" }
        // The token is stored before the profile request, so if that request throws, the token
        // stays saved.
        sessionStore.saveToken(token)
        return refreshUserInfo(token)
    }

    suspend fun refreshUserInfo(token: String? = null): UserSession {
        // An explicit token skips reading the store, which lets login use the token it has just
        // received.
        val authToken = token ?: currentSession().token
        // With no token, stored user data is cleared and a default session is returned without any
        // network call.
        if (authToken.isBlank()) {
            sessionStore.clearUserSession()
            return UserSession()
        }
        val json = apiClient.get("/users/info", authToken, installId = sessionStore.getOrCreateInstallId())
        // Absent expiry fields become -1 and absent counts become 0, and the refresh time is
        // stamped locally.
        val session = UserSession(
            token = authToken,
            phone = json.optString("phone"),
            vipExpire = json.optLong("vipExpire", -1L),
            svipExpire = json.optLong("svipExpire", -1L),
            enterpriseExpire = json.optLong("enterpriseExpire", -1L),
            tryNum = json.optInt("tryNum", 0),
            isMonthly = json.optBoolean("isMonthly", false),
            wordCount = json.optLong("wordCount", 0L),
            apiOpen = json.optInt("apiOpen", 0),
            apiSign = json.optString("sign"),
            promotionCode = json.optString("promotionCode"),
            promotionLink = json.optString("promotionLink"),
            lastUserInfoRefreshAtMillis = System.currentTimeMillis(),
        )
        sessionStore.saveUserInfo(session)
        return session
    }

    suspend fun logout() {
        val session = currentSession()
        // With a blank token, no server request is made.
        if (session.token.isNotBlank()) {
            // Server-side logout is best effort; the local session is cleared regardless.
            runCatching { apiClient.get("/users/logout", token = session.token, installId = sessionStore.getOrCreateInstallId()) }
        }
        sessionStore.clearUserSession()
    }

    suspend fun clearSession() {
        sessionStore.clearUserSession()
    }
}
