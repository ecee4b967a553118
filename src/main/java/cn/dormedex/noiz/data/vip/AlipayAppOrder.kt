/*
 * Carries one Alipay app order: id, order string, polling seconds and price.
 */
package cn.dormedex.noiz.data.vip

data class AlipayAppOrder(
    val orderId: String,
    val orderInfo: String,
    val pollingTotalSeconds: Int,
    val price: Int,
)
