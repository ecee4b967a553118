/*
 * Holds the Mine icon's head as a ring, in the same coordinate space as the body paths.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.PathParser

/** “我的”图标头部的环形轮廓（EvenOdd）。 */
internal object MineHeadRingPath {
    /**
     * The outer contour spans x 6.68 to 29.59 and y 0 to 22.85, just above the body's top at y
     * 24.76. The inner contour is inset by 3 units on every side.
     */
    private const val pathData =
        "M29.59166 11.425909C29.59166 16.180836 26.680069 20.257238 22.538204 21.978022C21.183189 22.540977 19.696499 22.851818 18.137007 22.851818C16.578205 22.851818 15.092144 22.541254 13.737613 21.978771C9.5947914 20.258421 6.6823573 16.181526 6.6823573 11.425909C6.6823578 5.1154027 11.810627 0 18.137009 0L29.59166 0L29.59166 11.425909ZM18.137009 3.000001L26.59166 3.0000002L26.59166 11.425909Q26.59166 14.913938 24.118071 17.381319Q21.641357 19.851818 18.137009 19.851818Q14.632656 19.851818 12.155945 17.381321Q9.6823587 14.91394 9.6823597 11.42591Q9.6823578 7.9378777 12.155944 5.4704981Q14.632656 3.0000005 18.137009 3.000001Z"

    val path: Path = PathParser().parsePathString(pathData).toPath().apply {
        // EvenOdd cuts the inner contour out, leaving a 3-unit outline.
        fillType = PathFillType.EvenOdd
    }
}
