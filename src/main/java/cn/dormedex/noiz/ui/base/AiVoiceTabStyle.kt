package cn.dormedex.noiz.ui.base

/** AI 配音中间大按钮样式 */
enum class AiVoiceTabStyle {
    /** 选中态：渐变底 + glyph */
    Active,
    /** 未选中：白色 15% 透明底 */
    Inactive,
}
