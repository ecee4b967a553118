/*
 * Draws a square payment badge on a Canvas: a filled rounded rectangle covering the whole draw
 * area, then a white glyph parsed from path data and fitted into a fixed sub-rectangle. The frame
 * is given in a 56-unit container space. drawPathInFrame first turns that frame into pixels using
 * the current size, then stretches the glyph's own bounds onto that pixel rectangle. Every step
 * depends only on the size, so the icon follows whatever the modifier gives it, with width and
 * height scaled independently.
 */
package cn.dormedex.noiz.ui.component.vip

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser

/**
 * Side length of the reference space that frame coordinates use; dividing the canvas size by it
 * gives pixels per unit.
 */
private const val AlipayContainer = 56f

private const val AlipayPathData =
    "M30.658503 23.930027C33.952766 17.963058 35.133724 12.275791 35.133724 12.275791L24.069977 12.275791L24.069977 8.0802689L37.215954 8.0802689L37.215954 6.2777476L24.069977 6.2777476L24.069977 0L18.071928 0L18.071928 6.2777476L6.106915 6.2777476L6.106915 8.0802689L18.071928 8.0802689L18.071928 12.275791L7.9094377 12.275791L7.9094377 14.078314L28.5452 14.078314C28.5452 14.389094 28.5452 14.389094 28.234421 14.668796C28.234421 16.751019 26.742678 19.734503 25.53064 22.158585C10.302442 16.160536 5.7961378 19.765581 4.6151743 20.356062C-5.5473175 27.535067 4.024693 36.516602 5.5164356 36.205818C16.269409 38.59882 23.168718 34.1236 27.954721 28.436331C28.265501 28.74711 28.5452 28.74711 28.85598 28.74711C32.150246 30.549633 48 38.008343 48 38.008343L48 29.026814C45.606998 28.995733 36.936249 26.012253 30.658503 23.930027ZM22.889013 26.602728C15.399224 36.174744 6.448772 33.191257 4.9570303 32.569698C1.3830653 31.668442 0.17102514 25.07991 4.6462507 22.997688C12.13604 20.604687 18.693487 23.308468 23.479492 25.701469C23.168713 26.323029 22.889008 26.602728 22.889013 26.602728Z"

private val AlipayPathFrame = Rect(left = 3.250f, top = 8.000f, right = 51.250f, bottom = 46.008343f)

@Composable
fun VipAlipayPayIcon(modifier: Modifier = Modifier) {
    val path = PathParser().parsePathString(AlipayPathData).toPath().apply {
        // NonZero winding decides which overlapping or nested regions of the glyph are filled.
        fillType = PathFillType.NonZero
    }
    Canvas(modifier = modifier) {
        drawRoundRect(
            color = Color(0xFF198BF6),
            cornerRadius = CornerRadius(x = size.width * 0.17857143f, y = size.height * 0.17857143f),
        )
        drawPathInFrame(path, AlipayPathFrame, Color.White)
    }
}

// Fits the path's bounds into [frame], which is given in units of a 56x56 container.
private fun DrawScope.drawPathInFrame(
    path: Path,
    frame: Rect,
    color: Color
) {
    val bounds = path.getBounds()
    val scaleX = size.width / AlipayContainer
    val scaleY = size.height / AlipayContainer
    val targetLeft = frame.left * scaleX
    val targetTop = frame.top * scaleY
    val targetWidth = (frame.right - frame.left) * scaleX
    val targetHeight = (frame.bottom - frame.top) * scaleY
    // Each axis gets its own factor, so the glyph fills the frame exactly, and its aspect ratio
    // changes whenever the frame's ratio differs from that of the bounds.
    val pathScaleX = targetWidth / (bounds.right - bounds.left)
    val pathScaleY = targetHeight / (bounds.bottom - bounds.top)

    val translatedPath = Path().apply {
        addPath(path, offset = Offset(-bounds.left, -bounds.top))
    }

    // The last transform listed applies to the path first: it is scaled about the origin, then
    // moved. Because of this order, targetLeft and targetTop stay in pixels and are not multiplied
    // by the path scale.
    withTransform({
        translate(left = targetLeft, top = targetTop)
        scale(scaleX = pathScaleX, scaleY = pathScaleY, pivot = Offset.Zero)
    }) {
        drawPath(translatedPath, color = color)
    }
}
