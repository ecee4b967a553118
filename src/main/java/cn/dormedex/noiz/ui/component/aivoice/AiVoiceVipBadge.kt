/*
 * Draws a scaled VIP badge: a Box sized from the design tokens holds a Canvas that fills an
 * outline with the type's brush, and a single-line label on top. Path points are design-pixel
 * values times the measured size over the design size, so the shape stretches to whatever the Box
 * measures. The edge only picks the side that gets the pill end.
 */
package cn.dormedex.noiz.ui.component.aivoice

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import cn.dormedex.noiz.ui.base.rememberDesignScaler

@Composable
internal fun AiVoiceVipBadge(
    type: AiVoiceVipBadgeType,
    edge: AiVoiceVipBadgeEdge,
    modifier: Modifier = Modifier,
) {
    // Every size below goes through this one scaler, so the outline box and the label keep their
    // design proportions to each other.
    val scaler = rememberDesignScaler()

    Box(
        modifier = modifier
            .width(scaler.pxToDp(AiVoiceVipBadgeTokens.widthPx))
            .height(scaler.pxToDp(AiVoiceVipBadgeTokens.heightPx)),
        contentAlignment = Alignment.TopStart,
    ) {
        // matchParentSize gives the Canvas the Box's token-derived size without taking part in
        // measuring it.
        Canvas(modifier = Modifier.matchParentSize()) {
            // A Box measuring 188 by 56 maps design x 80 to 160 and design y 14 to 28, since each
            // point is scaled by width/widthPx or height/heightPx.
            val width = size.width
            val height = size.height
            // Badge outline: square corner on one side, rounded pill end on the other, scaled from the design size.
            val outline = Path().apply {
                // The right-pill path starts 10 design px down the left edge, runs to a square
                // bottom-left corner, then along the bottom to x 80.
                if (edge == AiVoiceVipBadgeEdge.PillOnRight) {
                    moveTo(0f, 10f * height / AiVoiceVipBadgeTokens.heightPx)
                    lineTo(0f, height)
                    lineTo(80f * width / AiVoiceVipBadgeTokens.widthPx, height)
                    // These two curves form the right end, reaching x = width at y 14, half the 28
                    // px height, so the end turns with radius 14 (94 minus 80).
                    cubicTo(
                        87.73199f * width / AiVoiceVipBadgeTokens.widthPx,
                        height,
                        width,
                        21.731987f * height / AiVoiceVipBadgeTokens.heightPx,
                        width,
                        14f * height / AiVoiceVipBadgeTokens.heightPx,
                    )
                    cubicTo(
                        width,
                        6.268014f * height / AiVoiceVipBadgeTokens.heightPx,
                        87.73199f * width / AiVoiceVipBadgeTokens.widthPx,
                        0f,
                        80f * width / AiVoiceVipBadgeTokens.widthPx,
                        0f,
                    )
                    // The path returns along the top to x 10, then a radius-10 curve rounds the
                    // top-left corner back to the start point.
                    lineTo(10f * width / AiVoiceVipBadgeTokens.widthPx, 0f)
                    cubicTo(
                        4.477152f * width / AiVoiceVipBadgeTokens.widthPx,
                        0f,
                        0f,
                        4.477152f * height / AiVoiceVipBadgeTokens.heightPx,
                        0f,
                        10f * height / AiVoiceVipBadgeTokens.heightPx,
                    )
                } else {
                    // The mirror image has a square bottom-right corner, a radius-14 pill end on
                    // the left between x 0 and 14, and a radius-10 top-right corner between x 84
                    // and 94.
                    moveTo(width, 10f * height / AiVoiceVipBadgeTokens.heightPx)
                    lineTo(width, height)
                    lineTo(14f * width / AiVoiceVipBadgeTokens.widthPx, height)
                    cubicTo(
                        6.268013f * width / AiVoiceVipBadgeTokens.widthPx,
                        height,
                        0f,
                        21.731987f * height / AiVoiceVipBadgeTokens.heightPx,
                        0f,
                        14f * height / AiVoiceVipBadgeTokens.heightPx,
                    )
                    cubicTo(
                        0f,
                        6.268014f * height / AiVoiceVipBadgeTokens.heightPx,
                        6.268013f * width / AiVoiceVipBadgeTokens.widthPx,
                        0f,
                        14f * width / AiVoiceVipBadgeTokens.widthPx,
                        0f,
                    )
                    lineTo(84f * width / AiVoiceVipBadgeTokens.widthPx, 0f)
                    cubicTo(
                        89.52285f * width / AiVoiceVipBadgeTokens.widthPx,
                        0f,
                        width,
                        4.477152f * height / AiVoiceVipBadgeTokens.heightPx,
                        width,
                        10f * height / AiVoiceVipBadgeTokens.heightPx,
                    )
                }
                close()
            }
            // drawPath fills by default, so the brush covers the whole outline with no stroke.
            drawPath(path = outline, brush = type.backgroundBrush)
        }
        // TopStart alignment puts the label at the Box origin, so the offset alone moves it 8 px
        // right and 3 px down into an 80 by 22 box. With font padding off, the 20 px line fits
        // inside that box.
        Text(
            text = type.label,
            modifier = Modifier
                .width(scaler.pxToDp(AiVoiceVipBadgeTokens.textWidthPx))
                .height(scaler.pxToDp(AiVoiceVipBadgeTokens.textHeightPx))
                .offset(
                    x = scaler.pxToDp(AiVoiceVipBadgeTokens.textLeftPx),
                    y = scaler.pxToDp(AiVoiceVipBadgeTokens.textTopPx),
                ),
            color = type.textColor,
            fontSize = scaler.pxToSp(AiVoiceVipBadgeTokens.textSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(AiVoiceVipBadgeTokens.lineHeightPx),
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}
