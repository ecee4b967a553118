/*
 * Draws a two-layer badge: a filled diamond with a glyph over it, both taken from fixed SVG path
 * data and placed on a 34x34 design grid. QuotaBadgeIcon parses both paths and works out how many
 * pixels one grid unit spans on each axis. It then passes each path, with its frame in grid units,
 * to drawPathInContainerFrame, drawing the diamond first so the glyph paints over it. That helper
 * moves the path's bounds to the origin and stretches them to fill the scaled frame, so the frame
 * alone sets each shape's position.
 */
package cn.dormedex.noiz.ui.component.mine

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

private const val ContainerWidth = 34f
private const val ContainerHeight = 34f
private const val DiamondPathData = "M9.7272253 0L22.493517 0C23.380102 0.00020800589 24.215479 0.4154056 24.750975 1.1220002L31.643768 10.214168C32.487373 11.32691 32.394482 12.888374 31.424891 13.89325L18.163477 27.640585C17.051208 28.793638 15.204923 28.795885 14.08985 27.645542L0.79868346 13.927958C-0.17347847 12.924785 -0.2693958 11.362744 0.57272512 10.248166L7.4676423 1.1248335C8.0030031 0.41657585 8.8393974 0.00021416663 9.7272253 0Z"
private const val GlyphPathData = "M13.335999 0.3135244C13.736224 -0.084863819 14.378164 -0.10057564 14.797401 0.27775455C15.216638 0.65608597 15.266684 1.2962669 14.911332 1.7351501L14.838373 1.8158997L8.3273726 8.3268986C7.9421382 8.7124004 7.3276963 8.7439175 6.9050393 8.3998585L6.8242888 8.3268986L0.31328902 1.8158985C-0.088538207 1.4162949 -0.10602562 0.77166015 0.27354577 0.35085979C0.65311718 -0.069940567 1.2961365 -0.11878289 1.7349139 0.23985629L1.8156636 0.31281495L7.5758328 6.0729828L13.335999 0.31281623L13.335999 0.3135244Z"

private val DiamondColorToken = Color(0xFF492E02)
private val GlyphColorToken = Color.White
/**
 * Frames are left, top, right, bottom in grid units, and each path is stretched to fill its frame
 * exactly on both axes.
 */
private val DiamondFrame = Rect(0.89f, 2.48f, 33.1093f, 30.98684f)
private val GlyphFrame = Rect(9.42f, 11.33f, 17.495001f + 7.073086f, 0.30500004f + 19.663365f)

@Composable
fun QuotaBadgeIcon(
    modifier: Modifier = Modifier,
    diamondColor: Color = DiamondColorToken,
    glyphColor: Color = GlyphColorToken,
) {
    val diamondPath = PathParser().parsePathString(DiamondPathData).toPath().apply {
        fillType = PathFillType.NonZero
    }
    val glyphPath = PathParser().parsePathString(GlyphPathData).toPath().apply {
        fillType = PathFillType.NonZero
    }

    Canvas(modifier = modifier) {
        // Example: a 68x68 canvas gives a scale of 2 on both axes, so DiamondFrame's left edge of
        // 0.89 lands at 1.78 px.
        val containerScaleX = size.width / ContainerWidth
        val containerScaleY = size.height / ContainerHeight

        drawPathInContainerFrame(
            path = diamondPath,
            frame = DiamondFrame,
            containerScaleX = containerScaleX,
            containerScaleY = containerScaleY,
            color = diamondColor,
        )
        drawPathInContainerFrame(
            path = glyphPath,
            frame = GlyphFrame,
            containerScaleX = containerScaleX,
            containerScaleY = containerScaleY,
            color = glyphColor,
        )
    }
}

private fun DrawScope.drawPathInContainerFrame(
    path: Path,
    frame: Rect,
    color: Color,
    containerScaleX: Float,
    containerScaleY: Float,
) {
    val pathBounds = path.getBounds()
    val targetLeft = frame.left * containerScaleX
    val targetTop = frame.top * containerScaleY
    val targetWidth = frame.width * containerScaleX
    val targetHeight = frame.height * containerScaleY
    // The X and Y factors are separate, so the drawn shape takes the frame's aspect ratio, not
    // that of its own bounds.
    val pathScaleX = targetWidth / pathBounds.width
    val pathScaleY = targetHeight / pathBounds.height
    // This shifts the path so its bounds start at the origin, so the later scale stretches from
    // that corner and the translate puts that corner on the frame's top-left.
    val normalizedPath = Path().apply {
        addPath(path, offset = Offset(-pathBounds.left, -pathBounds.top))
    }

    val previousSize = drawContext.size
    // The translate comes before the scale, so the scale acts in translated coordinates and a
    // normalized point p ends at targetLeft + p.x * pathScaleX. Restoring in finally keeps these
    // transforms out of the next draw call.
    drawContext.canvas.save()
    try {
        drawContext.transform.translate(left = targetLeft, top = targetTop)
        drawContext.transform.scale(pathScaleX, pathScaleY, pivot = Offset.Zero)
        drawPath(normalizedPath, color = color)
    } finally {
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}
