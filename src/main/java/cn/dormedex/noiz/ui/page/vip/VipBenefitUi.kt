/*
 * One benefit row, pairing a marker kind with its text.
 */
package cn.dormedex.noiz.ui.page.vip

internal data class VipBenefitUi(
    val type: VipBenefitType,
    val text: String
)
