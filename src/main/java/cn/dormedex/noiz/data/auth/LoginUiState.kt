/*
 * Immutable login form state whose isBusy is true while either a captcha send or a login is in
 * progress.
 */
package cn.dormedex.noiz.data.auth

data class LoginUiState(
    val isSendingCaptcha: Boolean = false,
    val isLoggingIn: Boolean = false,
    val isCaptchaSent: Boolean = false,
    val countdownSeconds: Int = 0,
    val errorMessage: String? = null,
    val successMessage: String? = null
) {
    val isBusy: Boolean
        get() = isSendingCaptcha || isLoggingIn
}
