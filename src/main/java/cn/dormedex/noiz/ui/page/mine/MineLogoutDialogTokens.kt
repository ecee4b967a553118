/*
 * Sizes and ARGB colours for the logout confirmation dialog, which shows a title above a cancel
 * button and a confirm button.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.compose.ui.graphics.Color

internal object MineLogoutDialogTokens {

    val dialogColor = Color(0xFF2E2E3B)

    const val dialogWidthPx = 610f

    const val dialogRadiusPx = 28f

    const val horizontalPaddingPx = 42f

    /**
     * The vertical values add up to 46 top + 40 title line + 42 gap + 78 buttons + 38 bottom =
     * 244.
     */
    const val topPaddingPx = 46f

    const val bottomPaddingPx = 38f

    const val titleSizePx = 32f

    const val titleLineHeightPx = 40f

    val titleColor = Color(0xFFFFFFFF)

    const val buttonHeightPx = 78f

    /**
     * Half of buttonHeightPx 78, so both ends of each button are fully round.
     */
    const val buttonRadiusPx = 39f

    /**
     * Two buttons plus buttonGapPx take 2 * 238 + 30 = 506. That fits inside the 610 dialog minus
     * 2 * 42 horizontal padding, which is 526.
     */
    const val buttonWidthPx = 238f

    const val buttonGapPx = 30f

    const val titleToButtonsGapPx = 42f

    const val buttonTextSizePx = 28f

    const val buttonTextLineHeightPx = 28f

    val cancelButtonColor = Color(0x29FFFFFF)

    val cancelTextColor = Color(0xE0FFFFFF)

    val confirmButtonColor = Color(0xFFC85A5A)

    val confirmTextColor = Color(0xFFFFFFFF)
}
