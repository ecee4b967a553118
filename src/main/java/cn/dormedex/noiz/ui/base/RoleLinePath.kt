package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/**
 * Tab 第 2 枠（角色）枠内的一道横线：12 × 3 的圆头短条。
 */
internal object RoleLinePath {
    private const val pathData =
        "M1.5 0L10.5 0A1.5 1.5 0 0 1 10.5 3L1.5 3A1.5 1.5 0 0 1 1.5 0Z"

    val path: Path = PathParser().parsePathString(pathData).toPath()
}
