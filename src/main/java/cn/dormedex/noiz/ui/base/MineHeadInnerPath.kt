/*
 * Holds the solid inner shape of the Mine icon's head, parsed once into a shared Path.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/** “我的”图标头部的内轮廓。 */
internal object MineHeadInnerPath {
    /**
     * This is the same contour as MineHeadRingPath's inner subpath. It is a rounded head with a
     * square top-right corner at x 26.59, y 3.
     */
    private const val pathData =
        "M18.137009 3.000001L26.59166 3.0000002L26.59166 11.425909Q26.59166 14.913938 24.118071 17.381319Q21.641357 19.851818 18.137009 19.851818Q14.632656 19.851818 12.155945 17.381321Q9.6823587 14.91394 9.6823597 11.42591Q9.6823578 7.9378777 12.155944 5.4704981Q14.632656 3.0000005 18.137009 3.000001Z"

    val path: Path = PathParser().parsePathString(pathData).toPath()
}
