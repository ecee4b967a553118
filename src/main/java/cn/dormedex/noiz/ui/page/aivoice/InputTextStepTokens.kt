/*
 * Holds the layout numbers and colors for the text input step: a card with a scrollable text
 * viewport, a counter and a scrollbar, then a message line and a row of previous and next buttons.
 * The page stacks card, gap, message, gap and actions, so 660 + 24 + 32 + 10 + 90 = 816, which is
 * pageViewportHeightPx. Changing any of these heights means updating that total.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal object InputTextStepTokens {
    const val contentWidthPx = 690f
    const val cardWidthPx = 690f
    const val cardHeightPx = 660f
    const val cardRadiusPx = 10f
    const val cardToMessageGapPx = 24f
    const val messageWidthPx = 690f
    const val messageHeightPx = 32f
    const val messageTextSizePx = 22f
    const val messageLineHeightPx = 28f
    const val messageToActionsGapPx = 10f
    const val actionsWidthPx = 690f
    const val pageViewportHeightPx = 816f

    /**
     * 40 + 610 = 650 and 38 + 584 = 622 leave a 40 margin at each side and a 38 margin at the
     * bottom inside the 690 by 660 card.
     */
    const val textViewportLeftPx = 40f
    const val textViewportTopPx = 38f
    const val textViewportWidthPx = 610f
    const val textViewportHeightPx = 584f
    const val placeholderWidthPx = 576f
    const val placeholderHeightPx = 70f
    const val placeholderTextSizePx = 24f
    const val placeholderLineHeightPx = 32f
    const val inputTextSizePx = 24f
    const val inputLineHeightPx = 34f
    /**
     * 440 + 210 = 650 aligns the counter's right edge with the text viewport, and 624 + 28 = 652
     * keeps the counter inside the card.
     */
    const val counterLeftPx = 440f
    const val counterTopPx = 624f
    const val counterWidthPx = 210f
    const val counterHeightPx = 28f
    const val counterTextSizePx = 20f
    const val counterLineHeightPx = 26f
    const val scrollbarVerticalPaddingPx = 26f
    const val scrollbarTrackWidthPx = 4f
    /**
     * The touch width of 10 exceeds the 4-wide track and thumb, which widens the grab area without
     * changing what is drawn.
     */
    const val scrollbarTouchWidthPx = 10f
    const val scrollbarThumbWidthPx = 4f
    const val scrollbarMinThumbHeightPx = 40f

    const val previousButtonLeftPx = 0f
    /**
     * 360 = 330 + a 30 gap, and 360 + 330 = 690 fills actionsWidthPx exactly.
     */
    const val nextButtonLeftPx = 360f
    const val actionWidthPx = 330f
    const val actionHeightPx = 90f
    /**
     * This is half of the 90 height, so the buttons have fully round ends.
     */
    const val actionRadiusPx = 45f
    const val actionTextSizePx = 28f
    const val actionLineHeightPx = 32f

    val cardColor = Color.White.copy(alpha = 0.1f)
    val placeholderColor = Color.White.copy(alpha = 0.5f)
    val inputTextColor = Color.White.copy(alpha = 0.9f)
    val counterTextColor = Color.White.copy(alpha = 0.55f)
    val errorTextColor = Color(0xFFFF6A6A)
    val previousButtonColor = Color.White.copy(alpha = 0.2f)
    val disabledButtonColor = Color.White.copy(alpha = 0.12f)
    val actionTextColor = Color.White
    /**
     * Offset.Infinite as the end point lets the gradient stretch to the far corner of whatever
     * size it is drawn in.
     */
    val nextButtonBrush = Brush.linearGradient(
        colors = listOf(Color(0xFFA100FF), Color(0xFF3896FC)),
        start = Offset.Zero,
        end = Offset.Infinite,
    )
    val scrollbarTrackColor = Color.White.copy(alpha = 0.1f)
    val scrollbarThumbColor = Color.White.copy(alpha = 0.45f)
}
