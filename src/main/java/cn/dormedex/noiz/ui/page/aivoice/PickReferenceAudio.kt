package cn.dormedex.noiz.ui.page.aivoice

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import cn.dormedex.noiz.model.aivoice.IndexTts2Config

/**
 * Checks a picked file twice, once as read and again after its duration is measured. Any failure
 * clears the selection with an error and returns early.
 */
private suspend fun pickReferenceAudio(
    context: Context,
    uri: Uri,
    pendingReferenceAudio: MutableState<IndexTts2PendingReferenceAudio?>,
    referenceAudioStage: MutableState<IndexTts2ReferenceAudioStage?>,
    draftConfig: MutableState<IndexTts2Config>,
    uploadErrorMessage: MutableState<String?>,
    uploadErrorVersion: MutableState<Int>,
) {
    val audio = try {
        readIndexTts2PendingReferenceAudio(context, uri)
    } catch (error: Throwable) {
        clearSelectedReferenceAudioWithError(
            pendingReferenceAudio,
            referenceAudioStage,
            draftConfig,
            uploadErrorMessage,
            uploadErrorVersion,
            error.message ?: "文件读取失败",
        )
        return
    }

    val referenceAudioError = validateIndexTts2ReferenceAudio(audio)
    if (referenceAudioError != null) {
        clearSelectedReferenceAudioWithError(
            pendingReferenceAudio,
            referenceAudioStage,
            draftConfig,
            uploadErrorMessage,
            uploadErrorVersion,
            referenceAudioError,
        )
        return
    }

    val durationMs = try {
        readIndexTts2ReferenceAudioDuration(context, audio.uri)
    } catch (error: Throwable) {
        clearSelectedReferenceAudioWithError(
            pendingReferenceAudio,
            referenceAudioStage,
            draftConfig,
            uploadErrorMessage,
            uploadErrorVersion,
            "无法读取音频文件，请检查文件格式",
        )
        return
    }

    // Validation runs again here because the first pass had no measured duration to check.
    val durationMeasuredAudio = audio.copy(durationMs = durationMs)
    val durationError = validateIndexTts2ReferenceAudio(durationMeasuredAudio)
    if (durationError != null) {
        clearSelectedReferenceAudioWithError(
            pendingReferenceAudio,
            referenceAudioStage,
            draftConfig,
            uploadErrorMessage,
            uploadErrorVersion,
            durationError,
        )
        return
    }

    // Stage becomes ReadyToUpload only after both validations pass.
    pendingReferenceAudio.value = durationMeasuredAudio
    referenceAudioStage.value = IndexTts2ReferenceAudioStage.ReadyToUpload
    // A newly picked file invalidates any previously uploaded reference.
    draftConfig.value = draftConfig.value.copy(referenceAudioUrl = "", referenceAudioName = "")
    uploadErrorMessage.value = null
}
