/*
 * Draws one chevron glyph on a Canvas, fitted into a fixed frame of a 40 by 40 design container
 * and flipped horizontally. On each composition the composable parses the path string and passes
 * it to drawMirroredPathInContainerFrame. That function moves the path to the origin, scales it to
 * fill the frame on the real canvas, then mirrors it within that frame.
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

@Composable
fun MineChevronIcon(
    modifier: Modifier = Modifier,
    iconColor: Color = ChevronColorToken,
) {
    val path = PathParser().parsePathString(ChevronPathData).toPath().apply {
        fillType = PathFillType.NonZero
    }

    Canvas(modifier = modifier) {
        drawMirroredPathInContainerFrame(
            path = path,
            frame = ChevronGlyphFrame,
            color = iconColor,
            containerWidthDp = ChevronContainerWidth,
            containerHeightDp = ChevronContainerHeight,
        )
    }
}

// 路径为向左的 chevron，绘制时水平镜像。
private fun DrawScope.drawMirroredPathInContainerFrame(
    path: Path,
    frame: Rect,
    color: Color,
    containerWidthDp: Float,
    containerHeightDp: Float,
) {
    // The parsed path's bounds give the glyph's own size. Both its width and height must be
    // non-zero, or the frame scale below divides by zero.
    val bounds = path.getBounds()
    // For an 80 by 80 px canvas both factors are 2, so the frame's left of 14 becomes 28 px and
    // its width of 12 becomes 24 px.
    val scaleX = size.width / containerWidthDp
    val scaleY = size.height / containerHeightDp
    val normalizedPath = Path().apply {
        addPath(path, Offset(-bounds.left, -bounds.top))
    }
    val previousSize = drawContext.size
    // The translate, scale and mirror all change the shared canvas matrix, so the finally block
    // restores it, along with the saved size, even if drawPath throws.
    drawContext.canvas.save()
    try {
        drawContext.transform.translate(frame.left * scaleX, frame.top * scaleY)
        drawContext.transform.scale(
            scaleX = (frame.right - frame.left) * scaleX / (bounds.right - bounds.left),
            scaleY = (frame.bottom - frame.top) * scaleY / (bounds.bottom - bounds.top),
            pivot = Offset.Zero,
        )
        // These two steps map a normalized x to (width - x), where width is the path bounds width.
        // The glyph is flipped but still spans 0..width, so it lands inside the frame rather than
        // to its left. They come after the frame scale so the flip is done in path units.
        drawContext.transform.translate(bounds.right - bounds.left, 0f)
        drawContext.transform.scale(-1f, 1f, Offset.Zero)
        drawPath(normalizedPath, color)
    } finally {
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}

/**
 * Fully opaque white, used as the tint when callers pass no iconColor.
 */
private val ChevronColorToken = Color(0xFFFFFFFF)

/**
 * Frame in container units; the glyph is stretched to fill it exactly, regardless of its own
 * aspect ratio.
 */
private val ChevronGlyphFrame = Rect(
    left = 14f,
    top = 9f,
    right = 26f,
    bottom = 31.105263f,
)

private const val ChevronContainerWidth = 40f

private const val ChevronContainerHeight = 40f

private val ChevronPathData =
    "M11.079617 22.105228C10.853987 22.105228 10.625396 22.017845 10.447258 21.839943L0.28797889 11.756018C0.10392307 " +
        "11.571892 0 11.319079 0 11.053794C0 10.788536 0.10392307 10.532613 0.28797889 10.351596L10.447258 " +
        "0.26453194C10.815396 -0.10372222 11.400234 -0.084995352 11.747599 0.3050966C12.097927 0.69213873 12.080085 " +
        "1.3069528 11.709014 1.672096L2.2622268 11.050712L11.711973 20.432436C12.080112 20.800694 12.097927 21.412395 " +
        "11.750561 21.799437C11.569463 22.005404 11.32306 22.105263 11.079617 22.105263L11.079617 22.105228Z"
