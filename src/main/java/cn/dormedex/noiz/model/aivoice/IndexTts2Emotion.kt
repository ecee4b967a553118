/*
 * Emotions weighted in IndexTts2Config, each with a display label.
 */
package cn.dormedex.noiz.model.aivoice

enum class IndexTts2Emotion(val label: String) {
    Happy("开心"),
    Angry("愤怒"),
    Sad("悲伤"),
    Fear("恐惧"),
    Disgust("厌恶"),
    Melancholy("忧郁"),
    Surprise("惊讶"),
    Calm("平静")
}
