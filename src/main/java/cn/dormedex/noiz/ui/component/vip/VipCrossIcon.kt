/*
 * Draws a one-colour cross on a Canvas by parsing vector path data and fitting it into a fixed
 * frame inside a 22×22 design box. VipCrossIcon parses the path during composition and passes it
 * to drawPathInFrame. That function scales the design box to the canvas size, moves the path's own
 * bounds to the origin, and then stretches the path to fill the frame. Width and height scale
 * separately, so on a non-square canvas the cross stretches.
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

private const val ContainerWidth = 22f
private const val ContainerHeight = 22f

/**
 * Noiz VIP 单色关闭按钮。
 *
 * @param modifier 组件外层修饰符
 * @param color 图标主体颜色
 */
@Composable
fun VipCrossIcon(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFDE2121),
) {
    // Parsing runs in the composable body, outside onDraw, so each redraw of the Canvas reuses
    // this Path.
    val path = PathParser()
        .parsePathString(CrossPathData)
        .toPath()
        .apply {
            fillType = PathFillType.NonZero
        }
    Canvas(
        modifier = modifier,
        onDraw = {
            drawPathInFrame(
                path = path,
                frame = CrossFrame,
                color = color,
                containerWidth = ContainerWidth,
                containerHeight = ContainerHeight,
            )
        },
    )
}

/**
 * The frame is in design units, inset about 2.04 on each side, so the cross spans about 17.92 of
 * the 22 units.
 */
private val CrossFrame = Rect(
    left = 2.0399999618530273f,
    top = 2.0399999618530273f,
    right = 19.958946228027344f,
    bottom = 19.958946228027344f,
)

private fun DrawScope.drawPathInFrame(
    path: Path,
    frame: Rect,
    color: Color,
    containerWidth: Float,
    containerHeight: Float,
) {
    val pathBounds = path.getBounds()
    // On a 44×44 canvas, scaleX is 2, so frameLeft is about 4.08 and frameWidth is about 35.84
    // pixels.
    val scaleX = size.width / containerWidth
    val scaleY = size.height / containerHeight
    val frameLeft = frame.left * scaleX
    val frameTop = frame.top * scaleY
    val frameWidth = (frame.right - frame.left) * scaleX
    val frameHeight = (frame.bottom - frame.top) * scaleY
    val pathWidth = pathBounds.right - pathBounds.left
    val pathHeight = pathBounds.bottom - pathBounds.top
    val widthScale = frameWidth / pathWidth
    val heightScale = frameHeight / pathHeight
    // The shift moves the path's top-left corner to the origin, so scaling about Offset.Zero does
    // not push it out of place.
    val normalizedPath = Path().apply {
        addPath(path, Offset(-pathBounds.left, -pathBounds.top))
    }
    // The translation is given before the scale, so the offset stays in canvas pixels and only the
    // path coordinates are scaled.
    withTransform({
        translate(
            left = frameLeft,
            top = frameTop,
        )
        scale(
            scaleX = widthScale,
            scaleY = heightScale,
            pivot = Offset.Zero,
        )
    }) {
        drawPath(
            path = normalizedPath,
            color = color,
        )
    }
}

private const val CrossPathData = "M15.109025 0.5317679L8.9594727 6.6813216L2.8097908 0.5316391Q2.3954506 0.0076760054 1.6671104 0.04600969Q1.0764871 0.077095151 0.56254882 0.46254882Q0 0.88446045 0 1.6027527Q0 2.2781518 0.50899547 2.7871473L6.6813216 8.9594727L0.53193104 15.108862Q0 15.527083 0 16.225555Q0 16.884571 0.484602 17.385159Q0.90306401 17.918945 1.6027527 17.918945Q2.2781522 17.918945 2.7871473 17.40995L8.9594727 11.237625L15.10886 17.387012Q15.527081 17.918945 16.225555 17.918945Q16.884569 17.918945 17.385155 17.434349Q17.918945 17.015886 17.918945 16.316193Q17.918945 15.640793 17.40995 15.131798L11.237625 8.9594727L17.387009 2.8100886Q17.918945 2.3918657 17.918945 1.6933899Q17.918945 1.0342647 17.434185 0.53362191Q17.014593 0 16.270874 0Q15.528448 0 15.109025 0.5317679Z"
