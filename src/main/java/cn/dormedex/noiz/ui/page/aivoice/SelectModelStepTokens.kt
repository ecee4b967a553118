/*
 * Holds the fixed pixel sizes, colors and brushes for the model-selection step: model buttons with
 * their badge, the description and message block, and the two action buttons. The content, message
 * and action rows are all 690 px wide, so these blocks line up in one column.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 选择模型步骤的尺寸与颜色令牌。
 */
internal object SelectModelStepTokens {
    const val contentWidthPx = 690f

    const val modelTextSizePx = 26f
    const val modelLineHeightPx = 32f
    const val modelButtonHeightPx = 100f
    const val modelButtonRadiusPx = 8f
    const val modelButtonGapPx = 12f
    /**
     * This value is negative, so as a top offset it lifts the badge 8 px above the edge it is
     * measured from.
     */
    const val badgeTopPx = -8f
    const val badgeWidthPx = 94f

    /**
     * Both stops are the same color, so this brush paints a flat fill even though it is a Brush.
     */
    val unselectedButtonBrush: Brush = Brush.linearGradient(
        colors = listOf(
            Color.White.copy(alpha = 0.1f),
            Color.White.copy(alpha = 0.1f),
        ),
    )
    /**
     * These three lists each hold two colors with the same alpha byte, so they differ only in
     * their RGB part.
     */
    val indexTts15Colors = listOf(Color(0x4D00FFB7), Color(0x4D49F02C))
    val indexTts24Colors = listOf(Color(0x4D00FFFF), Color(0x4D008CFF))
    val multiVoiceColors = listOf(Color(0x4DBF00FF), Color(0x4D008CFF))

    val unselectedBorderColor = Color.White.copy(alpha = 0.2f)
    val disabledBorderColor = Color.White.copy(alpha = 0.08f)
    val modelTextColor = Color.White
    val disabledModelTextColor = Color.White.copy(alpha = 0.35f)
    val descriptionTextColor = Color.White.copy(alpha = 0.5f)
    val errorTextColor = Color(0xFFFF6A6A)

    /**
     * This is one pixel narrower than the 690 px used by the other rows.
     */
    const val descriptionWidthPx = 689f
    const val descriptionToMessageGapPx = 20f
    const val messageToActionsGapPx = 315f
    const val descriptionMaxLines = 3
    const val descriptionTextSizePx = 20f
    const val descriptionLineHeightPx = 33f
    /**
     * This is worked out at compile time: 33 × 3 = 99 px, exactly room for descriptionMaxLines
     * lines.
     */
    const val descriptionHeightPx = descriptionLineHeightPx * descriptionMaxLines
    const val messageTextSizePx = 22f
    const val messageLineHeightPx = 28f
    const val messageWidthPx = 690f
    const val messageHeightPx = 32f

    const val actionWidthPx = 330f
    const val actionHeightPx = 90f
    const val actionLineHeightPx = 32f
    /**
     * Half of the 90 px height, 45 px, turns each end into a full semicircle.
     */
    const val actionRadiusPx = actionHeightPx / 2f
    const val actionsWidthPx = 690f

    const val buttonsToDescriptionGapPx = 33f
    const val previousButtonLeftPx = 0f
    /**
     * 360 is the 330 px button plus a 30 px gap, and 360 + 330 = 690 ends flush with
     * actionsWidthPx.
     */
    const val nextButtonLeftPx = 360f
    val previousButtonColor = Color.White.copy(alpha = 0.2f)
    val disabledButtonColor = Color.White.copy(alpha = 0.12f)

    const val actionTextSizePx = 28f
    val actionTextColor = Color.White
    /**
     * The gradient runs diagonally across one action button, corner to corner.
     */
    val nextButtonBrush = Brush.linearGradient(
        colors = listOf(Color(0xFFA100FF), Color(0xFF3896FC)),
        start = Offset.Zero,
        end = Offset.Infinite,
    )
}
