package cn.dormedex.noiz.ui.component.role

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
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
        // The transforms act on outlinePath, not on the shared BaseExampleCardPath.
        val outlinePath = Path().apply {
            addPath(BaseExampleCardPath)
            if (inverted) {
                // 绕 335x169 viewport 的中心旋转 180°
                transform(
                    Matrix().apply {
                        // A 180° turn equals flipping both axes. 167.5 and 84.5 are half of 335
                        // and 169.
                        translate(x = 167.5f, y = 84.5f)
                        scale(x = -1f, y = -1f)
                        translate(x = -167.5f, y = -84.5f)
                    },
                )
            }
            // Flipping happens in viewport units before this scale, so the pivot stays at the
            // viewport centre. For example, a width of 670 gives an x scale of 2.
            transform(
                Matrix().apply {
                    scale(
                        x = size.width / 335f,
                        y = size.height / 169f,
                    )
                },
            )
        }
        return Outline.Generic(outlinePath)
    }
}
