/*
 * Holds fixed layout sizes, offsets, colors and a gradient for the AI voice history detail page,
 * all in pixels of a design 750 wide. Most offsets are measured from the page's top-left, and
 * elements such as the title, detail box and copy button are placed so that they sit centered
 * across that width.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal object AiVoiceHistoryDetailTokens {
    /**
     * Reference width for the other pixel values, e.g. title 327 + 96/2 = 375, half of 750.
     */
    const val pageWidthPx = 750f

    const val backLeftPx = 30f
    const val backTopPx = 101f
    const val backSizePx = 48f
    const val backStrokeWidthPx = 5f

    const val titleLeftPx = 327f
    const val titleTopPx = 108f
    const val titleWidthPx = 96f
    const val titleHeightPx = 38f
    const val titleTextSizePx = 32f
    const val titleLineHeightPx = 34f

    const val infoLeftColumnPx = 65f
    const val infoRightColumnPx = 314f
    const val infoFirstRowTopPx = 217f
    const val infoSecondRowTopPx = 264f
    const val infoTextWidthPx = 300f
    const val infoTextHeightPx = 50f
    const val infoTextSizePx = 24f
    const val infoLineHeightPx = 50f
    val infoTextColor = Color.White.copy(alpha = 0.9f)

    const val detailBoxLeftPx = 30f
    const val detailBoxTopPx = 397f
    const val detailBoxWidthPx = 690f
    const val detailBoxHeightPx = 607f
    const val detailBoxRadiusPx = 10f
    val detailBoxColor = Color.White.copy(alpha = 0.1f)

    /**
     * Relative to the detail box, so 30 + 630 + 30 fills its 690 width.
     */
    const val detailTextLeftPx = 30f
    const val detailTextTopPx = 30f
    const val detailTextWidthPx = 630f
    const val detailTextViewportHeightPx = 517f
    const val detailTextSizePx = 26f
    const val detailLineHeightPx = 48f
    val detailTextColor = Color.White.copy(alpha = 0.7f)

    const val scrollbarTrackWidthPx = 4f
    /**
     * The thumb is wider than its track, and the touch width gives a larger grab area than either.
     */
    const val scrollbarThumbWidthPx = 6f
    const val scrollbarTouchWidthPx = 14f
    const val scrollbarMinThumbHeightPx = 56f
    const val scrollbarVerticalPaddingPx = 30f
    val scrollbarTrackColor = Color.White.copy(alpha = 0.1f)
    val scrollbarThumbColor = Color.White.copy(alpha = 0.45f)

    const val copyButtonWidthPx = 330f
    const val copyButtonHeightPx = 90f
    /**
     * Half the 90 height, so both ends are fully rounded.
     */
    const val copyButtonRadiusPx = 45f
    const val copyButtonLeftPx = 210f
    const val copyButtonTopPx = 1084f
    const val copyTextSizePx = 28f
    const val copyLineHeightPx = 32f
    val copyTextColor = Color.White

    val copyButtonBrush = Brush.linearGradient(
        listOf(
            Color(0xFFA100FF),
            Color(0xFF3896FC)
        ),
        start = Offset.Zero,
        end = Offset.Infinite
    )

    val backIconColor = Color.White
    val titleColor = Color.White
}
