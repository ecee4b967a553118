package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.runtime.MutableState

import cn.dormedex.noiz.model.aivoice.IndexTts2Config

/**
 * Reads the state holders only when invoked, so cancelReferenceAudio acts on their values at that
 * moment.
 */
private class CancelReferenceAudioAction(
    private val referenceAudioStage: MutableState<IndexTts2ReferenceAudioStage?>,
    private val pendingReferenceAudio: MutableState<IndexTts2PendingReferenceAudio?>,
    private val draftConfig: MutableState<IndexTts2Config>,
    private val uploadErrorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        cancelReferenceAudio(referenceAudioStage, pendingReferenceAudio, draftConfig, uploadErrorMessage)
    }
}
