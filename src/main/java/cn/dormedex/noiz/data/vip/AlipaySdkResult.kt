/*
 * Holds the three string fields read from an Alipay SDK payment result map.
 */
package cn.dormedex.noiz.data.vip

data class AlipaySdkResult(
    val resultStatus: String,
    val memo: String,
    val result: String,
)
