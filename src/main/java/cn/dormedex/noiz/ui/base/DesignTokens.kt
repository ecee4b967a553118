/*
 * Holds the layout constants, colours and background resource for the bottom bar screen. Sizes are
 * in px on the 750-wide design canvas, meant for DesignScaler conversion.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Color
import cn.dormedex.noiz.R

internal object DesignTokens {
    const val designBaseWidthDp = 375f // 对齐设计参数基准宽度
    /**
     * 375 dp times 2 gives the 750 px canvas used by every px value here.
     */
    const val designCanvasWidthPx = designBaseWidthDp * 2f

    val backgroundBaseColor = Color(0xFF00000A)

    // 背景遮罩色
    val backgroundMaskColor = Color(0x28D7FFFF)

    /**
     * Background image resource.
     */
    val backgroundImageRes = R.drawable.bg_ai_voice_select

    /** 背景整体底移（px，正值=往下移）。0 为不移动；负值=往上移。 */
    const val backgroundTextureOffsetYPx = -521f
    /**
     * 背景图区高度（750 画布，px）。
     */
    const val backgroundTextureHeightPx = 1332.8805f

    // 背景遮罩渐变节点
    const val backgroundMaskTransparentStop  = 0.46f

    /**
     * The mask stops are not in ascending order: hold is at 0.30 and transparent at 0.46.
     */
    const val backgroundMaskHoldStop         = 0.30f
    const val backgroundFadeStartStop        = 0.14f

    const val backgroundFadeEndStop          = 0.38f

    // B_底栏：液态玻璃底部 175px 高。
    const val bottomBarHeightPx = 175f
    val bottomBarColor = Color(0xFF2C2C31)

    /**
     * Four 150 px slots at x 0, 150, 450 and 600 leave x 300 to 450 free for the centre button.
     */
    const val tabItemWidthPx = 150f
    const val tabItemHeightPx = 148f

    // 每 Tab 占位 150px，Y 偏移 26。
    const val tabDiscoverX = 0f
    const val tabRoleX = 150f
    const val tabVipX = 450f
    const val tabMineX = 600f
    const val tabTopOffsetPx = 26f

    val tabActiveStart = Color(0xFFA100FF)
    val tabActiveEnd = Color(0xFF3896FC)
    val tabInactiveIconColor = Color.White.copy(alpha = 0.9f)
    val tabInactiveTextColor = Color.White.copy(alpha = 0.8f)
    val tabActiveTextColor = Color.White
    /**
     * The icon text box starts at x 55 and is 40 wide, so its centre is 55 + 20 = 75, the middle
     * of a 150 px tab.
     */
    const val smallIconTextSizePx = 20f

    // iconframe：同一盒 top=84，高 24。
    const val smallIconTextTopPx = 84f
    const val smallIconTextWidthPx = 40f
    const val smallIconTextHeightPx = 24f
    const val smallIconTextX = 55f
    /**
     * Sits 2 px higher than the other tabs' text top.
     */
    const val mineTextTopPx = 82f

    /** AI配音按钮顶部偏移（px）；圆本体 111px */
    const val aiVoiceTopOffsetPx = 19f

    /** AI配音按钮 X（px） */
    const val aiVoiceX = 319f

    /**
     * The circle spans x 319 to 430, with its centre at 374.5, next to the bar bump's peak at x
     * 375.
     */
    const val aiVoiceCircleSizePx = 111f
    const val aiVoiceGlyphTopOffsetPx = 22.2f
    const val aiVoiceGlyphWidthPx = 40f
    /**
     * Matches the extent of the AiVoiceGlyphPath coordinates.
     */
    const val aiVoiceGlyphHeightPx = 43.599976f
    const val aiVoiceTextTopOffsetPx = 69f
    const val aiVoiceTextBoxHeightPx = 24f
    const val aiVoiceTextSizePx = 20f

    val aiVoiceActiveStart = Color(0xFFA100FF)
    val aiVoiceActiveEnd = Color(0xFF007BFF)
    val aiVoiceInactiveColor = Color.White.copy(alpha = 0.15f)
}
