/*
 * Bundles the fields of one voice-creation request; only speed may be null.
 */
package cn.dormedex.noiz.data.aivoice

data class AiVoiceCreateRequest(
    val content: String,
    val roleId: String,
    val style: String,
    val genre: Int,
    val ext: String,
    val emotionPath: String,
    val speed: Float?
)
