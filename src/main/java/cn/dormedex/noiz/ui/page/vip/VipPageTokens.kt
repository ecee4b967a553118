/*
 * Gathers the VIP page's fixed sizes and colors in one stateless object, so layout code can read
 * them by name instead of repeating literals. Sizes are Float constants whose names end in Px.
 * Colors are plain vals because Color is neither a primitive nor a String and so cannot be const.
 */
package cn.dormedex.noiz.ui.page.vip

import androidx.compose.ui.graphics.Color

internal object VipPageTokens {
    /**
     * The sizes are listed in page order: title and subtitle, benefit rows, price cards, payment
     * items, buy button and payment message, then the bottom spacing.
     */
    const val pageHorizontalPaddingPx = 30f
    const val titleFontSizePx = 50f
    const val titleLineHeightPx = 80f
    const val topSpacingPx = 96f
    const val titleToSubtitleGapPx = 18f
    const val subtitleFontSizePx = 26f
    const val subtitleLineHeightPx = 26f
    const val subtitleToBenefitGapPx = 46f
    const val textSizePx = 26f
    const val lineHeightPx = 34f
    const val iconSizePx = 22f
    const val iconSlotWidthPx = 30f
    /**
     * The icon slot height equals lineHeightPx at 34. Its width of 30 is 8 px wider than the 22 px
     * icon.
     */
    const val iconSlotHeightPx = 34f
    const val iconToTextGapPx = 12f
    const val rowGapPx = 7f
    const val dotSizePx = 8f
    const val benefitSideInsetPx = 30f
    const val benefitBlockHeightPx = 480f
    const val benefitToCardsGapPx = 22f
    const val cardWidthPx = 236f
    const val cardHeightPx = 244f
    const val cardRadiusPx = 20f
    const val cardBorderPx = 3f
    const val cardGapPx = 20f
    const val cardsToScrollbarGapPx = 18f
    const val benefitScrollbarWidthPx = 6f
    const val scrollbarHeightPx = 8f
    const val benefitScrollbarReservedPx = 14f
    /**
     * The card text offsets grow from 30 to 102 to 190. The sub line at 190 plus its 22 px line
     * height ends at 212, inside the 244 px card height.
     */
    const val cardTitleTopPx = 30f
    const val cardTitleSizePx = 28f
    const val cardTitleLineHeightPx = 41f
    const val cardPriceGroupTopPx = 102f
    const val cardCurrencySizePx = 30f
    const val cardCurrencyLineHeightPx = 40f
    const val cardAmountSizePx = 44f
    const val cardAmountLineHeightPx = 58f
    const val cardSubTopPx = 190f
    const val cardSubSizePx = 20f
    const val cardSubLineHeightPx = 22f
    const val cardSubHorizontalPaddingPx = 14f
    const val cardsToPaymentGapPx = 44f
    const val paymentTitleSizePx = 32f
    const val paymentTitleLineHeightPx = 46f
    const val paymentTitleToItemsGapPx = 30f
    const val paymentItemWidthPx = 335f
    const val paymentItemHeightPx = 100f
    const val paymentItemRadiusPx = 20f
    const val paymentBorderPx = 3f
    const val paymentItemGapPx = 13f
    /**
     * Icon offset, icon box and gap add up to 40 + 56 + 15 = 111 px of the 335 px item width.
     */
    const val paymentIconLeftPx = 40f
    const val paymentIconBoxPx = 56f
    const val paymentIconToTextGapPx = 15f
    const val paymentTextSizePx = 30f
    const val paymentTextLineHeightPx = 43f
    const val paymentToBuyGapPx = 38f
    const val buyButtonHeightPx = 100f
    /**
     * This radius of 251 is more than half of the 100 px button height.
     */
    const val buyButtonRadiusPx = 251f
    const val buyButtonTextSizePx = 32f
    const val buyButtonTextLineHeightPx = 32f
    const val paymentMessageToBuyGapPx = 14f
    const val paymentMessageTextSizePx = 24f
    const val paymentMessageLineHeightPx = 32f
    const val bottomSpacingPx = 220f

    val titleColor: Color = Color.White
    val subtitleColor: Color = Color.White.copy(alpha = 0.70f)
    val enabledTextColor: Color = Color.White.copy(alpha = 0.90f)
    val disabledTextColor: Color = Color.White.copy(alpha = 0.30f)
    /**
     * The value 0xFFF6C8AE also appears in buyButtonEndColor, paymentMessageColor and
     * scrollbarThumbColor, so changing this one leaves the others as they are.
     */
    val selectedCardBorderColor: Color = Color(0xFFF6C8AE)
    val unselectedCardColor: Color = Color.White.copy(alpha = 0.10f)
    val cardPrimaryTextColor: Color = Color.White.copy(alpha = 0.90f)
    val cardSecondaryTextColor: Color = Color.White.copy(alpha = 0.70f)
    val cardPriceColor: Color = Color(0xFFF8D9C6)

    val paymentUnselectedBg: Color = Color.White.copy(alpha = 0.15f)
    val paymentTextColor: Color = Color.White.copy(alpha = 0.80f)

    val buyButtonStartColor: Color = Color(0xFFFAE4D5)
    val buyButtonEndColor: Color = Color(0xFFF6C8AE)
    val buyButtonTextColor: Color = Color(0xFF2D2220)
    val disabledBuyButtonColor: Color = Color.White.copy(alpha = 0.25f)

    val paymentMessageColor: Color = Color(0xFFF6C8AE)
    val paymentErrorColor: Color = Color(0xFFC85A5A)

    val scrollbarTrackColor: Color = Color.White.copy(alpha = 0.12f)
    val scrollbarThumbColor: Color = Color(0xFFF6C8AE)
}
