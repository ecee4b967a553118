package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/**
 * Tab 第 4 枠（会员）选中时填满的卡片：与 VipBodyPath 外轮廓相同。
 */
internal object VipBodyInnerPath {
    private const val pathData =
        "M4 0L34 0A4 4 0 0 1 38 4L38 30A4 4 0 0 1 34 34L4 34A4 4 0 0 1 0 30L0 4A4 4 0 0 1 4 0Z"

    val path: Path = PathParser().parsePathString(pathData).toPath()
}
