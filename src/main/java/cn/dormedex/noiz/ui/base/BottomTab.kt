package cn.dormedex.noiz.ui.base

/** 底部导航 Tab，顺序：发现、角色、中间大按钮、会员、我的 */
enum class BottomTab {
    /**
     * Declaration order follows the left-to-right slots: x 0, 150, centre, 450, 600.
     */
    Discover,   // 发现
    Role,       // 角色
    AiVoice,    // AI配音 - 大按钮
    Vip,        // 会员
    Mine,       // 我的
}
