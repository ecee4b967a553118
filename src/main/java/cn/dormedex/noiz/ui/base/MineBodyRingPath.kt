/*
 * Holds the Mine icon's body as a ring, parsed once into a shared Path.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.PathParser

/** “我的”图标身体部分的环形轮廓（EvenOdd）。 */
internal object MineBodyRingPath {
    /**
     * The outer contour spans y 24.76 to 38.09. The inner contour starts 3 units lower, at 27.76,
     * and is identical to MineBodyInnerPath. Together they give a 3-unit band.
     */
    private const val pathData =
        "M18.141441 24.755585C19.927217 24.755585 21.536968 24.864626 22.988039 25.061424C36.405907 26.881201 36.256081 36.204708 36.256081 36.204708C36.394623 37.243931 35.653145 38.086361 34.596901 38.086361L1.6848729 38.086361C0.6297372 38.086361 -0.15385565 37.231762 0.025694529 36.204708C0.025694529 36.204708 -0.12318157 26.88415 13.288448 25.062288C14.741197 24.864944 16.353052 24.755585 18.141441 24.755585ZM18.141441 27.755585Q8.1658487 27.755585 4.5834737 32.329872Q3.4597783 33.764706 3.1461892 35.086361L33.135513 35.086361Q32.821766 33.763088 31.697424 32.328045Q28.11495 27.755585 18.141441 27.755585Z"

    val path: Path = PathParser().parsePathString(pathData).toPath().apply {
        // EvenOdd makes the inner contour a hole, so only the band is filled.
        fillType = PathFillType.EvenOdd
    }
}
