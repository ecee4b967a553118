/*
 * Row marker: Check and Cross set tier rows apart; Dot marks character-pack rows.
 */
package cn.dormedex.noiz.ui.page.vip

internal enum class VipBenefitType {
    Check,
    Cross,
    Dot
}
