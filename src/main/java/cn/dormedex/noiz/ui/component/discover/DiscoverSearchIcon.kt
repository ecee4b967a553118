/*
 * Draws a magnifier glyph by parsing SVG-style path data into a Compose Path and stretching it
 * onto a canvas. DiscoverSearchIcon builds the path and hands it to drawPathInFrame. That helper
 * maps a frame from a 40-by-40 design space onto the canvas size, then fits the path's own bounds
 * exactly into that frame. Because the fit is measured against the path bounds, the scale of the
 * path coordinates does not matter; only the frame and the canvas size set where the glyph appears
 * and how large it is.
 */
package cn.dormedex.noiz.ui.component.discover

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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

private val SearchColor = Color.White.copy(alpha = 0.9f)

/**
 * Path data in SVG path syntax, read by PathParser; its coordinates are later normalized by their
 * own bounds, so they need not share the 40-unit design space.
 */
private const val SearchPathData =
    "M34.325401 31.144598L28.1136 25.0462C30.092199 22.426397 31.2796 19.175999 31.2796 15.639798C31.2796 7.0021987 24.279001 0 15.639999 0C7.0017991 0 0 7.0021996 0 15.639798C0 24.278997 7.0015998 31.280401 15.639999 31.280401C19.620001 31.280401 23.242399 29.780996 26.002399 27.3328L32.223 33.439396C32.833996 34.0396 33.799801 34.014194 34.381001 33.381798C34.960796 32.749199 34.936398 31.746801 34.325401 31.144598ZM15.641001 28.521399C8.5274 28.521399 2.7614 22.754398 2.7614 15.6408C2.7614 8.5280008 8.5276003 2.7608001 15.641001 2.7608001C22.754004 2.7608001 28.520603 8.5277996 28.520603 15.6408C28.520603 22.754398 22.754004 28.521399 15.641001 28.521399Z"

private const val SearchContainerWidth = 40f
private const val SearchContainerHeight = 40f

/**
 * Target area in the 40-by-40 design space; the path bounds are stretched to fill it,
 * independently on each axis.
 */
private val SearchFrame = Rect(
    left = 2.60f,
    top = 3.06f,
    right = 37.40025f,
    bottom = 36.933346f,
)

/**
 * 发现页面搜索按钮白色放大镜图标。
 */
@Composable
fun DiscoverSearchIcon(
    modifier: Modifier = Modifier,
    color: Color = SearchColor,
) {
    val searchPath = PathParser()
        .parsePathString(SearchPathData)
        .toPath()
        .apply {
            // With NonZero, an inner contour is cut out of the fill only if it winds opposite to
            // the outer contour.
            fillType = PathFillType.NonZero
        }

    Canvas(modifier = modifier) {
        drawPathInFrame(
            path = searchPath,
            frame = SearchFrame,
            color = color,
            sourceWidth = SearchContainerWidth,
            sourceHeight = SearchContainerHeight,
        )
    }
}

private fun DrawScope.drawPathInFrame(
    path: Path,
    frame: Rect,
    color: Color,
    sourceWidth: Float,
    sourceHeight: Float,
) {
    val pathBounds = path.getBounds()
    // Design-to-canvas factors per axis; on an 80-by-80 canvas both are 2, giving targetLeft 5.2,
    // targetTop 6.12 and a target of about 69.60 by 67.75 pixels.
    val scaleX = size.width / sourceWidth
    val scaleY = size.height / sourceHeight
    val targetLeft = frame.left * scaleX
    val targetTop = frame.top * scaleY
    val targetWidth = (frame.right - frame.left) * scaleX
    val targetHeight = (frame.bottom - frame.top) * scaleY
    // Per-axis factor that makes the path's bounds exactly fill the target frame, so the glyph's
    // aspect follows the frame rather than the path.
    val pathScaleX = targetWidth / (pathBounds.right - pathBounds.left)
    val pathScaleY = targetHeight / (pathBounds.bottom - pathBounds.top)

    // Copies the path with its bounds' top-left moved to the origin, so scaling about Offset.Zero
    // does not shift it away from the target corner.
    val translatedPath = Path().apply {
        addPath(path, offset = Offset(-pathBounds.left, -pathBounds.top))
    }

    // The translate sits outside the scale, so the scaled path lands at targetLeft and targetTop
    // in canvas pixels rather than in scaled units.
    withTransform({
        translate(left = targetLeft, top = targetTop)
        scale(scaleX = pathScaleX, scaleY = pathScaleY, pivot = Offset.Zero)
    }) {
        drawPath(path = translatedPath, color = color)
    }
}
