package cn.dormedex.noiz.data.auth

import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    @get:Rule val standIn = StandIn()

    /**
     * Waits for the initial session check to settle, so its result cannot overwrite state the test
     * sets afterwards.
     */
    private fun loggedOutViewModel() = AuthViewModel(standIn.app).also { vm -> waitFor { vm.authUiState is AuthUiState.LoggedOut } }

    private fun logIn(vm: AuthViewModel, phone: String) {
        vm.sendCaptcha(phone)
        waitFor { vm.loginUiState.successMessage == "验证码已发送" }
        val code = standIn.server.log.last { phone in it }.takeLast(6)
        vm.login(phone, code)
        waitFor { vm.authUiState is AuthUiState.LoggedIn }
    }

    @Test
    fun phoneChecksShowTheirMessageAndSendNothing() {
        val vm = loggedOutViewModel()
        vm.sendCaptcha("")
        assertEquals("请输入手机号", vm.loginUiState.errorMessage)
        vm.sendCaptcha("12345")
        assertEquals("手机号格式不正确", vm.loginUiState.errorMessage)
        assertTrue(standIn.server.installIds.isEmpty())
    }

    @Test
    fun captchaThenLoginStoresTheToken() {
        val vm = loggedOutViewModel()
        logIn(vm, "13912345678")
        assertEquals("13912345678", (vm.authUiState as AuthUiState.LoggedIn).session.phone)
        val stored = runBlocking { UserSessionStore(standIn.app).currentSession() }
        // The locally stored token maps to the same phone at the server.
        assertEquals("13912345678", standIn.server.tokens[stored.token])
    }

    @Test
    fun aNewViewModelRestoresTheStoredSession() {
        standIn.loggedIn("13700000000").wordCount = 42
        val vm = AuthViewModel(standIn.app)
        // wordCount comes only from the server, so waiting for 42 proves the ViewModel fetched
        // user info and did not only read the token.
        waitFor { (vm.authUiState as? AuthUiState.LoggedIn)?.session?.wordCount == 42L }
        assertEquals("13700000000", (vm.authUiState as AuthUiState.LoggedIn).session.phone)
    }

    @Test
    fun logoutEndsTheTokenAtTheServer() {
        val vm = loggedOutViewModel()
        logIn(vm, "13912345678")
        vm.logout()
        waitFor { vm.authUiState is AuthUiState.LoggedOut }
        assertTrue(standIn.server.tokens.isEmpty())
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        val vm = loggedOutViewModel()
        vm.sendCaptcha("13912345678")
        waitFor { vm.loginUiState.isCaptchaSent }
        // Picks whichever of two codes differs from the one the server sent.
        val wrong = if (standIn.server.captchas["13912345678"] == "000000") "111111" else "000000"
        vm.login("13912345678", wrong)
        waitFor { vm.loginUiState.errorMessage != null }
        assertEquals("验证码错误", vm.loginUiState.errorMessage)
    }

    @Test
    fun anEndedTokenLogsOut() {
        standIn.loggedIn()
        // Clearing the server's tokens ends the stored one, so restoring it must end in LoggedOut
        // with the expiry message.
        standIn.server.tokens.clear()
        val vm = AuthViewModel(standIn.app)
        waitFor { vm.authUiState is AuthUiState.LoggedOut }
        assertEquals("登录过期，请重新登录", (vm.authUiState as AuthUiState.LoggedOut).message)
    }
}
