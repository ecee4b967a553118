/*
 * Holds the Discover tab's accent shape as a shared Path. The data has an outer quadrilateral with
 * curved corners and a smaller inner quadrilateral. The EvenOdd fill turns the inner one into a
 * hole, leaving only an outline.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.PathParser

/** 发现 Tab glyph 的强调部分（EvenOdd 填充）。 */
internal object DiscoverAccentPath {
    /**
     * Some coordinates dip slightly below zero (about -1.66), so the shape extends just past the
     * origin.
     */
    private const val pathData =
        "M-0.80688632 -0.86657554Q-1.6551149 -0.076772787 -1.2119694 0.99416256L3.3863356 12.106733Q3.6578565 12.762914 4.3188267 13.022569L15.057691 17.241407Q16.108307 17.654161 16.882982 16.833141Q17.657654 16.012127 17.184626 14.987228L12.586929 5.025557Q12.341442 4.4936705 11.817483 4.2316909L1.0779853 -1.1380583Q0.041343309 -1.6563793 -0.80688632 -0.86657554ZM2.9218121 3.1379569L5.9421473 10.437099L13.0735 13.238702L10.058558 6.7063298L2.9218121 3.1379569Z"

    val path: Path = PathParser().parsePathString(pathData).toPath().apply {
        // Without this, the default NonZero fill would paint the inner contour solid too.
        fillType = PathFillType.EvenOdd
    }
}
