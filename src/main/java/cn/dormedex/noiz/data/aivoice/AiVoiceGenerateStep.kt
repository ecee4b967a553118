/*
 * Lists the four generation steps in order, each with its 1-based number, a display label and a
 * label width in pixels.
 */
package cn.dormedex.noiz.data.aivoice

enum class AiVoiceGenerateStep(
    val number: Int,
    val label: String,
    val labelWidthPx: Float
) {
    SelectVoiceRole(number = 1, label = "选择声音角色", labelWidthPx = 150f),
    InputText(number = 2, label = "输入文本", labelWidthPx = 110f),
    SelectModel(number = 3, label = "选择模型", labelWidthPx = 110f),
    SelectSpeed(number = 4, label = "选择语速", labelWidthPx = 110f),
}
