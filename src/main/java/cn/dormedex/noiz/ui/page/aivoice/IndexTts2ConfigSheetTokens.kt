/*
 * Holds the fixed layout numbers and colors for the IndexTts2 configuration sheet: a tab row, a
 * block of slider rows, an upload card with a dashed box, hint, error text and button, a
 * description and a confirm button. All Px values share one unit in which the sheet is 750 wide
 * and 1230 tall, and positions are left or top offsets. The object only stores values and applies
 * no scaling itself. Many entries depend on each other, so changing one width often means moving a
 * neighbor's left edge or a parent's width as well.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal object IndexTts2ConfigSheetTokens {
    const val sheetWidthPx = 750f
    const val sheetHeightPx = 1230f
    const val sheetTopRadiusPx = 67f

    const val tabsTopPx = 40f
    /**
     * 57 + 636 = 693 leaves 57 on the right, so the tab row is centered in the 750 sheet. The
     * sliders (83 + 584), the description (87 + 576) and the upload card (45 + 660) are centered
     * the same way.
     */
    const val tabsLeftPx = 57f
    const val tabsWidthPx = 636f
    const val tabsHeightPx = 94f
    const val tabGapPx = 22f
    const val tabHeightPx = 80f
    const val tabRadiusPx = 8f
    const val tabTextVisualTopPx = 24f
    const val tabTextSizePx = 26f
    const val tabLineHeightPx = 32f

    const val slidersTopPx = 168f
    const val slidersLeftPx = 83f
    const val slidersWidthPx = 584f
    const val slidersHeightPx = 698f
    /**
     * Rows repeat at a pitch of 36 + 72 = 108, and the label, track and value boxes are each sized
     * to the 36 row height.
     */
    const val sliderRowHeightPx = 36f
    const val sliderRowGapPx = 72f
    const val sliderLabelTopPx = 0f
    const val sliderLabelWidthPx = 56f
    const val sliderLabelHeightPx = 36f
    const val sliderLabelTextSizePx = 28f
    const val sliderLabelLineHeightPx = 32f
    /**
     * The track starts 16 past the 56-wide label, and 72 + 460 = 532 is exactly sliderValueLeftPx.
     * Then 532 + 52 = 584 equals slidersWidthPx, so widening the track means moving the value box
     * and the block width together.
     */
    const val trackLeftPx = 72f
    const val trackTopInRowPx = 0f
    const val trackWidthPx = 460f
    const val trackHeightPx = 8f
    /**
     * 9 centers the 8-high track inside the 26-high touch strip, since (26 - 8) / 2 = 9. The 26
     * thumb fills that strip.
     */
    const val trackVisualTopPx = 9f
    const val trackTouchHeightPx = 26f
    const val thumbSizePx = 26f
    /**
     * This is unitless, unlike the Px entries around it.
     */
    const val valueStep = 0.1f
    const val sliderValueLeftPx = 532f
    const val sliderValueTopPx = 0f
    const val sliderValueWidthPx = 52f
    const val sliderValueHeightPx = 36f
    const val sliderValueTextSizePx = 28f
    const val sliderValueLineHeightPx = 32f

    const val uploadDashedBoxTopPx = 168f
    const val uploadDashedBoxLeftPx = 76f
    const val uploadDashedBoxWidthPx = 600f
    const val uploadDashedBoxHeightPx = 200f
    const val uploadDashedRadiusPx = 10f
    const val uploadDashedStrokeWidthPx = 2f
    const val uploadDashWidthPx = 10f
    const val uploadDashGapPx = 8f
    const val uploadIconSizePx = 60f
    const val uploadHintTopPx = 399f
    const val uploadHintLeftPx = 75f
    const val uploadHintWidthPx = 576f
    /**
     * 90 fits two lines at the 45 line height.
     */
    const val uploadHintHeightPx = 90f
    const val uploadHintTextSizePx = 24f
    const val uploadHintLineHeightPx = 45f
    const val uploadButtonTopPx = 580f
    /**
     * 235 + 280 / 2 = 375, which is half of 750, so the button is horizontally centered. The
     * confirm button is centered the same way with 180 + 390 / 2.
     */
    const val uploadButtonLeftPx = 235f
    const val uploadButtonWidthPx = 280f
    const val uploadButtonHeightPx = 80f
    const val uploadButtonRadiusPx = 225f
    const val uploadButtonTextSizePx = 26f
    const val uploadButtonLineHeightPx = 32f
    const val uploadErrorTopPx = 498f
    const val uploadErrorLeftPx = 75f
    const val uploadErrorWidthPx = 600f
    const val uploadErrorHeightPx = 62f
    const val uploadErrorTextSizePx = 22f
    const val uploadErrorLineHeightPx = 28f
    const val uploadCardTopPx = 140f
    const val uploadCardLeftPx = 45f
    const val uploadCardWidthPx = 660f
    const val uploadCardHeightPx = 570f
    const val uploadCardRadiusPx = 28f
    const val uploadContentWidthPx = 750f
    const val uploadContentHeightPx = 690f

    const val descriptionTopPx = 765f
    const val descriptionLeftPx = 87f
    const val descriptionWidthPx = 576f
    const val descriptionHeightPx = 99f
    const val descriptionTextSizePx = 22f
    const val descriptionLineHeightPx = 33f
    /**
     * 3 lines of 33 give exactly descriptionHeightPx 99, so raising the line count or the line
     * height needs a matching height.
     */
    const val descriptionMaxLines = 3

    const val confirmTopPx = 873f
    const val confirmLeftPx = 180f
    const val confirmWidthPx = 390f
    const val confirmHeightPx = 90f
    /**
     * 45 is half the 90 height, which gives the button fully rounded ends.
     */
    const val confirmRadiusPx = 45f
    const val confirmTextSizePx = 28f
    const val confirmLineHeightPx = 32f

    const val selectedFileRowWidthPx = 500f
    const val selectedFileCancelSizePx = 32f
    const val selectedFileTextSizePx = 24f
    const val selectedFileLineHeightPx = 30f
    const val badgeWidthPx = 94f
    /**
     * This is negative, so the badge sits 14 above the edge it is measured from.
     */
    const val badgeTopPx = -14f

    val overlayColor = Color.Black.copy(alpha = 0.7f)
    val sheetColor = Color(0xFF2E2E3B)
    val selectedTabColors = listOf(Color(0xFFA100FF), Color(0xFF3896FC))
    /**
     * Both stops are the same color, so this is a flat 15% white fill held as a Brush, sharing its
     * type with the gradient fills.
     */
    val inactiveTabBrush = Brush.linearGradient(listOf(Color.White.copy(alpha = 0.15f), Color.White.copy(alpha = 0.15f)))
    /**
     * The gradient runs from the origin to (330, 90). With linearGradient's default clamp mode,
     * the end color fills everything beyond that point.
     */
    val confirmBrush = Brush.linearGradient(
        colors = listOf(Color(0xFFA100FF), Color(0xFF3896FC)),
        start = Offset.Zero,
        end = Offset(330f, 90f)
    )
    val disabledConfirmBrush = Brush.linearGradient(
        colors = listOf(Color.White.copy(alpha = 0.16f), Color.White.copy(alpha = 0.16f))
    )
    val tabTextColor = Color.White
    val sliderLabelColor = Color.White.copy(alpha = 0.9f)
    val sliderValueColor = Color.White.copy(alpha = 0.9f)
    val trackColor = Color.White.copy(alpha = 0.2f)
    val activeTrackColor = Color(0xFFE7E7E8)
    val uploadCardColor = Color.White.copy(alpha = 0.08f)
    val uploadDashedStrokeColor = Color.White.copy(alpha = 0.2f)
    val uploadHintTextColor = Color.White.copy(alpha = 0.5f)
    val uploadButtonColor = Color(0xFF5C7EFE)
    val uploadSuccessButtonColor = Color(0xFF3FAF6B)
    val uploadButtonTextColor = Color.White
    val uploadErrorColor = Color(0xFFFF7070)
    val descriptionColor = Color.White.copy(alpha = 0.5f)
    val confirmTextColor = Color.White
    val disabledConfirmTextColor = Color.White.copy(alpha = 0.55f)
}
