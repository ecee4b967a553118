/*
 * Draws a document glyph from path data inside a Canvas. The parsed path is shifted so its
 * bounding box starts at the origin. It is then translated and scaled so that box fills a fixed
 * frame within a 34x34 design container, and the container is stretched to the canvas size. The x
 * and y scales are independent, so a non-square canvas distorts the glyph instead of letterboxing
 * it.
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
fun MineDocumentIcon(modifier: Modifier = Modifier, iconColor: Color = DocumentIconColorToken) {
    // NonZero winding decides which overlapping subpaths are filled.
    val documentPath = PathParser().parsePathString(DocumentPathData).toPath().apply {
        fillType = PathFillType.NonZero
    }
    Canvas(modifier = modifier) {
        // These are canvas-to-container ratios per axis. For example, a 68x51 canvas gives scales
        // of 2 and 1.5.
        drawPathInContainerFrame(
            path = documentPath,
            frame = DocumentGlyphFrame,
            color = iconColor,
            containerScaleX = size.width / DocumentContainerWidth,
            containerScaleY = size.height / DocumentContainerHeight
        )
    }
}

// Moves the path to its own origin, then scales it to fill the given frame of the 34x34 container.
private fun DrawScope.drawPathInContainerFrame(
    path: Path,
    frame: Rect,
    color: Color,
    containerScaleX: Float,
    containerScaleY: Float
) {
    // Subtracting the path's own bounds left and top in addPath makes its box start at (0,0), so
    // the later scale maps it exactly onto the frame wherever the path data sits.
    val bounds = path.getBounds()
    val normalizedPath = Path().apply {
        addPath(path, Offset(-bounds.left, -bounds.top))
    }
    // The transform changes the shared canvas, so the finally block undoes it even if drawing
    // throws, and it restores the stored size as well.
    val previousSize = drawContext.size
    drawContext.canvas.save()
    try {
        drawContext.transform.apply {
            // This is the frame origin in canvas pixels. At a scale of 2, the glyph starts at
            // (11.34, 3.66).
            translate(left = frame.left * containerScaleX, top = frame.top * containerScaleY)
            // The frame spans 24x30 container units. Dividing by the path's bounds stretches the
            // normalized path to exactly that size, so at a scale of 2 its width becomes 48
            // pixels.
            scale(
                scaleX = frame.width * containerScaleX / bounds.width,
                scaleY = frame.height * containerScaleY / bounds.height,
                pivot = Offset.Zero
            )
        }
        drawPath(normalizedPath, color)
    } finally {
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}

/**
 * These are the design units in which DocumentGlyphFrame is expressed.
 */
private const val DocumentContainerWidth = 34f
private const val DocumentContainerHeight = 34f
private const val DocumentPathData = "M14.999998 0L3 0C1.349027 0.0082345959 0.015000457 1.3489649 0.014999771 2.9999998L0 26.999998C-2.0599364e-05 28.651012 1.3340058 29.991745 2.9849997 29.999998L21 29.999998C22.654804 29.99506 23.99506 28.654804 24 26.999998L24 8.999999L14.999998 0ZM16.499998 23.999998L7.4999986 23.999998C6.6715717 23.999998 5.9999995 23.328426 5.9999995 22.5C5.9999995 21.671574 6.6715717 21 7.4999986 21L16.499998 21C17.328426 21 17.999998 21.671574 17.999998 22.5C17.999998 23.328426 17.328426 23.999998 16.5 23.999998M16.499998 18L7.4999986 18C6.6715717 18 5.9999995 17.328426 5.9999995 16.5C5.9999995 15.671574 6.6715717 15.000002 7.4999986 15.000002L16.499998 15.000002C17.328426 15.000002 17.999998 15.671574 17.999998 16.5C17.999998 17.328426 17.328426 18 16.5 18M13.499999 10.5L13.499999 2.2499998L21.75 10.5L13.499999 10.5Z"
private val DocumentGlyphFrame = Rect(left = 5.67f, top = 1.83f, right = 29.67f, bottom = 31.829998f)
private val DocumentIconColorToken = Color.White
