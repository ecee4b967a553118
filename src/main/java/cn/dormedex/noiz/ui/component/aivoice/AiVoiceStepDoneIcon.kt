/*
 * Draws a completion icon: a circle centered on the canvas, with a check mark filled over it. The
 * check's path data is moved to its own origin, then translated and scaled so its bounding box
 * fills a frame given in a 50 by 50 design space, which is stretched to the canvas on each axis.
 */
package cn.dormedex.noiz.ui.component.aivoice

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

private const val DoneCheckPathData =
    "M7.500001 16.25C7.125001 16.25 6.875001 16.125 6.6250005 15.875L0.375 9.6249981C-0.12500009 9.124999 -0.12500009 8.374999 0.375 7.874999C0.87500012 7.3750005 1.6249999 7.374999 2.1250002 7.874999L7.500001 13.25L20.375 0.375C20.875 -0.12499981 21.625 -0.12499981 22.125 0.375C22.625002 0.87499976 22.625 1.6249999 22.125 2.1250002L8.375001 15.875C8.125001 16.125 7.875001 16.25 7.500001 16.25Z"

private val DoneContainerHeight = 50f
private val DoneContainerWidth = 50f

private val DoneCircleColor = Color(0xFF5C7EFE)
private val DoneCheckColor = Color.White

/**
 * Check mark's box in design units: 22.5 wide and 16.25 tall, starting at (13.75, 16.25).
 */
private val DoneCheckFrame = Rect(13.75f, 16.25f, 36.25f, 32.5f)

/**
 * 完成状态图标：圆形底色上绘制白色勾。
 */
@Composable
fun AiVoiceStepDoneIcon(
    modifier: Modifier = Modifier,
    circleColor: Color = DoneCircleColor,
    checkColor: Color = DoneCheckColor,
) {
    val path = PathParser().parsePathString(DoneCheckPathData).toPath()
    path.fillType = PathFillType.NonZero
    Canvas(modifier) {
        // Radius from the smaller side keeps the circle inside a non-square canvas.
        val r = size.minDimension / 2f
        drawCircle(
            color = circleColor,
            radius = r,
            center = Offset(size.width / 2f, size.height / 2f),
        )
        drawPathInFrame(path, DoneCheckFrame, checkColor)
    }
}

private fun DrawScope.drawPathInFrame(path: Path, frame: Rect, color: Color) {
    val bounds = path.getBounds()
    // Example: a 100 by 100 canvas gives scale 2, placing the frame at (27.5, 32.5) with size 45
    // by 32.5.
    val scaleX = size.width / DoneContainerWidth
    val scaleY = size.height / DoneContainerHeight
    val left = frame.left * scaleX
    val top = frame.top * scaleY
    val frameWidth = (frame.right - frame.left) * scaleX
    val frameHeight = (frame.bottom - frame.top) * scaleY
    // Scaling is per axis, so the path's bounds fill the frame exactly but its aspect ratio can
    // change.
    val pathScaleX = frameWidth / (bounds.right - bounds.left)
    val pathScaleY = frameHeight / (bounds.bottom - bounds.top)
    val normalized = Path().apply {
        // Offsetting by the negative bounds origin puts the path's top-left at (0,0), so the
        // translate below lands it on the frame corner.
        addPath(path, Offset(x = -bounds.left, y = -bounds.top))
    }
    val previousSize = drawContext.size
    // The finally block restores the canvas state and draw size even if drawPath throws.
    drawContext.canvas.save()
    try {
        drawContext.transform.translate(left, top)
        drawContext.transform.scale(pathScaleX, pathScaleY, Offset.Zero)
        drawPath(normalized, color)
    } finally {
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}
