/*
 * Holds design-pixel sizes for the 94 by 28 badge and its label box, all converted by the scaler.
 */
package cn.dormedex.noiz.ui.component.aivoice

internal object AiVoiceVipBadgeTokens {
    const val widthPx = 94f
    const val heightPx = 28f
    const val textWidthPx = 80f
    const val textHeightPx = 22f
    const val textLeftPx = 8f
    const val textTopPx = 3f
    const val textSizePx = 20f
    const val lineHeightPx = 20f
}
