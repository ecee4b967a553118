/*
 * Tests the login page wired to an AuthViewModel, with captchas sent to and checked by the StandIn
 * stub server. show() composes LoginPage with the view model's login state and its sendCaptcha and
 * login handlers. type() fills text fields by position: 0 is the phone number and 1 the captcha.
 * The tests cover the countdown after a captcha is sent and a full login, phone validation before
 * any request, and a login tapped before a captcha was sent.
 */
package cn.dormedex.noiz.ui.page.login

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.waitFor
import cn.dormedex.noiz.data.auth.AuthUiState
import cn.dormedex.noiz.data.auth.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginPageTest {
    /**
     * Order 0 makes StandIn the outer rule, ready before the activity starts.
     */
    @get:Rule(order = 0) val standIn = StandIn()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The same view model instance is returned, so tests read loginUiState and authUiState from
     * what the page drives.
     */
    private fun show() = AuthViewModel(standIn.app).also { vm ->
        compose.setContent { LoginPage(loginUiState = vm.loginUiState, onSendCaptchaClick = vm::sendCaptcha, onLoginClick = vm::login) }
    }

    /**
     * Indexes every node with a text-input action, so the on-screen order of the fields decides
     * which is 0 and which is 1.
     */
    private fun type(field: Int, text: String) = compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)

    @Test
    fun captchaCountsDownThenLogsIn() {
        val vm = show()
        type(0, "13912345678")
        compose.onNodeWithText("获取验证码").performClick()
        // successMessage is set once the captcha request has answered.
        waitFor { vm.loginUiState.successMessage != null }
        compose.onNodeWithText("验证码已发送").assertExists()
        compose.onNodeWithText("60秒").assertExists()
        // Moving the main looper's clock one second ticks the countdown from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithText("59秒").assertExists()
        // The captcha is the last six characters of the stub server's latest log entry for this
        // phone.
        type(1, standIn.server.log.last { "13912345678" in it }.takeLast(6))
        compose.onNodeWithText("登录/注册").performClick()
        // Login is asynchronous, so the LoggedIn state is polled before its session is read.
        waitFor { vm.authUiState is AuthUiState.LoggedIn }
        assertEquals("13912345678", (vm.authUiState as AuthUiState.LoggedIn).session.phone)
    }

    @Test
    fun anEmptyOrMalformedPhoneShowsItsMessage() {
        show()
        compose.onNodeWithText("获取验证码").performClick()
        compose.onAllNodesWithText("请输入手机号").assertCountEquals(2) // the placeholder and the message
        type(0, "12345")
        compose.onNodeWithText("获取验证码").performClick()
        // 12345 is too short for a phone number, so the format message shows instead of the empty
        // one.
        compose.onNodeWithText("手机号格式不正确").assertExists()
        // The stub server's installIds list is still empty after both rejected taps.
        assertEquals(emptyList<String>(), standIn.server.installIds)
    }

    @Test
    fun loginBeforeACaptchaAsksForOne() {
        show()
        type(0, "13912345678")
        compose.onNodeWithText("登录/注册").performClick()
        // The phone is valid but no captcha was sent, so the login tap stops at this message.
        compose.onNodeWithText("请先发送验证码").assertExists()
    }
}
