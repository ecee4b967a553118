/*
 * Pixel sizes and colors for the role page's segmented tabs.
 */
package cn.dormedex.noiz.ui.page.role

import androidx.compose.ui.graphics.Color

/**
 * 角色模块
 */
internal object RolePageTokens {
    const val topPaddingPx = 148f
    const val contentWidthPx = 690f

    const val containerWidthPx = 642f
    const val containerHeightPx = 84f
    /**
     * Three segments of 207.33333 plus two 10 gaps fill the 642 container, and the 72 height
     * leaves 6 above and below in the 84 container.
     */
    const val segmentWidthPx = 207.33333f
    const val segmentHeightPx = 72f
    const val segmentGapPx = 10f
    const val segmentCornerRadiusPx = 36f
    const val tabsToContentGapPx = 28f
    const val contentBottomSafeGapPx = 12f

    const val tabTextSizePx = 26f
    val segmentActiveColor = Color.White.copy(alpha = 0.15f)
    val activeTextColor = Color.White
    val inactiveTextColor = Color.White.copy(alpha = 0.8f)
}
