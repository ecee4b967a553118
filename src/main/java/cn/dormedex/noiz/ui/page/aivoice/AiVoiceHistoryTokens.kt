/*
 * Fixed pixel sizes, offsets, colors and timings for drawing the AI voice history list: the empty
 * state, each history card with its play icon, text, divider, badges and action buttons, the top
 * floating message and the scrollbar. Offsets appear to be measured inside the card or the group
 * that holds them, and the Px sizes fit together so that badges and groups line up with the card's
 * edges.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal object AiVoiceHistoryTokens {
    const val emptyHeightPx = 360f
    const val itemGapPx = 26f
    const val cardWidthPx = 690f
    const val cardHeightPx = 256f
    const val cardRadiusPx = 10f

    /**
     * The left offset plus the width (608 + 82 = 690) equals cardWidthPx, so the status badge sits
     * flush against the card's right edge at the top.
     */
    const val statusBadgeLeftPx = 608f
    const val statusBadgeTopPx = 0f
    const val statusBadgeWidthPx = 82f
    const val statusBadgeHeightPx = 30f
    const val statusBadgeBorderWidthPx = 1f
    const val statusBadgeTextSizePx = 17f
    const val statusBadgeLineHeightPx = 22f

    const val playIconLeftPx = 15f
    const val playIconTopPx = 37f
    const val playIconSizePx = 70f

    const val textGroupLeftPx = 101f
    const val textGroupTopPx = 38f
    const val textGroupWidthPx = 320f
    const val textGroupHeightPx = 68f

    const val roleNameWidthPx = 320f
    const val roleNameHeightPx = 32f
    const val roleNameTextSizePx = 28f
    const val roleNameLineHeightPx = 32f

    const val createdAtWidthPx = 320f
    const val createdAtHeightPx = 32f
    const val createdAtTopPx = 40f
    const val createdAtTextSizePx = 22f
    const val createdAtLineHeightPx = 28f

    const val dividerLeftPx = 20f
    const val dividerTopPx = 126f
    const val dividerWidthPx = 650f
    const val dividerHeightPx = 1f

    const val contentTextLeftPx = 20f
    const val contentTextTopPx = 148f
    const val contentTextWidthPx = 650f
    /**
     * Used when the clone badge is shown: 20 + 560 ends at 580, which leaves a 28 gap before the
     * badge at 608.
     */
    const val contentTextWidthWithCloneBadgePx = 560f
    /**
     * Equals contentMaxLines times contentLineHeightPx (2 × 44 = 88).
     */
    const val contentTextHeightPx = 88f
    const val contentTextSizePx = 22f
    const val contentLineHeightPx = 44f
    const val contentMaxLines = 2

    const val cloneBadgeLeftPx = 608f
    /**
     * 222 + 34 = 256, which is cardHeightPx, so the badge's bottom meets the card's bottom edge.
     */
    const val cloneBadgeTopPx = 222f
    const val cloneBadgeWidthPx = 82f
    const val cloneBadgeHeightPx = 34f
    const val cloneBadgeRadiusPx = 10f
    const val cloneBadgeTextSizePx = 18f
    const val cloneBadgeLineHeightPx = 24f

    /**
     * 426 + 244 = 670, the same right edge as the divider and the content text (20 + 650).
     */
    const val actionGroupLeftPx = 426f
    const val actionGroupTopPx = 47f
    const val actionGroupWidthPx = 244f
    const val actionGroupHeightPx = 50f

    const val actionButtonWidthPx = 112f
    const val actionButtonHeightPx = 50f
    /**
     * Half the button height (25) gives the buttons fully rounded ends.
     */
    const val actionButtonRadiusPx = actionButtonHeightPx / 2f
    /**
     * 132 + 112 = 244 fills the action group, which leaves a 20 gap after a first button placed at
     * 0.
     */
    const val deleteButtonLeftPx = 132f
    const val actionTextSizePx = 22f
    const val actionTextLineHeightPx = 28f
    const val emptyTextSizePx = 26f
    const val emptyLineHeightPx = 34f
    const val topFloatingMessageTopPx = 6f
    const val topMessageHeightPx = 50f
    const val topMessageTextSizePx = 22f
    const val topMessageLineHeightPx = 28f
    const val topMessageDurationMs = 5_000L
    const val disabledIconAlpha = 0.35f

    val cardColor = Color.White.copy(alpha = 0.10f)
    val primaryTextColor = Color.White.copy(alpha = 0.90f)
    val secondaryTextColor = Color.White.copy(alpha = 0.70f)
    val contentTextColor = Color.White.copy(alpha = 0.60f)
    val actionButtonColor = Color.White.copy(alpha = 0.10f)
    val disabledActionButtonColor = Color.White.copy(alpha = 0.05f)
    val dividerColor = Color(0xFFD8D8D8).copy(alpha = 0.10f)
    val successTextColor = Color(0xFF18EE79).copy(alpha = 0.60f)
    val downloadTextColor = Color.White
    val downloadedTextColor = Color(0xFF18EE79).copy(alpha = 0.9f)
    val downloadDisabledTextColor = Color.White.copy(alpha = 0.35f)
    val deleteTextColor = Color(0xFFC85A5A)
    val disabledDownloadTextColor = Color.White.copy(alpha = 0.35f)
    val cloneBadgeColor = Color(0xFF8B5CF6).copy(alpha = 0.34f)
    val cloneBadgeTextColor = Color.White.copy(alpha = 0.92f)
    val downloadProgressBrush = Brush.horizontalGradient(
        colors = listOf(Color(0xFF22D3EE), Color(0xFF3B82F6), Color(0xFF6366F1)),
    )
    val scrollbarTrackColor = Color.White.copy(alpha = 0.12f)
    val scrollbarThumbColor = Color.White.copy(alpha = 0.55f)
    const val scrollbarTrackWidthPx = 4f
    /**
     * The touch area is four times the visible track width, which is 16.
     */
    const val scrollbarTouchWidthPx = scrollbarTrackWidthPx * 4f
    const val scrollbarThumbWidthPx = 6f
    const val scrollbarMinThumbHeightPx = 56f
    val dialogColor = Color(0xFF191A22)
}
