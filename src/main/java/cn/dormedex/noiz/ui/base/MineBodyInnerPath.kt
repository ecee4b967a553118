/*
 * Holds the solid inner shape of the Mine icon's body, parsed once into a shared Path.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/** “我的”图标身体部分的内轮廓。 */
internal object MineBodyInnerPath {
    /**
     * This is the same contour as the second subpath of MineBodyRingPath, so it fills exactly that
     * ring's hole.
     */
    private const val pathData =
        "M18.141441 27.755585Q8.1658487 27.755585 4.5834737 32.329872Q3.4597783 33.764706 3.1461892 35.086361L33.135513 35.086361Q32.821766 33.763088 31.697424 32.328045Q28.11495 27.755585 18.141441 27.755585Z"

    val path: Path = PathParser().parsePathString(pathData).toPath()
}
