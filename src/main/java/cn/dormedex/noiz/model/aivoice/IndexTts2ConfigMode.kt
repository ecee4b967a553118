/*
 * Ways to set IndexTts2 tone, each with a display label.
 */
package cn.dormedex.noiz.model.aivoice

enum class IndexTts2ConfigMode(val label: String) {
    ReferenceAudio("参考原音频"),
    EmotionParams("输入语气参数"),
    UploadReferenceAudio("上传参考音频")
}
