/*
 * Tests the Mine tab against a logged-in or logged-out session from the StandIn stub server.
 * show() hosts the tab as the app does: it waits for AuthViewModel's session check and composes
 * MinePage from the current LoggedIn session or an empty UserSession. It also refreshes user info
 * whenever the login flag changes. Tests then change the user's record on the server and refresh
 * again, or tap through the customer-service panel, the terms sheet and the logout dialog. Login
 * taps are only recorded in loginAsked.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.data.auth.AuthUiState
import cn.dormedex.noiz.data.auth.AuthViewModel
import cn.dormedex.noiz.model.auth.UserSession
import cn.dormedex.noiz.waitFor
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MinePageTest {
    @get:Rule(order = 0) val standIn = StandIn()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Set by MinePage's login callback and read by loggedOutOffersLogin.
     */
    private var loginAsked = false

    /**
     * As MainActivity shows the Mine tab: the session of the AuthViewModel, refreshed on entering. Returns once the
     * session check's refresh and then the tab's have answered, so no late answer overwrites what a test changes.
     */
    private fun show() = AuthViewModel(standIn.app).also { vm ->
        waitFor { vm.authUiState.let { it is AuthUiState.LoggedOut || it is AuthUiState.LoggedIn && it.session.lastUserInfoRefreshAtMillis > 0 } }
        // The state after the session check, kept to tell when the tab's own refresh has replaced
        // it.
        val checked = vm.authUiState
        compose.setContent {
            // A logged-out state falls back to an empty UserSession, which the page shows as 未登录.
            val session = (vm.authUiState as? AuthUiState.LoggedIn)?.session ?: UserSession()
            // Keyed on isLoggedIn, the refresh runs on first composition and again whenever the
            // login state flips, as on logout.
            LaunchedEffect(session.isLoggedIn) { vm.refreshUserInfoForMine() }
            MinePage(session = session, onLogoutClick = vm::logout, onLoginClick = { loginAsked = true })
        }
        // !== compares identity, so a new state object from the tab's refresh counts even if its
        // values equal the old ones; when logged out there is no refresh to wait for.
        waitFor { checked is AuthUiState.LoggedOut || vm.authUiState !== checked }
    }

    /**
     * Polls for up to 10 s without asserting, as the text may appear only after a network answer.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun profileShowsPhoneVipDaysAndQuotaAfterARefresh() {
        val user = standIn.loggedIn("13800000001")
        val vm = show()
        waitForText("13800000001")
        // Edits the server-side user, which the page sees only after the next refresh: the
        // professional membership ends in 30 days and 1200 characters are used.
        user.svipExpire = standIn.expiryInDays(30)
        user.wordCount = 1200
        vm.refreshUserInfoForMine()
        waitForText("专业会员剩余：30天")
        compose.onNodeWithText("本月已消耗1200字符").assertExists()
    }

    @Test
    fun customerServiceExpandsWithItsQrCode() {
        show()
        // The QR code stays hidden until the customer-service row is tapped.
        compose.onNodeWithContentDescription("官方客服企业微信二维码").assertDoesNotExist()
        compose.onNodeWithText("我的客服").performClick()
        compose.onNodeWithContentDescription("官方客服企业微信二维码").assertExists()
    }

    @Test
    fun termsSheetOpensAndCloses() {
        show()
        compose.onNodeWithText("服务条款").performClick()
        compose.onNodeWithText("Indextts2 服务条款").assertExists()
        compose.onNodeWithText("确认不将本产品用于非法目的", substring = true).assertExists()
        compose.onNodeWithText("确认").performClick()
        // The sheet may still be animating away after 确认, so its title is polled until gone
        // instead of asserted at once.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Indextts2 服务条款")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun logoutAsksThenLogsOut() {
        standIn.loggedIn("13800000001")
        val vm = show()
        waitForText("退出登录")
        compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("你确定现在退出吗").assertExists()
        // Logout asks first; only 确定 in the dialog ends the session.
        compose.onNodeWithText("确定").performClick()
        waitForText("登录/注册")
        // Both the local state and the stub server's tokens must show the logout.
        assertTrue(vm.authUiState is AuthUiState.LoggedOut && standIn.server.tokens.isEmpty())
    }

    @Test
    fun loggedOutOffersLogin() {
        show()
        compose.onNodeWithText("未登录").assertExists()
        compose.onNodeWithText("登录/注册").performClick()
        // The login tap only calls the callback, so the flag it sets is the whole check.
        assertTrue(loginAsked)
    }
}
