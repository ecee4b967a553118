/*
 * Steps an audio upload moves through, including its failure and timeout outcomes.
 */
package cn.dormedex.noiz.data.role

enum class AiDenoiseUploadStage {
    Idle,
    ReadyToUpload,
    Uploading,
    Processing,
    Completed,
    Failed,
    TimedOut,
}
