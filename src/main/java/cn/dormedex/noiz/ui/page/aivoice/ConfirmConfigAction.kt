package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.runtime.MutableState

import cn.dormedex.noiz.model.aivoice.IndexTts2Config

/**
 * Forwards to confirmConfig on every invoke. The holders are passed rather than their values, so
 * confirmConfig sees whatever they contain when invoked.
 */
private class ConfirmConfigAction(
    private val onConfirm: (IndexTts2Config) -> Unit,
    private val draftConfig: MutableState<IndexTts2Config>,
    private val referenceAudioStage: MutableState<IndexTts2ReferenceAudioStage?>,
    private val uploadErrorMessage: MutableState<String?>,
    private val uploadErrorVersion: MutableState<Int>,
    private val pendingReferenceAudio: MutableState<IndexTts2PendingReferenceAudio?>,
) : () -> Unit {
    override fun invoke() {
        confirmConfig(
            onConfirm,
            draftConfig,
            referenceAudioStage,
            uploadErrorMessage,
            uploadErrorVersion,
            pendingReferenceAudio,
        )
    }
}
