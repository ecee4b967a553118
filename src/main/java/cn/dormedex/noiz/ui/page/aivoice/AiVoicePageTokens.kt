/*
 * Pixel sizes, gaps and colors for the AI voice page's top padding, its segmented tab bar and the
 * tab text.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.graphics.Color

internal object AiVoicePageTokens {
    const val topPaddingPx = 148f
    const val contentBottomSafeGapPx = 12f
    /**
     * Two 170 segments plus the 30 tabGapPx (170 + 30 + 170) fill this 370 width.
     */
    const val tabContainerWidthPx = 370f
    const val tabContainerHeightPx = 64f
    const val segmentWidthPx = 170f
    const val segmentHeightPx = 64f
    const val segmentRadiusPx = 179f
    const val tabTextSizePx = 28f
    const val tabsToGenerateGapPx = 54f
    const val tabsToHistoryGapPx = 50f
    const val tabGapPx = 30f

    val segmentActiveColor = Color.White.copy(alpha = 0.15f)
    val segmentInactiveColor = Color.White.copy(alpha = 0f)
    val tabTextColor = Color.White
}
