/*
 * Holds the fixed sizes, gaps and colors for the create-role content area. Sizes are bare Float
 * pixel numbers, not Dp values, and several radii are exactly half of their matching height.
 */
package cn.dormedex.noiz.ui.page.role

import androidx.compose.ui.graphics.Color

/** 创建角色内容区设计稿的 px 视觉 token。 */
internal object CreateRoleTokens {
    const val errorMessageWidthPx = 600f
    /**
     * This is two lines at the 28 px line height below, so the error box fits two lines of text.
     */
    const val errorMessageHeightPx = 56f
    const val errorMessageTextSizePx = 22f
    const val errorMessageLineHeightPx = 28f
    const val nameFieldHeightPx = 88f
    const val nameFieldCornerRadiusPx = 24f
    const val nameFieldTextSizePx = 26f
    const val nameFieldHorizontalPaddingPx = 30f
    const val uploadCardHeightPx = 660f
    const val uploadCardCornerRadiusPx = 28f
    const val uploadCardHorizontalPaddingPx = 30f
    const val uploadCardVerticalPaddingPx = 36f
    const val uploadIconSizePx = 60f
    const val uploadDashWidthPx = 600f
    const val uploadDashHeightPx = 200f
    const val uploadDashCornerRadiusPx = 24f
    const val uploadDashStrokePx = 2f
    /**
     * With the 10 px gap, this gives a 24 px repeat along the dashed border: 14 px drawn and 10 px
     * blank.
     */
    const val uploadDashLengthPx = 14f
    const val uploadDashGapPx = 10f
    const val uploadHintTextSizePx = 26f
    const val uploadHintCapsuleWidthPx = 330f
    const val uploadHintCapsuleHeightPx = 80f
    /**
     * This is half of the 80 px capsule height, which rounds both ends into full semicircles.
     */
    const val uploadHintCapsuleRadiusPx = 40f
    const val uploadHintCapsuleHorizontalPaddingPx = 20f
    const val uploadBodyWidthPx = 576f
    const val uploadBodyTextSizePx = 24f
    const val uploadBodyLineHeightPx = 30f
    const val uploadDashToTextGapPx = 42f
    const val uploadDashTopGapPx = 12f
    const val uploadBodyHorizontalInsetPx = 8f
    const val uploadBulletWidthPx = 22f
    const val uploadBulletGapPx = 14f
    const val uploadButtonBottomGapPx = 14f
    const val nameToUploadGapPx = 28f
    const val uploadToButtonGapPx = 48f
    const val createErrorToButtonGapPx = 8f
    const val uploadErrorToButtonGapPx = 10f
    const val selectedFileRowWidthPx = 500f
    const val selectedFileCancelSizePx = 32f
    const val submitButtonHeightPx = 92f
    /**
     * This is half of the 92 px button height, so both ends of the submit button are fully round.
     */
    const val submitButtonCornerRadiusPx = 46f
    const val submitButtonBorderPx = 1f
    const val submitButtonTextSizePx = 30f

    /**
     * This is translucent white over the page background; the upload card fill and the dash stroke
     * below are also translucent white.
     */
    val nameFieldColor = Color.White.copy(alpha = 0.1f)
    val nameTextColor = Color.White
    val namePlaceholderColor = Color.White.copy(alpha = 0.9f)
    val uploadCardColor = Color.White.copy(alpha = 0.08f)
    val uploadDashColor = Color.White.copy(alpha = 0.2f)
    val uploadBodyTextColor = Color.White.copy(alpha = 0.5f)
    val uploadHintTextColor = Color.White
    /**
     * The FF alpha byte in these ARGB literals makes the capsule and error colors fully opaque.
     */
    val uploadHintCapsuleColor = Color(0xFF5C7EFE)
    val uploadSuccessCapsuleColor = Color(0xFF3FAF6B)
    val errorMessageColor = Color(0xFFFF7070)
    val submitButtonBorderColor = Color.White.copy(alpha = 0.16f)
    val submitButtonTextColor = Color.White
}
