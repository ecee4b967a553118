/*
 * Describes one membership package and derives display strings at construction.
 */
package cn.dormedex.noiz.model.vip

import java.util.Locale

data class VipProductUi(
    val pCode: String,
    val tagMark: String,
    val price: Int,
    val originPrice: Int,
    val usedPrice: Int,
    val discountMark: String,
    val cornerMark: String,
    val packageType: Int,
    val usedChar: Int,
    val isUpgrade: Int,
    val yearDesc: String
) {
    /**
     * Without pCode, joins packageType, tagMark, price and discountMark with underscores, e.g. 1,
     * "A", 990, "" gives "1_A_990_".
     */
    val id: String = if (pCode.isNotBlank()) pCode else listOf(
        packageType,
        tagMark,
        price,
        discountMark
    ).joinToString("_").ifBlank { hashCode().toString() }
    val title: String = tagMark.ifBlank { "会员套餐" }
    /**
     * price 990 gives "9.90"; Locale.US forces a dot.
     */
    val priceText: String = String.format(Locale.US, "%.2f", price / 100f)
    /**
     * Falls back to yearDesc, then to one space when both are blank.
     */
    val unitDescription: String = discountMark.ifBlank { yearDesc }.ifBlank { " " }
}
