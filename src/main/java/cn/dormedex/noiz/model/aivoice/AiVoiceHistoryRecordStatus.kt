/*
 * States that a voice history record can be in, including Unknown.
 */
package cn.dormedex.noiz.model.aivoice

enum class AiVoiceHistoryRecordStatus {
    Generating,
    Success,
    Failed,
    Unknown
}
