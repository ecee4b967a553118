/*
 * Enumerates the two payment methods, each with a fixed display label.
 */
package cn.dormedex.noiz.ui.page.vip

internal enum class VipPaymentMethod(
    val label: String
) {
    WeChat("\u5FAE\u4FE1\u652F\u4ED8"),
    Alipay("\u652F\u4ED8\u5B9D\u652F\u4ED8")
}
