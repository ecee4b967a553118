/*
 * Holds one of three auth states: session check pending, logged in with optional sync warning, or
 * logged out.
 */
package cn.dormedex.noiz.data.auth

import cn.dormedex.noiz.model.auth.UserSession

sealed interface AuthUiState {
    data object CheckingSession : AuthUiState

    data class LoggedIn(
        val session: UserSession,
        val syncWarning: String? = null
    ) : AuthUiState

    data class LoggedOut(
        val message: String? = null
    ) : AuthUiState
}
