/*
 * Defines the two badge styles, each bundling a label, its text color and the brush that fills the
 * badge outline.
 */
package cn.dormedex.noiz.ui.component.aivoice

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal enum class AiVoiceVipBadgeType(
    val label: String,
    val textColor: Color,
    val backgroundBrush: Brush,
) {
    /**
     * This gradient shades left to right across the badge, while Enterprise shades top to bottom.
     */
    Svip(
        label = "专业会员",
        textColor = Color(0xFF492E02),
        backgroundBrush = Brush.horizontalGradient(
            colors = listOf(
                Color(0xFFFAE4D5),
                Color(0xFFF6C8AE),
            ),
        ),
    ),
    Enterprise(
        label = "企业会员",
        textColor = Color.White,
        backgroundBrush = Brush.verticalGradient(
            colors = listOf(
                Color(0xFF164ED4),
                Color(0xFF2760E8),
            ),
        ),
    ),
}
