/*
 * Holds IndexTts2 tone settings, which by default use EmotionParams mode with every emotion mapped
 * to 0f.
 */
package cn.dormedex.noiz.model.aivoice

data class IndexTts2Config(
    val mode: IndexTts2ConfigMode = IndexTts2ConfigMode.EmotionParams,
    val emotions: Map<IndexTts2Emotion, Float> = IndexTts2Emotion.entries.associateWith { 0f },
    val uploadReferenceFileName: String = "",
    val uploadReferenceAudioPath: String = ""
)
