/*
 * Defines the fixed sizes, offsets, radii and colors for the discover page's header, search bar,
 * promo banner, section titles, card grid, list status, scrollbar, page indicator, top message and
 * sound row. Nothing here is computed at runtime. Every size is a plain Float constant, and every
 * color is White at some alpha, except for the avatar gradient. Several widths add up to the same
 * 690 total, so changing one of them may require changing the others too.
 */
package cn.dormedex.noiz.ui.page.discover

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal object DiscoverTokens {
    const val titleTextSizePx = 28f
    const val titleLineHeightPx = 40f
    const val titleWidthPx = 482f
    const val titleTopPx = 74f
    const val titleLeftPx = 40f
    const val titleHeightPx = 40f
    val titleColor = Color.White

    const val subtitleTextSizePx = 22f
    const val subtitleLineHeightPx = 32f
    const val subtitleWidthPx = 460f
    const val subtitleTopPx = 130f
    const val subtitleLeftPx = 40f
    const val subtitleHeightPx = 32f
    val subtitleColor = Color.White

    /**
     * The search bar runs from 72 to 72 + 90 = 162 down, which equals headerHeightPx below and
     * also subtitleTopPx + subtitleHeightPx (130 + 32).
     */
    const val searchTopPx = 72f
    const val searchWidthPx = 690f
    const val searchHeightPx = 90f
    /**
     * 213 is well over half of the 90 bar height, as are the use button's 246 against 50 and the
     * indicator's 155.
     */
    const val searchRadiusPx = 213f

    /**
     * Inside the 690-wide bar, the text box ends at 40 + 548 = 588 and the icon covers 612 to 652.
     * That leaves 24 between them and 38 before the bar's right edge.
     */
    const val searchIconLeftPx = 612f
    const val searchIconTopPx = 25f
    const val searchIconSizePx = 40f

    const val searchTextLeftPx = 40f
    const val searchTextTopPx = 26f
    const val searchTextWidthPx = 548f
    const val searchTextHeightPx = 42f
    const val searchTextSizePx = 26f
    const val searchLineHeightPx = 42f

    const val promoTopPx = 124f
    const val promoWidthPx = 690f
    const val promoHeightPx = 247f
    const val promoCornerRadiusPx = 20f

    /**
     * The icon spans 522 to 670 across and 50 to 198 down, so it sits inside the 690 by 247 promo
     * area.
     */
    const val promoIconLeftPx = 522f
    const val promoIconTopPx = 50f
    const val promoIconSizePx = 148f

    const val promoToTitleGapPx = 48f

    const val sectionTitleWidthPx = 690f
    const val sectionTitleHeightPx = 49f
    const val sectionTitleTextSizePx = 34f
    const val sectionTitleLineHeightPx = 49f
    val sectionTitleColor = Color.White

    /**
     * Two cards and one column gap fill the width exactly: 330 + 30 + 330 = 690. That is the same
     * value as the search, promo, section-title and content widths.
     */
    const val cardColumnGapPx = 30f
    const val cardRowGapPx = 30f
    const val cardWidthPx = 330f
    const val cardHeightPx = 430f
    const val cardRadiusPx = 10f

    /**
     * The card children are centered by their left offsets. The avatar (117 + 96 + 117), title (83
     * + 164 + 83) and description (25 + 280 + 25) each total the 330 card width.
     */
    const val avatarTopPx = 24f
    const val avatarLeftPx = 117f
    const val avatarSizePx = 96f
    const val avatarTextSizePx = 38f

    const val cardTitleTopPx = 141f
    const val cardTitleLeftPx = 83f
    const val cardTitleWidthPx = 164f
    const val cardTitleHeightPx = 41f
    const val cardTitleTextSizePx = 28f
    const val cardTitleLineHeightPx = 41f

    const val cardDescriptionTopPx = 201f
    const val cardDescriptionLeftPx = 25f
    const val cardDescriptionWidthPx = 280f
    const val cardDescriptionHeightPx = 128f
    const val cardDescriptionTextSizePx = 22f
    const val cardDescriptionLineHeightPx = 30f
    val cardDescriptionColor = Color.White.copy(alpha = 0.70f)

    /**
     * The button ends at 200 + 100 = 300 across, 30 short of the card edge, and at 358 + 50 = 408
     * down, inside the 430 card height.
     */
    const val useButtonTopPx = 358f
    const val useButtonLeftPx = 200f
    const val useButtonWidthPx = 100f
    const val useButtonHeightPx = 50f
    const val useButtonTextSizePx = 26f
    const val useButtonLineHeightPx = 50f
    const val useButtonRadiusPx = 246f
    val useButtonTextColor = Color.White.copy(alpha = 0.9f)

    val searchPlaceholderColor = Color.White.copy(alpha = 0.7f)
    val searchInputColor = Color.White.copy(alpha = 0.9f)
    val searchBackgroundColor = Color.White.copy(alpha = 0.15f)
    val cardBackgroundColor = Color.White.copy(alpha = 0.15f)
    val useButtonColor = Color.White.copy(alpha = 0.2f)
    val blankPromoColor = Color.White.copy(alpha = 0.08f)
    val avatarTextColor = Color.White.copy(alpha = 0.92f)
    /**
     * A linearGradient given no start or end runs from the top-left to the bottom-right of
     * whatever area it fills, with the two stops at alphas 0.85 and 0.55.
     */
    val avatarBrush = Brush.linearGradient(
        colors = listOf(
            Color(0xFF7C88FF).copy(alpha = 0.85f),
            Color(0xFF36D2FF).copy(alpha = 0.55f)
        )
    )
    val cardTitleColor = Color.White.copy(alpha = 0.9f)

    const val listStatusHeightPx = 160f
    const val listStatusTextSizePx = 24f
    const val listStatusActionGapPx = 20f

    /**
     * contentLeftPx + contentWidthPx is 30 + 690 = 720, so the scrollbar at 716 starts 4 inside
     * that edge. Its 16 touch width is wider than both the 4 track and the 6 thumb.
     */
    const val scrollbarTouchWidthPx = 16f
    const val scrollbarTrackWidthPx = 4f
    const val scrollbarThumbWidthPx = 6f
    const val scrollbarLeftPx = 716f
    val scrollbarTrackColor = Color.White.copy(alpha = 0.12f)
    val scrollbarThumbColor = Color.White.copy(alpha = 0.55f)

    const val contentLeftPx = 30f
    const val contentWidthPx = 690f
    const val headerHeightPx = 162f

    const val indicatorTopPx = 217f
    const val indicatorLeftPx = 592f
    const val indicatorActiveWidthPx = 26f
    const val indicatorInactiveSizePx = 10f
    const val indicatorGapPx = 8f
    const val indicatorRadiusPx = 155f
    val indicatorActiveColor = Color.White
    val indicatorInactiveColor = Color.White.copy(alpha = 0.7f)

    const val scrollbarMinThumbHeightPx = 56f
    const val contentBottomSafeGapPx = 12f

    const val topMessageTopPx = 578f
    const val topMessageHeightPx = 36f
    const val topMessagePaddingPx = 24f
    const val topMessageTextSizePx = 20f
    const val topMessageRadiusPx = 18f

    const val soundIconTopPx = 353f
    const val soundIconLeftPx = 21f
    const val soundIconSizePx = 60f
    const val soundLoadingSizePx = 34f
    const val soundLoadingStrokePx = 4f
    const val soundListTopPx = 617f
}
