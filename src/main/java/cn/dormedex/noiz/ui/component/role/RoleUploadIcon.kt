/*
 * Draws a four-piece upload glyph (tray, stem and two arrow strokes) on a Canvas, each piece
 * parsed from its own SVG path string. Each piece has its own frame in a 60 by 60 design space,
 * and the canvas size divided by that space gives per-axis scales shared by all four draws.
 * drawPathInFrame re-bases each path to its own bounds and stretches it to fill its frame, so only
 * each path's bounding box, not its original offset, decides placement. The pieces are drawn in a
 * fixed order with one color.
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
fun RoleUploadIcon(
    modifier: Modifier = Modifier,
    glyphColor: Color = UploadGlyphColor,
) {
    val trayPath = PathParser()
        // path 保持原始坐标，绘制时再按目标框缩放。
        .parsePathString(TrayPathData)
        .toPath()
        .apply {
            fillType = androidx.compose.ui.graphics.PathFillType.NonZero
        }
    // The fill type belongs to each Path, so it is set separately on every parsed piece.
    val stemPath = PathParser()
        .parsePathString(StemPathData)
        .toPath()
        .apply {
            fillType = androidx.compose.ui.graphics.PathFillType.NonZero
        }
    val arrowRightPath = PathParser()
        .parsePathString(ArrowRightPathData)
        .toPath()
        .apply {
            fillType = androidx.compose.ui.graphics.PathFillType.NonZero
        }
    val arrowLeftPath = PathParser()
        .parsePathString(ArrowLeftPathData)
        .toPath()
        .apply {
            fillType = androidx.compose.ui.graphics.PathFillType.NonZero
        }

    Canvas(modifier = modifier) {
        val containerScaleX = size.width / ContainerWidth
        val containerScaleY = size.height / ContainerHeight

        // Each piece is a separate drawPath with the same translucent color, so any area where two
        // pieces overlap is composited twice.
        drawPathInFrame(this, trayPath, TrayFrame, glyphColor, containerScaleX, containerScaleY)
        drawPathInFrame(this, stemPath, StemFrame, glyphColor, containerScaleX, containerScaleY)
        drawPathInFrame(this, arrowRightPath, ArrowRightFrame, glyphColor, containerScaleX, containerScaleY)
        drawPathInFrame(this, arrowLeftPath, ArrowLeftFrame, glyphColor, containerScaleX, containerScaleY)
    }
}

/**
 * Normalizes the path by moving its bounds to the origin, then translates and scales it so its
 * bounds fill frame exactly, with independent X and Y factors.
 */
private fun drawPathInFrame(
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
    // Example: TrayFrame is 58.123753 - 3.28 = 54.843753 wide and 54.14375 - 36.80 = 17.34375
    // tall. On a 120 px canvas the container scale is 2, so the tray fills about 109.69 by 34.69
    // px starting at (6.56, 73.6).
    val scaleX = (frame.width * containerScaleX) / pathBounds.width
    val scaleY = (frame.height * containerScaleY) / pathBounds.height
    val localPath = Path().apply {
        addPath(path, offset = Offset(-pathBounds.left, -pathBounds.top))
    }
    with(drawScope.drawContext) {
        val previousSize = size
        // Save and restore keep one piece's translate and scale from building up into the next
        // call, which begins again from the untransformed canvas.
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

private const val TrayPathData =
    "M46.707424 17.34375L8.1363287 17.34375C3.6448987 17.338587 0.0051635746 13.698853 0 9.2074223L0 1.8750001C0 0.83946538 0.83946592 0 1.8750001 0C2.9105341 0 3.7500002 0.83946538 3.7500002 1.8750001L3.7500002 9.2074223C3.7525842 11.628855 5.7148972 13.591165 8.1363287 13.593751L46.707424 13.593751C49.128853 13.591168 51.091167 11.628855 51.093754 9.2074223L51.093754 1.8750001C51.093754 0.83946538 51.933216 0 52.968754 0C54.004288 0 54.843754 0.83946538 54.843754 1.8750001L54.843754 9.2074223C54.838589 13.698853 51.198856 17.338587 46.707424 17.34375Z"

private const val StemPathData =
    "M1.8750001 38.085938C0.83946538 38.085938 0 37.246475 0 36.210938L0 1.8750001C0 0.83946592 0.83946538 0 1.8750001 0C2.9105349 0 3.7500002 0.83946592 3.7500002 1.8750001L3.7500002 36.210938C3.7500002 37.246475 2.9105349 38.085938 1.8750001 38.085938Z"

private const val ArrowRightPathData =
    "M18.479908 17.483965C18.043797 17.484774 17.621218 17.332579 17.285769 17.053886L0.67912674 3.3195109C-0.1181511 2.6591604 -0.22949296 1.4776621 0.43038025 0.67999136C1.0902535 -0.11768017 2.2716866 -0.22972985 3.069752 0.42966703L19.67522 14.164042C20.284615 14.667997 20.512325 15.500108 20.244442 16.244131C19.976562 16.988153 19.270687 17.484133 18.479908 17.483965Z"

private const val ArrowLeftPathData =
    "M1.8754945 17.483963C1.0847145 17.484131 0.37883723 16.988153 0.11095734 16.244129C-0.15692253 15.500105 0.07078743 14.667997 0.68018192 14.164042L17.285652 0.42966586C18.083717 -0.22972956 19.265144 -0.11767989 19.925018 0.67999023C20.584892 1.4776609 20.473553 2.6591582 19.676277 3.3195097L3.0696352 17.053886C2.7341847 17.332575 2.3116059 17.48477 1.8754945 17.483963Z"

private val TrayFrame = Rect(
    left = 3.28f,
    top = 36.80f,
    right = 58.123753f,
    bottom = 54.14375f,
)

/**
 * StemFrame, ArrowRightFrame and ArrowLeftFrame all share top 3.63. ArrowRightFrame starts at the
 * stem's left edge, 28.83, and ArrowLeftFrame ends at 32.5754, next to the stem's right edge at
 * 32.58, so the three pieces meet at the top of the stem.
 */
private val StemFrame = Rect(
    left = 28.83f,
    top = 3.63f,
    right = 32.58f,
    bottom = 41.71594f,
)

private val ArrowRightFrame = Rect(
    left = 28.83f,
    top = 3.63f,
    right = 49.185402f,
    bottom = 21.113968f,
)

private val ArrowLeftFrame = Rect(
    left = 12.22f,
    top = 3.63f,
    right = 32.5754f,
    bottom = 21.113968f,
)

/**
 * All frames are expressed in this design-space size; canvas width and height divided by these
 * give containerScaleX and containerScaleY.
 */
private const val ContainerWidth = 60f

private const val ContainerHeight = 60f

private val UploadGlyphColor = Color.White.copy(alpha = 0.9f)
