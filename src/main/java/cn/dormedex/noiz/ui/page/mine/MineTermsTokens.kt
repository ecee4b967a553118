/*
 * Styling for the terms rows on the mine page. Width, row height, radius, colours and icon spacing
 * match MineSupportTokens, and logoutColor equals the logout dialog's confirm button colour.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.compose.ui.graphics.Color

internal object MineTermsTokens {

    const val sectionWidth = 690f

    const val rowHeight = 100f

    const val sectionRadius = 16f

    val sectionBackgroundColor = Color(0xFF2E2E3B)

    const val documentIconSize = 34f

    const val iconToTitleGap = 18f

    const val rowHorizontalPadding = 30f

    const val titleFontSize = 28f

    const val titleLineHeight = 28f

    val titleColor = Color(0xFFFFFFFF)

    val logoutColor = Color(0xFFC85A5A)

    const val chevronSize = 40f
}
