/*
 * Builds a card outline from one fixed SVG path drawn in a 335x169 viewport, turns it 180° for the
 * bottom card, and stretches it to the size being laid out. Both preset shapes share the one
 * parsed base path.
 */
package cn.dormedex.noiz.ui.component.role

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * 样例卡片形状。
 *
 * SVG 使用 16 单位圆角和 335x169 viewport，需要同时处理坐标缩放与圆角缩放。
 */
class AiDenoiseExampleCardShape(
    private val inverted: Boolean = false,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // The flip happens in viewport units before the size scale, so it pivots on the viewport
        // centre whatever the final size.
        val outlinePath = Path().apply {
            addPath(BaseExampleCardPath)
            if (inverted) {
                // 绕 335x169 viewport 的中心旋转 180°
                transform(
                    Matrix().apply {
                        translate(x = 167.5f, y = 84.5f)
                        scale(x = -1f, y = -1f)
                        translate(x = -167.5f, y = -84.5f)
                    },
                )
            }
            // The scale is non-uniform: a 670x169 card doubles only X, so the path's 16-unit
            // corners become 32 wide and 16 tall.
            transform(
                Matrix().apply {
                    scale(
                        x = size.width / ExampleViewportWidth,
                        y = size.height / ExampleViewportHeight,
                    )
                },
            )
        }
        return Outline.Generic(outlinePath)
    }
}

/**
 * ExampleCardPathData is a const, so its value is inlined here even though it is declared further
 * down.
 */
internal val BaseExampleCardPath: Path = PathParser()
    .parsePathString(ExampleCardPathData)
    .toPath()

val TopAiDenoiseExampleCardShape = AiDenoiseExampleCardShape(inverted = false)

val BottomAiDenoiseExampleCardShape = AiDenoiseExampleCardShape(inverted = true)

/**
 * This is the viewport the path data is drawn in.
 */
private const val ExampleViewportWidth = 335f
private const val ExampleViewportHeight = 169f
private const val ExampleCardPathData =
    "M0 16.000004L0 152.01628C0 161.22778 7.7584028 168.53682 16.953533 167.98785L319.95352 149.8983C328.40469 149.39375 335 142.39294 335 133.92673L335 16C335 7.1634426 327.83655 0 319 0L16 0C7.1634426 0 0 7.1634426 0 16.000004Z"
