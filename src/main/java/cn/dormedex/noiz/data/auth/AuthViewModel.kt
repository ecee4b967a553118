/*
 * Drives phone-and-captcha login and session state for Compose screens through two observable
 * state properties. When it is created, it reads the stored session and shows it as logged in
 * right away, then refreshes user info in the background. sendCaptcha checks the phone number,
 * asks the repository to send a code, and starts a 60-second countdown. login only proceeds after
 * a captcha has been sent. An AuthExpiredException from any call clears the stored session.
 */
package cn.dormedex.noiz.data.auth

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.network.AuthExpiredException
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.auth.UserSession
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 登录与会话域状态协调器，负责把认证结果映射为 UI 可消费的状态，避免页面层直接接触仓库和网络异常细节。
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The session store gets the application context, not a screen context, so it lives as long as
     * this ViewModel.
     */
    private val repository: AuthRepository =
        AuthRepository(
            apiClient = NoizApiClient(),
            sessionStore = UserSessionStore(application.applicationContext),
        )

    /**
     * Holds the running countdown so a resend or a successful login can cancel it. It stays null
     * until the first captcha is sent.
     */
    private var countdownJob: Job? = null

    /**
     * Stays CheckingSession until the coroutine in checkExistingSession sets it to LoggedIn or
     * LoggedOut.
     */
    var authUiState: AuthUiState by mutableStateOf(AuthUiState.CheckingSession)
        private set
    var loginUiState: LoginUiState by mutableStateOf(LoginUiState())
        private set

    init {
        // Runs during construction, so the session check starts before any screen reads the state.
        checkExistingSession()
    }

    fun sendCaptcha(phone: String) {
        // Validation runs before any coroutine starts, so a bad number only sets an error and
        // never shows the sending flag.
        val phoneError = validatePhone(phone)
        if (phoneError != null) {
            loginUiState = loginUiState.copy(errorMessage = phoneError, successMessage = null)
            return
        }

        viewModelScope.launch {
            loginUiState = loginUiState.copy(
                isSendingCaptcha = true,
                errorMessage = null,
                successMessage = null,
            )

            runCatching {
                repository.sendCaptcha(phone)
            }.onSuccess {
                loginUiState = loginUiState.copy(
                    isSendingCaptcha = false,
                    isCaptchaSent = true,
                    successMessage = "验证码已发送",
                    errorMessage = null,
                )
                // The countdown starts only after the repository call succeeds, so a failed send
                // leaves any earlier countdown as it was.
                startCountdown()
            }.onFailure { error ->
                loginUiState = loginUiState.copy(
                    isSendingCaptcha = false,
                    errorMessage = error.userFacingMessage(fallback = "验证码发送失败"),
                    successMessage = null,
                )
            }
        }
    }

    fun login(phone: String, verificationCode: String) {
        val phoneError = validatePhone(phone)
        if (phoneError != null) {
            loginUiState = loginUiState.copy(errorMessage = phoneError, successMessage = null)
            return
        }

        // isCaptchaSent is set only by a successful send and reset only by a fresh LoginUiState,
        // so it survives failed login attempts.
        if (!loginUiState.isCaptchaSent) {
            loginUiState = loginUiState.copy(errorMessage = "请先发送验证码", successMessage = null)
            return
        }

        // Only the length is checked, so any six characters are passed on to the repository.
        if (verificationCode.length != 6) {
            loginUiState = loginUiState.copy(errorMessage = "请输入6位验证码", successMessage = null)
            return
        }

        viewModelScope.launch {
            loginUiState = loginUiState.copy(
                isLoggingIn = true,
                errorMessage = null,
                successMessage = null,
            )

            runCatching {
                repository.login(phone = phone, verifyCode = verificationCode)
            }.onSuccess { session ->
                countdownJob?.cancel()
                // A fresh default state clears isCaptchaSent and the countdown value along with
                // the form messages.
                loginUiState = LoginUiState()
                authUiState = AuthUiState.LoggedIn(session = session)
            }.onFailure { error ->
                if (error is AuthExpiredException) {
                    repository.clearSession()
                }

                loginUiState = loginUiState.copy(
                    isLoggingIn = false,
                    errorMessage = error.userFacingMessage(fallback = "登录失败"),
                    successMessage = null,
                )
            }
        }
    }

    fun refreshUserInfoForMine() {
        // Does nothing unless the user is logged in. The session is captured when the call is made
        // and used as the fallback if the refresh fails.
        val loggedInState = authUiState as? AuthUiState.LoggedIn ?: return
        viewModelScope.launch {
            refreshUserInfo(
                allowCachedOnFailure = true,
                currentSession = loggedInState.session,
            )
        }
    }

    fun logout() {
        viewModelScope.launch {
            repository.logout()
            // The UI switches to LoggedOut only after repository.logout returns.
            authUiState = AuthUiState.LoggedOut()
            loginUiState = LoginUiState()
        }
    }

    private fun checkExistingSession() {
        viewModelScope.launch {
            val currentSession = repository.currentSession()
            if (!currentSession.isLoggedIn) {
                authUiState = AuthUiState.LoggedOut()
                return@launch
            }

            // The cached session is shown before the network refresh, so the screen does not wait
            // on the request.
            authUiState = AuthUiState.LoggedIn(session = currentSession)
            refreshUserInfo(allowCachedOnFailure = true, currentSession = currentSession)
        }
    }

    private suspend fun refreshUserInfo(
        allowCachedOnFailure: Boolean,
        currentSession: UserSession,
    ) {
        runCatching {
            repository.refreshUserInfo(token = currentSession.token)
        }.onSuccess { refreshedSession ->
            authUiState = AuthUiState.LoggedIn(session = refreshedSession)
        }.onFailure { error ->
            if (error is AuthExpiredException) {
                repository.clearSession()
                authUiState = AuthUiState.LoggedOut(message = "登录过期，请重新登录")
                // Because runCatching's callbacks are inline, this return leaves refreshUserInfo
                // itself and skips the fallback assignment below.
                return
            }

            // Keep the cached session visible and only flag the failed sync when allowed.
            authUiState = if (allowCachedOnFailure) {
                AuthUiState.LoggedIn(currentSession, "用户信息同步失败")
            } else {
                AuthUiState.LoggedOut(
                    message = error.userFacingMessage(fallback = "用户信息同步失败"),
                )
            }
        }
    }

    private fun startCountdown() {
        // Only one countdown may run. A resend cancels the old loop so two loops never write
        // countdownSeconds at once.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Shows 60, 59 and so on down to 1, one second apart, then sets 0 after about sixty
            // seconds.
            for (second in 60 downTo 1) {
                loginUiState = loginUiState.copy(countdownSeconds = second)
                delay(1_000)
            }
            loginUiState = loginUiState.copy(countdownSeconds = 0)
        }
    }

    private fun validatePhone(phone: String): String? {
        if (phone.isBlank()) {
            return "请输入手机号"
        }

        // Accepts eleven digits that start with 1 and have 3 to 9 as the second digit. For
        // example, 13812345678 passes, while 12812345678 fails on its second digit.
        val isValid = Regex("^1[3456789]\\d{9}$").matches(phone)
        return if (isValid) null else "手机号格式不正确"
    }

    /**
     * Any IOException gets the fixed network message. Other errors show their own message, or the
     * fallback when that message is null or blank.
     */
    private fun Throwable.userFacingMessage(fallback: String): String {
        return when (this) {
            is IOException -> "网络异常，请稍后重试"
            else -> message?.takeIf { it.isNotBlank() } ?: fallback
        }
    }
}
