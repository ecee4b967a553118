/*
 * Holds fixed sizes, colors and brushes for the voice role selection card, its two-column role
 * grid, create button, empty and error text, dialog, next button and scrollbar. The horizontal
 * sizes add up inside the 690 card. The inner width is 650 with 20 on each side, and centered
 * elements have equal space on their left and right.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import cn.dormedex.noiz.ui.base.DesignTokens

internal object SelectVoiceRoleTokens {
    val cardColor = Color.White.copy(alpha = 0.10f)
    const val cardRadiusPx = 10f
    const val cardWidthPx = 690f
    const val cardHeightPx = 726f

    const val messageTopPx = 30f
    const val innerLeftPx = 20f
    const val contentWidthPx = 690f
    const val innerWidthPx = 650f
    const val hintTextSizePx = 22f
    /**
     * 95 + 500 + 95 = 690, so the hint sits centered in the card.
     */
    const val hintLeftPx = 95f
    const val hintLineHeightPx = 28f
    const val hintHeightPx = 28f
    const val hintWidthPx = 500f

    const val roleListTopPx = 28f
    const val roleItemHeightPx = 90f
    /**
     * Two items plus one column gap fill the grid: 307 × 2 + 36 = 650, which equals innerWidthPx
     * and, with innerLeftPx on both sides, the 690 card width.
     */
    const val roleItemWidthPx = 307f
    const val roleColumnGapPx = 36f
    const val roleRowGapPx = 24f
    const val roleGridWidthPx = 650f
    const val roleListHeightPx = 560f
    const val roleItemRadiusPx = 8f
    /**
     * Equals avatarLeftPx 15 + avatar width 50 + another 15, so the text starts as far from the
     * avatar as the avatar is from the item edge.
     */
    const val roleTextLeftPx = 80f
    const val roleTextTopPx = 30.38f
    const val roleTextSizePx = 26f
    const val roleLineHeightPx = 26f
    const val roleTextWidthPx = 200f
    const val roleTextHeightPx = 30f

    val roleSelectedColor = Color(0xFF5C7EFE)
    val roleUnselectedColor = Color.White.copy(alpha = 0.10f)
    val roleTextColor = Color.White.copy(alpha = 0.90f)

    const val avatarLeftPx = 15f
    /**
     * 20 + 50 + 20 = 90, the role item height, so the avatar is vertically centered.
     */
    const val avatarTopPx = 20f
    const val avatarWidthPx = 50f
    const val avatarHeightPx = 50f
    const val avatarTextSizePx = 22f

    val avatarBrush = Brush.horizontalGradient(
        colors = listOf(
            DesignTokens.aiVoiceActiveStart,
            DesignTokens.aiVoiceActiveEnd
        )
    )

    const val emptyTextWidthPx = 300f
    const val emptyTextHeightPx = 32f
    const val emptyTextSizePx = 24f
    const val emptyLineHeightPx = 28f
    val emptyTextColor = Color.White.copy(alpha = 0.70f)
    val errorTextColor = Color(0xFFFF6A6A)

    val dialogColor = Color(0xFF2E2E3B)
    const val dialogTitleTextSizePx = 30f
    const val dialogTitleLineHeightPx = 38f
    val dialogTitleColor = Color.White.copy(alpha = 0.95f)
    const val dialogDescriptionTextSizePx = 24f
    const val dialogDescriptionLineHeightPx = 34f
    val dialogDescriptionColor = Color.White.copy(alpha = 0.72f)
    val dialogButtonColor = Color(0xFF77A6FF)
    const val dialogButtonTextSizePx = 24f

    /**
     * 592 plus the 28 hint height ends at 620, six above the create button top of 626.
     */
    const val exampleHintTopPx = 592f

    /**
     * 205 + 280 + 205 = 690 centers the button, and its 80 height ends at 706, leaving 20 to the
     * card bottom of 726.
     */
    const val createButtonLeftPx = 205f
    const val createButtonTopPx = 626f
    const val createButtonWidthPx = 280f
    const val createButtonHeightPx = 80f
    /**
     * Half the 80 height, which gives a pill shape.
     */
    const val createButtonRadiusPx = 40f
    /**
     * 57 + 166 + 57 = 280, the button width, and 166 holds the 30 icon, the 6 gap and the 130
     * text.
     */
    const val createContentLeftPx = 57f
    const val createContentWidthPx = 166f
    const val createContentRightPx = 57f
    val createButtonColor = Color.White.copy(alpha = 0.20f)
    val plusIconColor = Color.White
    const val plusIconSizePx = 30f
    const val createIconTextGapPx = 6f
    const val createTextWidthPx = 130f
    const val createTextSizePx = 26f
    const val createLineHeightPx = 26f

    const val nextButtonWidthPx = 690f
    const val nextButtonHeightPx = 90f
    const val nextButtonRadiusPx = 233f
    const val cardToNextGapPx = 40f
    const val nextTextSizePx = 28f
    const val nextLineHeightPx = 32f
    val nextButtonTextColor = Color.White

    const val scrollbarReservePx = 14f
    const val scrollbarMinThumbHeightPx = 40f
    const val scrollbarThumbWidthPx = 4f
    /**
     * The touch area is wider than the 4 thumb and track, and 14 is reserved beside the list.
     */
    const val scrollbarTouchWidthPx = 10f
    const val scrollbarTrackWidthPx = 4f
    val scrollbarTrackColor = Color.White.copy(alpha = 0.10f)
    val scrollbarThumbColor = Color.White.copy(alpha = 0.45f)

    /**
     * Stops at 0 and 0.34 share one color, so the first third is solid before it blends to the
     * second color by 0.94. Offset.Infinite as the end runs the gradient to the bottom-right
     * corner of the drawn area.
     */
    val nextButtonBrush = Brush.linearGradient(
        0f to Color(0xFFA100FF),
        0.34f to Color(0xFFA100FF),
        0.94f to Color(0xFF3896FC),
        start = Offset(0f, 0f),
        end = Offset.Infinite
    )
    /**
     * Two equal colors give a flat fill as a Brush, so it can take the place of nextButtonBrush
     * where a Brush is expected.
     */
    val nextButtonDisabledBrush = Brush.linearGradient(
        listOf(
            Color.White.copy(alpha = 0.12f),
            Color.White.copy(alpha = 0.12f)
        )
    )
}
