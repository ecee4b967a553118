/*
 * Layout and colours for the support section on the mine page: a row that can expand into a darker
 * area showing a QR code and a hint.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.compose.ui.graphics.Color

internal object MineSupportTokens {

    const val sectionX = 30f

    const val sectionSpacing = 20f

    /**
     * 500 + 100 + 20 is the quota card's cardY plus its cardHeight plus sectionSpacing, so this
     * section starts 20 below that card.
     */
    const val sectionY = 620f

    const val sectionWidth = 690f

    const val rowHeight = 100f

    const val sectionRadius = 16f

    val sectionBackgroundColor = Color(0xFF2E2E3B)

    val expandedBackgroundColor = Color(0xFF20202A)

    /**
     * A 34 icon in a 100 row leaves 33 above and below when centred.
     */
    const val supportIconSize = 34f

    const val iconToTitleGap = 18f

    const val rowHorizontalPadding = 30f

    const val titleFontSize = 28f

    const val titleLineHeight = 28f

    val titleColor = Color(0xFFFFFFFF)

    const val chevronSize = 40f

    const val expandedHorizontalPadding = 30f

    const val expandedTopPadding = 28f

    const val expandedBottomPadding = 32f

    const val qrSize = 260f

    const val qrToHintGap = 20f

    const val expandedGap = 16f

    const val hintFontSize = 24f

    const val hintLineHeight = 36f

    /**
     * 20 wider than qrSize 260.
     */
    const val hintWidth = 280f

    val hintColor = Color(0xE6FFFFFF)
}
