/*
 * Outline of the bottom bar on the 750 by 175 design canvas, parsed once into a shared Path.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/** 底栏外形（750×175 画布，中间向上凸起容纳 AI 配音按钮）。 */
internal object BottomBarPathShape {
    /**
     * The flat top sits at y 26, which matches tabTopOffsetPx. The bump rises to y 0 at x 375,
     * between x 304.48 and 445.52.
     */
    private const val pathData =
        "M328.07791 16.490192C341.28241 5.9008045 357.80554 0 375 0C392.19446 0 408.71759 5.900804 421.92209 16.490191C428.72678 21.947266 436.7948 26 445.51743 26L750 26L750 175L0 175L0 26L304.48257 26C313.2052 26 321.2731 21.947266 328.07785 16.490191"

    val path: Path = PathParser().parsePathString(pathData).toPath()
}
