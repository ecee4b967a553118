/*
 * Sizes, offsets and colours for the AI denoise upload screen. It has an upload card with a dashed
 * area and body text, plus example cards in two rows and two columns with VS graphics. It also has
 * error and result messages, a dialog, a hint capsule, a download progress gradient and the
 * selected file row.
 */
package cn.dormedex.noiz.ui.page.role

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal object AiDenoiseTokens {

    val uploadCardColor = Color(0x1AFFFFFF)

    const val uploadCardHorizontalPaddingPx = 30f

    const val uploadCardVerticalPaddingPx = 36f

    const val uploadCardHeightPx = 660f

    const val uploadCardCornerRadiusPx = 28f

    const val examplesWidthPx = 691f

    const val examplesHeightPx = 409f

    const val topRowTopPx = 74f

    /**
     * 239 - 103.5 * 0.505625 = 186.66782, which is vsCenterYPx minus the vertical ratio times the
     * graphic height. That puts the graphic's visible centre on vsCenterYPx.
     */
    const val vsOffsetYPx = 186.66782f

    const val vsWidthPx = 144f

    const val vsHeightPx = 103.5f

    const val vsCenterYPx = 239f

    /**
     * Fraction of the VS graphic's box where its visible centre lies. The hard-coded offsets equal
     * the centre minus this ratio times the size.
     */
    private const val vsVisibleCenterRatioY = 0.505625f

    private const val vsVisibleCenterRatioX = 0.485f

    /**
     * Half of cardWidthPx 335, the middle of the left column.
     */
    const val leftVsCenterXPx = 167.5f

    /**
     * rightCardLeftPx 355 + 167.5, the middle of the right column.
     */
    const val rightVsCenterXPx = 522.5f

    /**
     * 167.5 - 144 * 0.485 = 97.66, the left edge that puts the visible centre on leftVsCenterXPx.
     * rightVsOffsetXPx is 522.5 - 69.84 = 452.66, worked out the same way.
     */
    const val leftVsOffsetXPx = 97.659996f

    const val rightVsOffsetXPx = 452.66f

    const val bottomRowTopPx = 235f

    const val topLeftCardLeftPx = 0f

    /**
     * 335 card width + 20 gap, and 355 + 335 = 690 fits within the 691 examples width.
     */
    const val rightCardLeftPx = 355f

    const val cardWidthPx = 335f

    const val cardHeightPx = 169f

    const val cardCornerRadiusPx = 22f

    const val cardIconSizePx = 70f

    const val cardTextLeftPx = 30f

    const val cardTitleTextSizePx = 26f

    const val cardSubtitleTextSizePx = 24f

    val cardTitleColor = Color(0xFFFFFFFF)

    val cardSubtitleColor = Color(0xCCFFFFFF)

    const val examplesTopGapPx = 34f

    const val examplesTitleTopPx = 0f

    /**
     * (691 - 391) / 2 = 150, which centres the title in the examples area.
     */
    const val examplesTitleLeftPx = 150f

    const val examplesTitleWidthPx = 391f

    const val examplesTitleTextSizePx = 26f

    const val examplesMessageTextSizePx = 22f

    val examplesTitleColor = Color(0xE6FFFFFF)

    val examplesMessageColor = Color(0xB3FFFFFF)

    const val examplesMessageTopGapPx = 16f

    const val uploadDashTopGapPx = 12f

    const val uploadDashWidthPx = 600f

    const val uploadDashHeightPx = 200f

    const val uploadDashCornerRadiusPx = 20f

    const val uploadDashStrokePx = 2f

    /**
     * With the 10 gap, the dash pattern repeats every 24 px.
     */
    const val uploadDashLengthPx = 14f

    const val uploadDashGapPx = 10f

    const val uploadDashToTextGapPx = 42f

    const val uploadIconSizePx = 60f

    const val uploadBodyWidthPx = 576f

    const val uploadBodyTextSizePx = 24f

    const val uploadBodyLineHeightPx = 45f

    val uploadBodyTextColor = Color(0x80FFFFFF)

    val uploadErrorColor = Color(0xFFFF7070)

    const val uploadErrorWidthPx = 576f

    /**
     * Two lines at uploadErrorLineHeightPx 28.
     */
    const val uploadErrorMinHeightPx = 56f

    const val uploadErrorTextSizePx = 22f

    const val uploadErrorLineHeightPx = 28f

    const val uploadErrorToButtonGapPx = 14f

    val uploadDashColor = Color(0x33FFFFFF)

    val dialogColor = Color(0xFF1C1D26)

    const val dialogTitleTextSizePx = 30f

    const val dialogBodyTextSizePx = 24f

    const val dialogButtonTextSizePx = 24f

    const val dialogBodyLineHeightPx = 34f

    val dialogTitleColor = Color(0xEBFFFFFF)

    val dialogBodyColor = Color(0xB3FFFFFF)

    val dialogConfirmColor = Color(0xEBFFFFFF)

    val dialogCancelColor = Color(0xB3FFFFFF)

    const val resultMessageWidthPx = 576f

    const val resultMessageTextSizePx = 22f

    const val resultMessageLineHeightPx = 28f

    /**
     * The result message spans one to three lines of the 28 line height, since 84 = 3 * 28.
     */
    const val resultMessageMinHeightPx = 28f

    const val resultMessageMaxHeightPx = 84f

    const val resultMessageToButtonGapPx = 14f

    const val completedActionsTopGapPx = 64f

    const val failedActionsTopGapPx = 70f

    val resultSuccessColor = Color(0xFF62D67A)

    val resultErrorColor = Color(0xFFFF7070)

    val uploadHintTextColor = Color(0xFFFFFFFF)

    const val uploadHintCapsuleWidthPx = 330f

    const val uploadHintCapsuleHeightPx = 80f

    /**
     * Half of the 80 capsule height, which gives the capsule round ends.
     */
    const val uploadHintCapsuleRadiusPx = 40f

    const val uploadHintTextSizePx = 26f

    val uploadHintCapsuleColor = Color(0xFF5C7EFE)

    /**
     * A left-to-right gradient over three colours, built once when the object is first
     * initialised.
     */
    val downloadProgressBrush = Brush.horizontalGradient(
        colors = listOf(Color(0xFF22D3EE), Color(0xFF3B82F6), Color(0xFF6366F1))
    )

    /**
     * 430 + 16 gap + 24 cancel icon = 470 for the file name together with its cancel control.
     */
    const val selectedFileNameMaxWidthPx = 430f

    const val selectedFileCancelSizePx = 24f

    const val selectedFileCancelGapPx = 16f

    val selectedFileCancelColor = Color(0xFFDE2121)
}
