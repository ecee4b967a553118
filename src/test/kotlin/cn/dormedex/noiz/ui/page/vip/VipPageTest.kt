/*
 * Tests VipPage's product list, product selection, purchase and error paths against the StandIn
 * stub server. showPage() composes the page for a non-VIP user and waits until the 基础会员·月 card has
 * loaded. When logged in it passes the server's only session token. A purchase creates an order on
 * the stub server and then goes through the Alipay SDK; tests inspect the server's orders and the
 * user's expiry afterwards. Logged out, the product list still shows but the buy button is
 * disabled. An expired-session test removes and restores the token to drive the error and retry
 * path.
 */
package cn.dormedex.noiz.ui.page.vip

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.model.vip.VipLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VipPageTest {
    /**
     * Order 0 makes StandIn the outer rule, ready before the activity starts.
     */
    @get:Rule(order = 0) val standIn = StandIn()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    private fun showPage(loggedIn: Boolean) {
        // single() requires exactly one token on the server, the one loggedIn() created.
        val token = if (loggedIn) standIn.server.tokens.keys.single() else ""
        compose.setContent { VipPage(isLoggedIn = loggedIn, vipLevel = VipLevel.NonVip, sessionToken = token) }
        // The first card's title marks the product list as loaded.
        waitForText("基础会员·月")
    }

    /**
     * Polls up to 10 s without asserting.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theUsersProductsShowPriceMarksAndTheSelectedProductsBenefits() {
        standIn.loggedIn()
        showPage(loggedIn = true)
        // The first product's price and marks, the other products' prices, and the benefits of the
        // selected product, which starts as the first.
        listOf("29.90", "69.90", "9.90", "限时优惠", "推荐", "10万字符", "基础版声音克隆大模型").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        // The buy button carries the selected product's price and is enabled when logged in.
        compose.onNodeWithText("¥29.90 立即购买").performScrollTo().assertIsEnabled()
    }

    @Test
    fun tappingACardSelectsItsProduct() {
        standIn.loggedIn()
        showPage(loggedIn = true)
        // Selecting the professional monthly card swaps both the benefits and the button price.
        compose.onNodeWithText("专业会员·月").performClick()
        compose.onNodeWithText("专业版声音克隆大模型").assertExists()
        compose.onNodeWithText("¥69.90 立即购买").assertExists()
    }

    @Test
    fun buyingCreatesAnOrderAndShowsAlipaysUnpaidAnswer() {
        val user = standIn.loggedIn()
        showPage(loggedIn = true)
        // The Alipay SDK answers 5000 (repeated request) while the clock reads under about 10 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        compose.onNodeWithText("¥29.90 立即购买").performScrollTo().performClick()
        // Alipay's unpaid answer shows as this failure message.
        waitForText("支付失败，请稍后重试")
        val order = standIn.server.orders.values.single()
        // The order is for this user's phone and the vip_month product code.
        assertEquals(user.phone to "vip_month", order.phone to order.product.getString("pCode"))
        assertFalse(order.paid)
        // vipExpire is unchanged at -1, since nothing was paid.
        assertEquals(-1L, user.vipExpire)
        // The button is enabled again for another attempt.
        compose.onNodeWithText("¥29.90 立即购买").assertIsEnabled()
    }

    @Test
    fun loggedOutTheAnonymousListShowsAndBuyingIsNotOffered() {
        showPage(loggedIn = false)
        // Disabled while logged out; the click is still performed to show it creates no order.
        compose.onNodeWithText("¥29.90 立即购买").performScrollTo().assertIsNotEnabled().performClick()
        // Idles so any request the click might have started would be recorded before the check.
        compose.waitForIdle()
        assertTrue(standIn.server.orders.isEmpty())
    }

    @Test
    fun anExpiredSessionShowsTheErrorAndRetryLoadsTheProducts() {
        standIn.loggedIn()
        val token = standIn.server.tokens.keys.single()
        // Removing the token on the server makes the page's product request fail as an expired
        // session.
        val phone = standIn.server.tokens.remove(token)!!
        compose.setContent { VipPage(isLoggedIn = true, vipLevel = VipLevel.NonVip, sessionToken = token) }
        waitForText("登录过期，请重新登录")
        // Putting the token back lets 重试 load the products.
        standIn.server.tokens[token] = phone
        compose.onNodeWithText("重试").performClick()
        waitForText("基础会员·月")
    }
}
