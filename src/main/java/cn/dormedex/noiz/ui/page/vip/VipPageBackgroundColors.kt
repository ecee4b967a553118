/*
 * Describes one VIP page background as a base color, a translucent mask color with two gradient
 * stops, two fade stops, and a drawable with its height and vertical offset in pixels, and
 * provides two presets, Default and Enterprise.
 */
package cn.dormedex.noiz.ui.page.vip

import androidx.compose.ui.graphics.Color
import cn.dormedex.noiz.R

internal data class VipPageBackgroundColors(
    val baseColor: Color,
    val maskColor: Color,
    val maskHoldStop: Float,
    val maskTransparentStop: Float,
    val fadeStartStop: Float,
    val fadeEndStop: Float,
    val imageRes: Int,
    val imageHeightPx: Float,
    val imageOffsetYPx: Float
) {
    companion object {
        val Default = VipPageBackgroundColors(
            baseColor = Color(0xFF00000A),
            maskColor = Color(0x28D7FFFF),
            maskHoldStop = 0.30f,
            maskTransparentStop = 0.46f,
            fadeStartStop = 0.14f,
            fadeEndStop = 0.38f,
            imageRes = R.drawable.vip_bg_default,
            imageHeightPx = 1332.8805f,
            imageOffsetYPx = -658f
        )

        /**
         * Shares the mask color and fade stops with Default. It differs in base color, drawable,
         * image height and offset, and it sets maskHoldStop to 0 rather than 0.30.
         */
        val Enterprise = VipPageBackgroundColors(
            baseColor = Color(0xFF212852),
            maskColor = Color(0x28D7FFFF),
            maskHoldStop = 0f,
            maskTransparentStop = 0.38f,
            fadeStartStop = 0.14f,
            fadeEndStop = 0.38f,
            imageRes = R.drawable.vip_bg_enterprise,
            imageHeightPx = 1334f,
            imageOffsetYPx = -338f
        )
    }
}
