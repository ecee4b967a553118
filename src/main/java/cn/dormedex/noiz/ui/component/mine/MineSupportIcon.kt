/*
 * Draws a single-colour glyph from SVG-style path data, fitted into a fixed frame of a 34 by 34
 * design container that is stretched to the Canvas size. The composable builds the path and the
 * canvas-to-container scale factors. The DrawScope helper then normalizes, positions and scales
 * the path for one drawPath call, keeping all transforms between a canvas save and restore.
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
fun MineSupportIcon(
    modifier: Modifier = Modifier,
    iconColor: Color = SupportIconColorToken,
) {
    val glyphPath = PathParser()
        .parsePathString(SupportGlyphPathData)
        .toPath()
        .apply { fillType = PathFillType.NonZero }

    Canvas(modifier = modifier) {
        drawPathInContainerFrame(
            path = glyphPath,
            frame = SupportGlyphFrame,
            color = iconColor,
            containerScaleX = size.width / SupportContainerWidth,
            containerScaleY = size.height / SupportContainerHeight,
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
    val bounds = path.getBounds()
    val normalizedPath = Path().apply {
        // Adding the path with the negated bounds origin makes the glyph's bounding box start at
        // 0,0, so frame.left and frame.top alone decide where it is drawn.
        addPath(path, Offset(-bounds.left, -bounds.top))
    }
    val canvasSize = drawContext.size

    drawContext.canvas.save()
    try {
        val transform = drawContext.transform
        transform.translate(
            left = frame.left * containerScaleX,
            top = frame.top * containerScaleY,
        )
        // This fits the normalized bounds to the frame in pixels. The frame is about 29.71 units
        // on each side, so at scale 2 the glyph fills roughly 59.4 pixels whatever its own path
        // size.
        transform.scale(
            scaleX = (frame.width * containerScaleX) / bounds.width,
            scaleY = (frame.height * containerScaleY) / bounds.height,
            pivot = Offset.Zero,
        )
        drawPath(
            path = normalizedPath,
            color = color,
        )
    } finally {
        // Pops the state pushed by save even when drawPath throws, so these transforms never reach
        // later drawing. It also reassigns the size captured before drawing.
        drawContext.canvas.restore()
        drawContext.size = canvasSize
    }
}

private const val SupportContainerWidth = 34f

private const val SupportContainerHeight = 34f

private val SupportIconColorToken = Color(0xFFFFFFFF)

/**
 * The frame is in container units, not pixels, and is turned into pixels only through the
 * container scales.
 */
private val SupportGlyphFrame = Rect(
    left = 2.12f,
    top = 2.14f,
    right = 31.832775f,
    bottom = 31.852774f,
)

private const val SupportGlyphPathData =
    "M14.806298 3.7884407C10.187758 3.7884407 6.443965 7.4560065 6.443965 11.979911C6.443965 16.503683 10.187758 20.171249 14.806298 20.171249C19.424707 20.171249 23.168499 16.503683 23.168499 11.979911C23.166677 7.4560065 19.424707 3.7884407 14.806298 3.7884407ZM5.1495728 15.125635L5.1495728 7.5619874C5.043725 7.5619874 4.9379106 7.5656705 4.8357105 7.5748911C6.5497804 3.853323 10.365985 1.2609893 14.806298 1.2609893C19.246481 1.2609893 23.064478 3.853323 24.776688 7.574892C24.672699 7.5675282 24.568707 7.5619884 24.462858 7.5619884L24.462858 15.125668C26.594749 15.125668 28.325539 13.432033 28.325539 11.344758C28.325539 9.9259758 27.527048 8.6910582 26.347826 8.0428667C24.687593 3.3612669 20.154499 0 14.806298 0C9.4579668 0 4.9266982 3.3612669 3.2646077 8.0428324C2.0853844 8.6891661 1.286863 9.9259405 1.286863 11.342866C1.2868627 13.431998 3.015826 15.125635 5.1495728 15.125635ZM23.14996 19.461824C20.964231 21.460102 18.031963 22.683807 14.806333 22.683807C11.586207 22.683807 8.6576214 21.465643 6.4737201 19.473036C2.5664275 21.441526 0 24.949444 0 29.712774L29.712774 29.712774C29.712774 24.940218 27.099874 21.428526 23.14996 19.461824Z"
