/*
 * Draws a check-mark glyph on a Canvas in a caller-chosen color, which defaults to
 * DefaultCheckColor. The path is parsed, then drawPathInFrame converts CheckFrame from a 22x22
 * container space to pixels and stretches the path's bounds onto it. Unlike the payment badge,
 * this helper takes the container size as parameters, and nothing is drawn behind the glyph.
 */
package cn.dormedex.noiz.ui.component.vip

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

private const val CheckPathData =
    "M1.6016369 4.6987495C1.2263892 4.3503542 0.64162683 4.3606701 0.27894503 4.7233524C-0.08373668 5.0860338 -0.094051957 5.6707959 0.25561258 6.0460424L6.604784 12.395212C6.976615 12.76658 7.5789795 12.76658 7.950808 12.395212L18.744402 1.6016235C19.094055 1.226375 19.083735 0.64162236 18.721056 0.27894577C18.358377 -0.083731227 17.773626 -0.094052523 17.398375 0.25559947L7.2777963 10.374907L1.6016369 4.6987495Z"

private const val ContainerWidth = 22f
private const val ContainerHeight = 22f

/**
 * On a 44x44 px canvas this frame becomes a 38 by 25.35 px target whose top-left corner sits at
 * (4, 10).
 */
private val CheckFrame = Rect(left = 2.000f, top = 5.000f, right = 21.000f, bottom = 17.67374f)

private val DefaultCheckColor = Color(0xFFF7CCB4)

@Composable
fun VipCheckIcon(
    modifier: Modifier = Modifier,
    color: Color = DefaultCheckColor
) {
    val path = PathParser().parsePathString(CheckPathData).toPath().apply {
        // NonZero winding decides which overlapping regions of the outline are filled.
        fillType = PathFillType.NonZero
    }

    Canvas(modifier = modifier) {
        drawPathInFrame(
            path = path,
            frame = CheckFrame,
            color = color,
            containerWidth = ContainerWidth,
            containerHeight = ContainerHeight
        )
    }
}

// Fits the path's bounds into [frame], which is given in container units.
private fun DrawScope.drawPathInFrame(
    path: Path,
    frame: Rect,
    color: Color,
    containerWidth: Float,
    containerHeight: Float,
) {
    val bounds = path.getBounds()
    // Each canvas axis is divided by its own container dimension, so a non-square canvas stretches
    // the frame unevenly.
    val scaleX = size.width / containerWidth
    val scaleY = size.height / containerHeight
    val targetLeft = frame.left * scaleX
    val targetTop = frame.top * scaleY
    val targetWidth = (frame.right - frame.left) * scaleX
    val targetHeight = (frame.bottom - frame.top) * scaleY
    val pathScaleX = targetWidth / (bounds.right - bounds.left)
    val pathScaleY = targetHeight / (bounds.bottom - bounds.top)

    val translatedPath = Path().apply {
        // Moves the bounds' top-left corner to the origin. Scaling about Offset.Zero then
        // stretches the glyph in place, and the translate alone decides where it lands.
        addPath(path, offset = Offset(-bounds.left, -bounds.top))
    }

    withTransform({
        translate(left = targetLeft, top = targetTop)
        scale(scaleX = pathScaleX, scaleY = pathScaleY, pivot = Offset.Zero)
    }) {
        drawPath(translatedPath, color = color)
    }
}
