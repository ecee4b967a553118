/*
 * Pairs a payment result string with an integer price.
 */
package cn.dormedex.noiz.data.vip

data class PayResult(
    val result: String,
    val price: Int,
)
