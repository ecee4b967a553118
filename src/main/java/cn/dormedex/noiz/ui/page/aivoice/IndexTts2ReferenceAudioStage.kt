/*
 * Lists four reference-audio stages, declared in order from Idle to Uploaded.
 */
package cn.dormedex.noiz.ui.page.aivoice

internal enum class IndexTts2ReferenceAudioStage {
    Idle,
    ReadyToUpload,
    Uploading,
    Uploaded,
}
