package cn.dormedex.noiz.ui.component.aivoice

/**
 * VIP 徽标中胶囊所在的一侧。
 */
enum class AiVoiceVipBadgeEdge {
    /** 胶囊在左侧。 */
    PillOnLeft,

    /** 胶囊在右侧。 */
    PillOnRight,
}
