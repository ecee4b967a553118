/*
 * Position, size, gradient and text styling of the quota card on the mine page, given as plain
 * values without a Px suffix.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.compose.ui.graphics.Color

internal object MineQuotaTokens {

    /**
     * The card runs from x 30 to 30 + 690 = 720.
     */
    const val cardX = 30f

    const val cardY = 500f

    const val cardWidth = 690f

    const val cardHeight = 100f

    val cardStartColor = Color(0xFFFAE4D5)

    val cardEndColor = Color(0xFFF6C8AE)

    const val iconLeft = 30f

    /**
     * (100 card height - 34 icon height) / 2 = 33, so the icon sits vertically centred.
     */
    const val iconTop = 33f

    const val iconWidth = 34f

    const val iconHeight = 34f

    val textColor = Color(0xFF492E02)

    val numberColor = Color(0xFFDE2121)

    const val titleFontSize = 28f

    const val titleLineHeight = 28f

    const val consumeFontSize = 26f

    const val consumeLineHeight = 26f

    const val cardRadius = 10f

    const val iconToTitleGap = 15f

    /**
     * Matches iconLeft, which gives equal 30 insets at both ends of the card.
     */
    const val consumeRightPadding = 30f
}
