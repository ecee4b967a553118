/*
 * Draws a single-colour glyph from SVG-style path data, mirrored left to right, inside a fixed
 * frame of a 40 by 40 design container that is stretched to the Canvas size. The composable parses
 * the path, works out per-axis container scales, and passes both to the DrawScope helper, which
 * stacks its transforms between a canvas save and restore.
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
fun MineMenuChevronIcon(
    modifier: Modifier = Modifier,
    iconColor: Color = MenuChevronColorToken,
) {
    val glyphPath = PathParser()
        .parsePathString(MenuChevronPathData)
        .toPath()
        .apply { fillType = PathFillType.NonZero }

    Canvas(modifier = modifier) {
        drawMirroredPathInContainerFrame(
            path = glyphPath,
            frame = MenuChevronGlyphFrame,
            color = iconColor,
            containerScaleX = size.width / MenuChevronContainerWidth,
            containerScaleY = size.height / MenuChevronContainerHeight,
        )
    }
}

/**
 * The transforms compose so that the last one reaches the path first. A path x becomes -x, then -x
 * plus bounds.width, so x 0 lands on the glyph's right edge and x bounds.width on 0. Only then do
 * the frame scale and offset apply.
 */
private fun DrawScope.drawMirroredPathInContainerFrame(
    path: Path,
    frame: Rect,
    color: Color,
    containerScaleX: Float,
    containerScaleY: Float,
) {
    val bounds = path.getBounds()
    val normalizedPath = Path().apply {
        // Shifting by minus the bounds' top-left moves the bounding box to the origin, so the
        // frame translate places its corner exactly.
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
        // With containerScaleX 2, the 12-unit-wide frame becomes 24 pixels, whatever width the
        // path has in its own units.
        transform.scale(
            scaleX = (frame.width * containerScaleX) / bounds.width,
            scaleY = (frame.height * containerScaleY) / bounds.height,
            pivot = Offset.Zero,
        )
        // Flip horizontally within the glyph's own width.
        transform.translate(bounds.width, 0f)
        transform.scale(
            scaleX = -1f,
            scaleY = 1f,
            pivot = Offset.Zero,
        )
        drawPath(
            path = normalizedPath,
            color = color,
        )
    } finally {
        // Runs even if drawing throws, so the saved canvas state is always popped and the size
        // read before the transforms is written back.
        drawContext.canvas.restore()
        drawContext.size = canvasSize
    }
}

private const val MenuChevronContainerWidth = 40f

private const val MenuChevronContainerHeight = 40f

private val MenuChevronColorToken = Color(0xFFFFFFFF)

private val MenuChevronGlyphFrame = Rect(
    left = 14f,
    top = 9f,
    right = 26f,
    bottom = 31.105263f,
)

private const val MenuChevronPathData =
    "M11.079617 22.105228C10.853987 22.105228 10.625396 22.017845 10.447258 21.839943L0.28797889 11.756018C0.10392307 11.571892 0 11.319079 0 11.053794C0 10.788536 0.10392307 10.532613 0.28797889 10.351596L10.447258 0.26453194C10.815396 -0.10372222 11.400234 -0.084995352 11.747599 0.3050966C12.097927 0.69213873 12.080085 1.3069528 11.709014 1.672096L2.2622268 11.050712L11.711973 20.432436C12.080112 20.800694 12.097927 21.412395 11.750561 21.799437C11.569463 22.005404 11.32306 22.105263 11.079617 22.105263L11.079617 22.105228Z"
