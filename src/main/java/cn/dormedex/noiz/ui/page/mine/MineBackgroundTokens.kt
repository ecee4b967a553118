/*
 * Holds the two background colours of the mine page.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.compose.ui.graphics.Color

internal object MineBackgroundTokens {

    val baseColor = Color(0xFF00000A)

    /**
     * Same RGB as baseColor, but with alpha 0xCC instead of 0xFF.
     */
    val maskMidColor = Color(0xCC00000A)
}
