/*
 * Fixed pixel sizes, offsets and colors for the role list screen: the top message, role cards,
 * search bar, loading and scrollbar indicators, and dialogs. Lengths are plain Float pixels, and
 * left and top values are offsets inside a parent box, so several sets add up exactly to their
 * container size.
 */
package cn.dormedex.noiz.ui.page.role

import androidx.compose.ui.graphics.Color

internal object RoleListTokens {
    const val topMessageHeightPx = 30f
    const val topMessageLineHeightPx = 30f
    const val topMessageTextSizePx = 20f
    const val messageToListGapPx = 12f

    const val cardWidthPx = 690f
    const val cardHeightPx = 160f
    const val itemGapPx = 20f
    const val cardCornerRadiusPx = 10f
    val cardColor = Color.White.copy(alpha = 0.1f)

    /**
     * Content runs 15 + 655 = 670 across the 690 card and 45 + 70 = 115 down the 160 card, leaving
     * 45 below, so the row is vertically centred.
     */
    const val contentLeftPx = 15f
    const val contentTopPx = 45f
    const val contentWidthPx = 655f
    const val contentHeightPx = 70f

    /**
     * The group starts at 86, just past the 70 play icon, and its 68 height is the 34 name line
     * plus one 34 status line.
     */
    const val textGroupLeftPx = 86f
    const val textGroupTopPx = 1f
    const val textGroupWidthPx = 320f
    const val textGroupHeightPx = 68f
    const val roleNameHeightPx = 34f
    const val statusActionGapPx = 20f
    const val roleNameWidthPx = 320f
    const val roleNameTextSizePx = 28f
    const val roleNameLineHeightPx = 34f
    val primaryTextColor = Color.White.copy(alpha = 0.9f)

    const val statusTextSizePx = 24f
    const val statusLineHeightPx = 34f
    val secondaryTextColor = Color.White.copy(alpha = 0.7f)

    const val playIconSizePx = 70f
    /**
     * Two 112 buttons, the second at 132, leave a 20 gap and end at 244, the group width; the
     * group at 411 ends at 655, flush with the content row.
     */
    const val deleteButtonLeftPx = 132f
    const val actionTextSizePx = 22f
    const val actionTextLineHeightPx = 47f
    const val actionButtonWidthPx = 112f
    const val actionButtonHeightPx = 50f
    /**
     * A 25 radius is half the 50 button height, giving fully round ends.
     */
    const val actionButtonRadiusPx = 25f
    const val actionGroupLeftPx = 411f
    const val actionGroupTopPx = 11f
    const val actionGroupWidthPx = 244f
    const val actionGroupHeightPx = 50f
    val actionButtonColor = Color.White
    val deleteTextColor = Color(0xFFC85A5A)

    const val createdAtWidthPx = 320f
    const val createdAtTopPx = 40f
    const val createdAtHeightPx = 32f
    const val createdAtTextSizePx = 22f
    const val createdAtLineHeightPx = 32f

    const val searchWidthPx = 690f
    const val searchHeightPx = 90f
    const val searchRadiusPx = 213f
    const val searchTextLeftPx = 40f
    const val searchTextTopPx = 26f
    const val searchTextWidthPx = 548f
    const val searchTextHeightPx = 42f
    const val searchTextSizePx = 26f
    const val searchLineHeightPx = 42f
    const val searchIconSizePx = 40f
    /**
     * The 40 icon spans 25 to 65 of the 90 high bar, so it sits centred vertically.
     */
    const val searchIconLeftPx = 612f
    const val searchIconTopPx = 25f
    val searchPlaceholderColor = Color.White.copy(alpha = 0.7f)
    const val actionButtonAlpha = 0.1f
    val searchBackgroundColor = Color.White.copy(alpha = 0.15f)
    const val searchToMessageGapPx = 10f

    const val loadingSizePx = 34f
    const val loadingStrokePx = 4f
    const val scrollbarTrackWidthPx = 4f
    const val scrollbarThumbWidthPx = 6f
    const val scrollbarTouchWidthPx = 16f
    const val scrollbarMinThumbHeightPx = 56f
    val scrollbarTrackColor = Color.White.copy(alpha = 0.12f)
    val scrollbarThumbColor = Color.White.copy(alpha = 0.55f)

    const val dialogTitleTextSizePx = 30f
    const val dialogBodyTextSizePx = 24f
    const val dialogBodyLineHeightPx = 36f
    const val dialogButtonTextSizePx = 24f
    const val dialogContentTopPaddingPx = 8f
    val dialogColor = Color(0xFF20202A)
}
