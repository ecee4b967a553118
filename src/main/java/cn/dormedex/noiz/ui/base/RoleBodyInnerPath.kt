/*
 * Holds a single closed outline for the Role tab icon, parsed once into a shared Path.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/**
 * Tab 第 2 枠（角色）的枠形路径。
 */
internal object RoleBodyInnerPath {
    /**
     * The shape is 37 by 29.5 with corner radius 2. The top edge sits at y 0 up to x 12.12, then
     * slopes down to y 6 from x 19.38 onward.
     */
    private const val pathData =
        "M0 27.5L0 2C0 0.89543033 0.89543033 0 2 0L12.120196 0C12.680809 0 13.215685 0.23529273 13.594504 0.64855063L17.905495 5.3514495C18.284315 5.7647076 18.819191 6 19.379803 6L35 6C36.104568 6 37 6.8954306 37 8L37 27.5C37 28.60457 36.104568 29.5 35 29.5L2 29.5C0.89543033 29.5 0 28.60457 0 27.5Z"

    val path: Path = PathParser().parsePathString(pathData).toPath()
}
