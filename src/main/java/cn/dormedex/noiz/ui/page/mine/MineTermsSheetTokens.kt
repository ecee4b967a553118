/*
 * Dimensions, colours and an entry offset for the terms bottom sheet. It has a dimming overlay, a
 * sheet with rounded top corners and a title, a scrollable text body with its own track and thumb,
 * and a gradient confirm button.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.compose.ui.graphics.Color

internal object MineTermsSheetTokens {

    val overlayColor = Color(0x8C000000)

    const val sheetWidthPx = 750f

    const val sheetHeightPx = 1260f

    const val sheetTopRadiusPx = 48f

    val sheetColor = Color(0xFF2E2E3B)

    const val titleTextSizePx = 34f

    const val titleLineHeightPx = 34f

    val titleColor = Color(0xFFFFFFFF)

    const val bodyTopOffsetPx = 64f

    const val bodyHeightPx = 796f

    const val contentLeftPx = 48f

    const val contentTopPx = 56f

    /**
     * 48 + 654 = 702, which leaves 48 on the right of the 750 sheet, so the text is inset equally
     * on both sides.
     */
    const val contentWidthPx = 654f

    const val contentHeightPx = 860f

    const val contentTextSizePx = 24f

    const val contentLineHeightPx = 40f

    val contentColor = Color(0xEBFFFFFF)

    const val scrollbarWidthPx = 6f

    /**
     * Space kept beside the text for the 6 px scrollbar, 12 more than its width.
     */
    const val scrollbarReservedPx = 18f

    val scrollbarTrackColor = Color(0x1FFFFFFF)

    /**
     * Same colour as confirmEndColor and as the quota card's end colour.
     */
    val scrollbarThumbColor = Color(0xFFF6C8AE)

    const val confirmWidthPx = 390f

    const val confirmHeightPx = 90f

    const val confirmBottomPx = 228f

    const val confirmRadiusPx = 251f

    const val confirmTextSizePx = 32f

    const val confirmLineHeightPx = 32f

    /**
     * Same start and end colours as the quota card gradient in MineQuotaTokens.
     */
    val confirmStartColor = Color(0xFFFAE4D5)

    val confirmEndColor = Color(0xFFF6C8AE)

    val confirmTextColor = Color(0xFF2D2220)

    const val enterOffsetYPx = 220f
}
