/*
 * Vertical sizes and gaps for the mine page profile header: the avatar, then the phone line, then
 * the VIP line.
 */
package cn.dormedex.noiz.ui.page.mine

internal object MineProfileTokens {

    const val headerTopOffsetPx = 214f

    const val avatarSizePx = 136f

    /**
     * 136 minus 112 leaves a 12 px ring on each side around the inner area.
     */
    const val avatarInnerSizePx = 112f

    const val avatarBorderPx = 6f

    const val avatarToPhoneGapPx = 22f

    const val phoneFontSizePx = 34f

    const val phoneLineHeightPx = 20f

    const val phoneToVipGapPx = 10f

    const val vipFontSizePx = 26f

    const val vipLineHeightPx = 42f
}
