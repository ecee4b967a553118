/*
 * Converts design pixels to dp and sp.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * widthScale is the ratio of the actual width to the design width.
 */
class DesignScaler(private val widthScale: Float) {
    /**
     * The design canvas is 2x, so divide by 2 before scaling. For example, 175 px at scale 1.2
     * gives 105 dp.
     */
    fun pxToDp(designPx: Float): Dp = Dp(designPx / 2f * widthScale)

    /**
     * This produces the same number as pxToDp, but in sp.
     */
    fun pxToSp(designPx: Float): TextUnit = (designPx / 2f * widthScale).sp
}
