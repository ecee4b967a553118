package cn.dormedex.noiz.ui.page.aivoice

import android.content.Context

import androidx.compose.runtime.MutableState

import cn.dormedex.noiz.data.aivoice.AiVoiceReferenceAudioRepository
import cn.dormedex.noiz.model.aivoice.IndexTts2Config

import kotlinx.coroutines.CoroutineScope

/**
 * Packs scope, repository, context and state holders into a () -> Unit. Each invoke passes the
 * holders themselves to uploadReferenceAudio, not snapshots of their values.
 */
private class UploadReferenceAudioAction(
    private val coroutineScope: CoroutineScope,
    private val pendingReferenceAudio: MutableState<IndexTts2PendingReferenceAudio?>,
    private val uploadErrorMessage: MutableState<String?>,
    private val uploadErrorVersion: MutableState<Int>,
    private val referenceAudioStage: MutableState<IndexTts2ReferenceAudioStage?>,
    private val repository: AiVoiceReferenceAudioRepository,
    private val context: Context,
    private val draftConfig: MutableState<IndexTts2Config>,
) : () -> Unit {
    override fun invoke() {
        uploadReferenceAudio(coroutineScope, pendingReferenceAudio, uploadErrorMessage, uploadErrorVersion, referenceAudioStage, repository, context, draftConfig)
    }
}
