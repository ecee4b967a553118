package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser

/**
 * Tab 第 4 枠（会员）的卡片描边：38 × 34、圆角 4，内侧留出 3px 空心。
 */
internal object VipBodyPath {
    private const val pathData =
        "M4 0L34 0A4 4 0 0 1 38 4L38 30A4 4 0 0 1 34 34L4 34A4 4 0 0 1 0 30L0 4A4 4 0 0 1 4 0ZM3 3L3 31L35 31L35 3Z"

    val path: Path = PathParser().parsePathString(pathData).toPath()
}
