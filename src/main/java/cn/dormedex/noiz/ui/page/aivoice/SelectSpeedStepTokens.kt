/*
 * Holds the fixed pixel sizes, colors and brush for the speech-speed step: a title group, a card
 * with speed labels and a slider, a message line, an agreement row with a checkbox, and two action
 * buttons. Most widths fit a 690 px column. minSpeed, maxSpeed and speedStep are plain speed
 * values, not pixels.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 选择语速步骤的尺寸与颜色令牌。
 */
internal object SelectSpeedStepTokens {
    const val contentWidthPx = 690f

    const val titleTextSizePx = 24f
    const val titleTextHeightPx = 32f
    const val titleTextVisualWidthPx = 126f
    const val titleLineHeightPx = 32f
    const val titleGroupLeftPx = 40f
    const val titleGroupTopPx = 38f
    const val titleGroupWidthPx = 576f
    const val titleGroupHeightPx = 42f
    val titleColor = Color.White.copy(alpha = 0.9f)

    const val cardWidthPx = 690f
    const val cardHeightPx = 335f
    const val cardRadiusPx = 10f
    const val cardToMessageGapPx = 18f
    val cardColor = Color.White.copy(alpha = 0.1f)

    const val labelTopPx = 37f
    const val labelWidthPx = 51f
    const val labelHeightPx = 39f
    const val minLabelLeftPx = 0f
    /**
     * 569 + 51 = 620, equal to sliderWidthPx, so a label at this left edge ends flush with the
     * slider's width.
     */
    const val maxLabelLeftPx = 569f
    const val labelTextSizePx = 26f
    const val labelLineHeightPx = 39f

    /**
     * 35 + 620 + 35 = 690, so the slider sits centered in the card with equal margins.
     */
    const val sliderLeftPx = 35f
    const val sliderTopPx = 155f
    const val sliderWidthPx = 620f
    const val sliderHeightPx = 76f
    const val trackTopPx = 9f
    const val trackHeightPx = 8f
    const val thumbSizePx = 26f
    /**
     * The touch strip is as tall as the 26 px thumb rather than the 8 px track.
     */
    const val trackTouchHeightPx = thumbSizePx
    const val minSpeed = 0.5f
    const val maxSpeed = 1.5f
    /**
     * From 0.5 to 1.5 in steps of 0.1 there are ten intervals and eleven values.
     */
    const val speedStep = 0.1f

    val trackColor = Color.White.copy(alpha = 0.2f)
    val activeTrackColor = Color(0xFFE7E7E8)
    val disabledActiveTrackColor = Color.White.copy(alpha = 0.3f)
    val edgeLabelColor = Color.White.copy(alpha = 0.55f)
    val currentLabelColor = Color.White

    const val messageWidthPx = 690f
    const val messageHeightPx = 32f
    const val messageTextSizePx = 22f
    const val messageLineHeightPx = 28f
    const val messageToAgreementGapPx = 24f
    val errorTextColor = Color(0xFFFF6A6A)

    const val agreementRowWidthPx = 690f
    /**
     * 28 px check + 14 px gap + 648 px text = 690, the full agreementRowWidthPx.
     */
    const val agreementTextWidthPx = 648f
    const val agreementTextSizePx = 22f
    const val agreementLineHeightPx = 30f
    const val agreementCheckSizePx = 28f
    const val agreementCheckRadiusPx = 6f
    const val agreementCheckBorderPx = 2f
    const val agreementCheckToTextGapPx = 14f
    const val agreementCheckTopInsetPx = 2f
    const val agreementCheckMarkTextSizePx = 18f
    /**
     * The line height equals the 18 px text size, so the mark's line box is no taller than its
     * glyph size.
     */
    const val agreementCheckMarkLineHeightPx = 18f
    val agreementTextColor = Color.White.copy(alpha = 0.88f)
    val agreementCheckBorderColor = Color.White.copy(alpha = 0.7f)
    val agreementCheckFillColor = Color(0xFF7C8BFF)
    val agreementCheckMarkColor = Color.White
    const val agreementToActionsGapPx = 34f

    const val actionWidthPx = 330f
    const val actionHeightPx = 90f
    const val actionLineHeightPx = 32f
    /**
     * Half of the 90 px height, 45 px, gives each button fully rounded ends.
     */
    const val actionRadiusPx = actionHeightPx / 2f
    const val actionsWidthPx = 690f
    const val previousButtonLeftPx = 0f
    /**
     * 360 is the 330 px button plus a 30 px gap, and 360 + 330 = 690 fills actionsWidthPx.
     */
    const val generateButtonLeftPx = 360f

    val previousButtonColor = Color.White.copy(alpha = 0.2f)
    /**
     * This is a solid Color, while generateButtonBrush is a two-color gradient.
     */
    val disabledGenerateButtonColor = Color(0xFF6A6A72)
    const val actionTextSizePx = 28f
    val actionTextColor = Color.White
    /**
     * Diagonal across one action button, corner to corner.
     */
    val generateButtonBrush = Brush.linearGradient(
        colors = listOf(Color(0xFFA100FF), Color(0xFF3896FC)),
        start = Offset.Zero,
        end = Offset.Infinite,
    )
}
