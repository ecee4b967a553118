/*
 * Immutable session and account state; the defaults give a blank token, so not logged in, and -1
 * expiries, so no tier is active.
 */
package cn.dormedex.noiz.model.auth

import cn.dormedex.noiz.model.vip.VipLevel

data class UserSession(
    val token: String = "",
    val phone: String = "",
    val vipExpire: Long = -1L,
    val svipExpire: Long = -1L,
    val enterpriseExpire: Long = -1L,
    val tryNum: Int = 0,
    val isMonthly: Boolean = false,
    val wordCount: Long = 0L,
    val apiOpen: Int = 0,
    val apiSign: String = "",
    val promotionCode: String = "",
    val promotionLink: String = "",
    val lastUserInfoRefreshAtMillis: Long = 0L,
) {
    val isLoggedIn: Boolean get() = token.isNotBlank()

    /**
     * Picks the highest tier whose expiry, in seconds, is after now: with now 100,
     * enterpriseExpire 50 and svipExpire 200 it gives Svip, and an expiry equal to now counts as
     * expired.
     */
    fun vipLevel(nowSeconds: Long = System.currentTimeMillis() / 1000L): VipLevel = when {
        enterpriseExpire > nowSeconds -> VipLevel.Enterprise
        svipExpire > nowSeconds -> VipLevel.Svip
        vipExpire > nowSeconds -> VipLevel.Vip
        else -> VipLevel.NonVip
    }
}
