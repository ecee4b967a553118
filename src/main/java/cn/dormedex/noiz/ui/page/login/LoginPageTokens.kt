/*
 * Defines the fixed sizes, gaps, colors and one shared text style for the login dialog and its
 * backdrop. There is no logic here. Sizes are plain Float constants whose names end in Px. Colors
 * are either ARGB literals, where the leading byte is alpha, or White and Black with an explicit
 * alpha.
 */
package cn.dormedex.noiz.ui.page.login

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle

internal object LoginPageTokens {
    const val dialogWidthPx = 820f
    const val dialogHeightPx = 980f
    const val dialogCornerRadiusPx = 40f
    const val closeButtonSizePx = 48f
    const val closeButtonTopPaddingPx = 22f
    const val closeButtonEndPaddingPx = 22f
    const val closeButtonTextSizePx = 38f
    /**
     * The dialog width minus both paddings is 820 - 48 - 48 = 724, which equals
     * loginButtonWidthPx. Changing the dialog width or either padding without updating the button
     * width breaks that match.
     */
    const val contentHorizontalPaddingPx = 48f
    const val contentTopPaddingPx = 112f
    const val contentBottomPaddingPx = 60f
    const val titleSizePx = 40f
    const val titleToPhoneLabelGapPx = 56f
    const val labelSizePx = 30f
    const val labelToFieldGapPx = 18f
    const val phoneToCodeLabelGapPx = 42f
    const val fieldHeightPx = 100f
    const val fieldCornerRadiusPx = 12f
    const val inputHorizontalPaddingPx = 25f
    const val placeholderTextSizePx = 26f
    const val fieldTextSizePx = 26f
    const val codeFieldGapPx = 16f
    /**
     * The code button and its 16 gap together take 206 + 16 = 222 of the 724 content width.
     */
    const val codeButtonWidthPx = 206f
    const val codeButtonTextSizePx = 26f
    const val codeToButtonGapPx = 56f
    const val loginButtonWidthPx = 724f
    const val loginButtonHeightPx = 100f
    const val loginButtonTextSizePx = 30f
    const val buttonToMessageGapPx = 28f
    const val messageTextSizePx = 24f
    const val messageLineHeightPx = 30f

    val overlayColor = Color.Black.copy(alpha = 0.56f)
    /**
     * An alpha byte of 0x33 is about 20 percent opacity. The masks below use 0x50, 0x26 and 0xA3,
     * so the bottom mask is the most opaque of the three.
     */
    val dialogSurfaceColor = Color(0x3317223A)
    val dialogStrokeColor = Color.White.copy(alpha = 0.14f)

    val backgroundTopColor = Color(0xFF120D24)
    val backgroundMidColor = Color(0xFF1A1030)
    val backgroundBottomColor = Color(0xFF090713)
    val backgroundGlowBlue = Color(0xFF4B379C)
    val backgroundGlowPurple = Color(0xFF6732BC)
    val backgroundGlowCyan = Color(0xFF573FAF)
    val backgroundOrbColor = Color(0xFFD9CCFF).copy(alpha = 0.035f)

    val dialogTopMaskColor = Color(0x50142033)
    val dialogMidMaskColor = Color(0x26142033)
    val dialogBottomMaskColor = Color(0xA3121C30)

    val labelColor = Color(0xE6FFFFFF)
    val placeholderColor = Color(0x80FFFFFF)
    val fieldTextColor = Color.White.copy(alpha = 0.9f)
    val fieldBackgroundColor = Color.White.copy(alpha = 0.15f)
    val fieldStrokeColor = Color.White.copy(alpha = 0.40f)
    val codeButtonColor = Color(0xFF5C7EFE)
    val loginButtonStart = Color(0xFFA100FF)
    val loginButtonEnd = Color(0xFF3896FC)
    val errorMessageColor = Color(0xFFFF6B6B)
    val successMessageColor = Color.White.copy(alpha = 0.82f)

    /**
     * includeFontPadding = false drops the extra top and bottom font padding Android adds, so text
     * height follows the font's line metrics.
     */
    val textStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
}
