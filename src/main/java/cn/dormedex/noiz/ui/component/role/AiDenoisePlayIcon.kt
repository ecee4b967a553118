/*
 * Draws one filled glyph from SVG path data onto a Canvas and fits it into a fixed frame given in
 * a 70 by 70 design space, which is scaled to the real canvas size. The composable parses the
 * path, and its draw lambda works out per-axis scales and passes them to drawRolePathInFrame. That
 * helper moves the path's bounding box to the origin and stretches it to exactly fill the frame.
 */
package cn.dormedex.noiz.ui.component.role

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.PathParser

@Composable
fun AiDenoisePlayIcon(
    modifier: Modifier = Modifier,
    glyphColor: Color = PlayGlyphColor,
) {
    // Only the parsed path's bounding box matters later, because drawing re-bases it to the frame.
    // Under NonZero, a nested subpath is left unfilled only when it winds the opposite way to the
    // shape around it.
    val playPath = PathParser()
        .parsePathString(PlayPathData)
        .toPath()
        .apply {
            // 使用 NonZero 填充规则，而不是 even-odd。
            fillType = androidx.compose.ui.graphics.PathFillType.NonZero
        }

    Canvas(modifier = modifier) {
        // Width and height are scaled separately, so a non-square canvas stretches the glyph; a
        // 140 by 140 canvas gives 2 on both axes.
        val containerScaleX = size.width / PlayContainerWidth
        val containerScaleY = size.height / PlayContainerHeight

        drawRolePathInFrame(
            drawScope = this,
            path = playPath,
            frame = PlayFrame,
            color = glyphColor,
            containerScaleX = containerScaleX,
            containerScaleY = containerScaleY,
        )
    }
}

// 将 path 平移到原点后，按容器比例缩放填满目标框再绘制。
private fun drawRolePathInFrame(
    drawScope: DrawScope,
    path: Path,
    frame: Rect,
    color: Color,
    containerScaleX: Float,
    containerScaleY: Float,
) {
    val pathBounds = path.getBounds()
    val left = frame.left * containerScaleX
    val top = frame.top * containerScaleY
    // Frame size in pixels divided by path bounds size. With the 140 px canvas the frame is (63.88
    // - 6.13) * 2 = 115.5 px wide, so scaleX is 115.5 over the bounds width.
    val scaleX = (frame.width * containerScaleX) / pathBounds.width
    val scaleY = (frame.height * containerScaleY) / pathBounds.height
    val localPath = Path().apply {
        // Offsetting by the negative bounds origin puts the path's top-left at (0, 0), so the
        // later translate lands it exactly on the frame's corner.
        addPath(path, offset = Offset(-pathBounds.left, -pathBounds.top))
    }
    with(drawScope.drawContext) {
        val previousSize = size
        // Translate followed by scale about the origin maps a local point p to left + p * scale.
        // Restoring the canvas and size afterwards keeps this transform from affecting later draws
        // in the same scope.
        canvas.save()
        try {
            transform.translate(left = left, top = top)
            transform.scale(scaleX = scaleX, scaleY = scaleY, pivot = Offset.Zero)
            drawScope.drawPath(localPath, color)
        } finally {
            canvas.restore()
            size = previousSize
        }
    }
}

private const val PlayPathData =
    "M28.874996 0C44.822498 0 57.75 12.927495 57.75 28.874996C57.75 44.822498 44.822498 57.75 28.874996 57.75C12.927496 57.75 0 44.822498 0 28.874996C0 12.927496 12.927495 0 28.874996 0ZM24.849487 18.68383C23.320812 18.68383 22.080912 19.923731 22.080912 21.452406L22.080912 36.02243C22.081551 37.034359 22.634228 37.965324 23.52231 38.450409C24.410391 38.935501 25.492378 38.897419 26.344164 38.351112L37.793941 30.994762C39.498291 29.89933 39.487404 27.404299 37.773556 26.323784L26.323782 19.110191C25.881884 18.83169 25.370226 18.68388 24.847893 18.68383L24.849487 18.68383Z"

private val PlayFrame = Rect(
    left = 6.13f,
    top = 6.13f,
    right = 63.88f,
    bottom = 63.88f,
)

private const val PlayContainerWidth = 70f

private const val PlayContainerHeight = 70f

private val PlayGlyphColor = Color.White.copy(alpha = 0.9f)
