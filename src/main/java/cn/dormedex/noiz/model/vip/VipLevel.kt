/*
 * Lists the membership tiers in declaration order, from NonVip through Enterprise.
 */
package cn.dormedex.noiz.model.vip

enum class VipLevel {
    NonVip,
    Vip,
    Svip,
    Enterprise
}
