/*
 * Draws a logout glyph on a Canvas as three stroked shapes: an open door outline, a horizontal
 * shaft and a chevron arrowhead. Every point is a fraction of the canvas size, so the glyph scales
 * to any box.
 */
package cn.dormedex.noiz.ui.component.mine

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

@Composable
fun MineLogoutIcon(modifier: Modifier = Modifier, color: Color = Color(0xFFC85A5A)) {
    Canvas(modifier = modifier) {
        // Stroke width is 9% of the shorter side, which gives 2.16 on a 24x24 canvas.
        val stroke = Stroke(width = size.minDimension * 0.09f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        val doorLeft = size.width * 0.12f
        val top = size.height * 0.18f
        val bottom = size.height * 0.82f
        val gap = size.height * 0.28f
        val endGap = size.height * 0.72f
        val doorRight = size.width * 0.58f
        // The path draws three sides of the door, then the right edge only from top to 28% and
        // from 72% to bottom, leaving an opening for the arrow.
        drawPath(Path().apply {
            moveTo(doorRight, top)
            lineTo(doorLeft, top)
            lineTo(doorLeft, bottom)
            lineTo(doorRight, bottom)
            moveTo(doorRight, top)
            lineTo(doorRight, gap)
            moveTo(doorRight, endGap)
            lineTo(doorRight, bottom)
        }, color, style = stroke)
        val y = size.height * 0.5f
        // The shaft runs at mid-height from 36% to 88% of the width, ending where the chevron tip
        // sits.
        drawLine(color, Offset(size.width * 0.36f, y), Offset(size.width * 0.88f, y), strokeWidth = size.minDimension * 0.09f, cap = StrokeCap.Round)
        val right = size.width * 0.88f
        drawPath(Path().apply {
            moveTo(size.width * 0.72f, size.height * 0.34f)
            lineTo(right, y)
            lineTo(size.width * 0.72f, size.height * 0.66f)
        }, color, style = stroke)
    }
}
