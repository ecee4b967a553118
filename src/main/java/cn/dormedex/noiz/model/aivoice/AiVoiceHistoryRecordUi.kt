/*
 * Holds one generated voice record for display, where id reuses voiceId and durationText formats
 * the duration in whole seconds.
 */
package cn.dormedex.noiz.model.aivoice

data class AiVoiceHistoryRecordUi(
    val voiceId: String,
    val roleName: String,
    val createdAt: String,
    val durationSeconds: Int,
    val content: String,
    val status: AiVoiceHistoryRecordStatus,
    val voicePath: String,
    val style: String,
    val genre: Int,
    val ext: String,
    val roleId: String,
    val speed: Float
) {
    val id: String
        get() = voiceId

    /**
     * For example, 12 seconds becomes "12s".
     */
    val durationText: String
        get() = "${durationSeconds}s"
}
