/*
 * Lists the voice generation models a user can pick, each with a style code, a display label and a
 * description.
 */
package cn.dormedex.noiz.model.aivoice

enum class AiVoiceGenerationModel(
    val style: String,
    val label: String,
    val description: String
) {
    IndexTts15(
        style = "1",
        label = "indextts1.5",
        description = "生成速度快，能高度还原角色音色，支持中英文"
    ),
    IndexTts2(
        style = "2",
        label = "indextts2.4",
        description = "2025年11月最新优化版模型，音色还原度高语气更自然，有多种语气控制模式，支持中英文"
    ),
    MultiVoice(
        style = "3",
        label = "多语音模型",
        description = "支持中文、英语、日语、德语、法语、西班牙语、韩语、阿拉伯语、俄语、荷兰语、意大利语、葡萄牙语"
    )
}
