/*
 * Draws a play button on a Canvas as two filled paths: a translucent circle and an opaque
 * triangle. Each path is fitted into its own rectangle inside a 60 by 60 design container. The
 * composable parses both path strings, then calls drawPathInFrame once per shape, circle first so
 * the triangle paints over it. drawPathInFrame converts the design frame to canvas pixels, shifts
 * the path so its bounds start at the origin, and stretches it to fill that frame. Colors default
 * to the private constants unless callers pass their own.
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
import androidx.compose.ui.graphics.vector.PathParser

/**
 * 外层圆 + 内部三角形。
 */
@Composable
fun DiscoverSoundPlayIcon(
    modifier: Modifier = Modifier,
    circleColor: Color = PlayCircleColor,
    triangleColor: Color = PlayTriangleColor,
) {
    // Under NonZero, an inner subpath wound opposite to its outer one stays unfilled, while one
    // wound the same way is filled.
    val pathCircle = PathParser().parsePathString(PlayCirclePathData).toPath().apply {
        fillType = PathFillType.NonZero
    }
    val pathTriangle = PathParser().parsePathString(PlayTrianglePathData).toPath().apply {
        fillType = PathFillType.NonZero
    }
    // Draw order sets stacking: the second drawPathInFrame call paints on top of the first.
    Canvas(modifier = modifier) {
        drawPathInFrame(
            path = pathCircle,
            frameLeft = PlayCircleFrame.left,
            frameTop = PlayCircleFrame.top,
            frameRight = PlayCircleFrame.right,
            frameBottom = PlayCircleFrame.bottom,
            color = circleColor,
            containerWidthDp = PlayContainerWidth,
            containerHeightDp = PlayContainerHeight,
        )
        drawPathInFrame(
            path = pathTriangle,
            frameLeft = PlayTriangleFrame.left,
            frameTop = PlayTriangleFrame.top,
            frameRight = PlayTriangleFrame.right,
            frameBottom = PlayTriangleFrame.bottom,
            color = triangleColor,
            containerWidthDp = PlayContainerWidth,
            containerHeightDp = PlayContainerHeight,
        )
    }
}

/**
 * Fits the path's bounding box exactly into a frame given in container units, with separate x and
 * y scales, so the drawn aspect ratio follows the frame and not the path. The path bounds must
 * have non-zero width and height, or the path scale divides by zero.
 */
private fun DrawScope.drawPathInFrame(
    path: Path,
    frameLeft: Float,
    frameTop: Float,
    frameRight: Float,
    frameBottom: Float,
    color: Color,
    containerWidthDp: Float,
    containerHeightDp: Float,
) {
    val bounds = path.getBounds()
    // Container-to-pixel factors. For a 120 by 120 px canvas and a 60-unit container both are 2,
    // so the circle frame's left of 5.25 becomes 10.5 px and its width of 49.5 becomes 99 px.
    val scaleX = size.width / containerWidthDp
    val scaleY = size.height / containerHeightDp
    val frameX = frameLeft * scaleX
    val frameY = frameTop * scaleY
    val frameW = (frameRight - frameLeft) * scaleX
    val frameH = (frameBottom - frameTop) * scaleY
    val scaleXPath = frameW / (bounds.right - bounds.left)
    val scaleYPath = frameH / (bounds.bottom - bounds.top)
    // Offsetting by the negated bounds origin puts the path's top-left at (0, 0), so the later
    // scale about Offset.Zero stretches it without pushing it out of the frame.
    val normalizedPath = Path().apply {
        addPath(path, Offset(-bounds.left, -bounds.top))
    }
    val previousSize = drawContext.size
    // Translate and scale change the shared canvas state, so restoring in finally keeps them from
    // leaking into the next shape's draw, even if drawing throws.
    drawContext.canvas.save()
    try {
        drawContext.transform.translate(frameX, frameY)
        // Applied after the translate, so path coordinates are scaled about the frame's corner,
        // not the canvas origin.
        drawContext.transform.scale(scaleXPath, scaleYPath, Offset.Zero)
        drawPath(normalizedPath, color)
    } finally {
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}

/**
 * Design container size, in the same units as the frame rectangles; the canvas size is divided by
 * these to get pixels per unit.
 */
private const val PlayContainerHeight = 60f
private const val PlayContainerWidth = 60f

private val PlayCirclePathData =
    "M24.749996 0C38.419285 0 49.5 11.08071 49.5 24.749996C49.5 38.419285 38.419285 49.5 24.749996 49.5C11.080711 49.5 0 38.419285 0 " +
        "24.749996C0 11.080711 11.08071 0 24.749996 0ZM21.299561 16.014711C19.989267 16.014711 18.926497 17.077484 18.926497 18.387777L18.926497 " +
        "30.876369C18.927044 31.743736 19.400766 32.541706 20.16198 32.957493C20.923193 33.373287 21.850611 33.340645 22.580711 32.872383L32.394806 " +
        "26.56694C33.855679 25.627998 33.846348 23.489399 32.377335 22.563244L22.563242 16.380165C22.184471 16.141449 21.745909 16.014755 21.298195 " +
        "16.014711L21.299561 16.014711Z"

private val PlayTrianglePathData =
    "M2.3730657 0C1.0627714 0 0 1.0627729 0 2.3730657L0 14.86166C0.00054788595 15.729026 0.4742704 16.526997 1.2354842 16.942783C1.9966967 " +
        "17.358578 2.9241145 17.325937 3.6542163 16.857674L13.468312 10.55223C14.929186 9.6132879 14.919852 7.4746885 13.45084 6.548533L3.6367469 " +
        "0.3654528C3.2579758 0.12673761 2.8194125 4.2915348e-05 2.3716981 0L2.3730657 0Z"

private val PlayCircleColor = Color.White.copy(alpha = 0.3f)
private val PlayTriangleColor = Color.White

/**
 * Frames are in container units, and each path is stretched to fill its frame exactly.
 */
private val PlayCircleFrame = Rect(
    left = 5.25f,
    top = 5.25f,
    right = 54.75f,
    bottom = 54.75f,
)

private val PlayTriangleFrame = Rect(
    left = 24.18f,
    top = 21.26f,
    right = 38.738304f,
    bottom = 38.493217f,
)
