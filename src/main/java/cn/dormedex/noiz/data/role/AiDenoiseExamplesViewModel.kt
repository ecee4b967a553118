/*
 * Drives play, pause, resume and stop of the example clips for a Compose screen. toggleAudio first
 * tries the repository's cached file; on a miss, downloadAndPlay fetches the file and then hands
 * it to the player. uiState is what the screen reads. requestedAudioId marks the one clip whose
 * pending work may still change that state, and pausedAudioId marks the clip that can be resumed
 * in place. Player callbacks and coroutine results take effect only while they still match these
 * ids, so stale completions are dropped.
 */
package cn.dormedex.noiz.data.role

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.session.UserSessionStore
import kotlinx.coroutines.launch

class AiDenoiseExamplesViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Compose state: each assignment of a new copy notifies readers, and only this class can write
     * it.
     */
    var uiState: AiDenoiseExamplesUiState by mutableStateOf(AiDenoiseExamplesUiState())
        private set

    private val sessionStore = UserSessionStore(application.applicationContext)
    private val audioRepository = AiDenoiseExamplesAudioRepository(
        context = application.applicationContext,
        sessionStore = sessionStore
    )
    private val audioPlayer = AiDenoiseExamplesAudioPlayer(
        context = application.applicationContext,
        listener = object : AiDenoiseExamplesAudioPlayer.Listener {
            override fun onAudioEnded(audioId: AiDenoiseExampleAudioId) {
                // This is ignored when another clip has taken over or this one was paused, since
                // pausing already cleared playingAudioId.
                if (uiState.playingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(playingAudioId = null)
                }
            }

            override fun onAudioError(audioId: AiDenoiseExampleAudioId, message: String) {
                // Errors also count while the clip is loading. A blank player message falls back
                // to the default text.
                if (uiState.playingAudioId != audioId && uiState.loadingAudioId != audioId) {
                    return
                }
                requestedAudioId = null
                pausedAudioId = null
                uiState = uiState.copy(
                    loadingAudioId = null,
                    playingAudioId = null,
                    topMessage = message.ifBlank { "音频加载失败，请重试" }
                )
            }
        }
    )

    /**
     * This is the id of the clip whose start was last requested. Async results compare against it
     * and are dropped once a newer click or stopAudio has replaced or cleared it.
     */
    private var requestedAudioId: AiDenoiseExampleAudioId? = null
    /**
     * This is the clip paused mid-playback. Only this id is offered to audioPlayer.resume, and any
     * stop clears it.
     */
    private var pausedAudioId: AiDenoiseExampleAudioId? = null

    fun toggleAudio(item: AiDenoiseExampleAudioItem) {
        val clickedId = item.id
        // Clicks on a clip that is still loading do nothing.
        if (uiState.loadingAudioId == clickedId) return
        // Clicking the playing clip pauses it and records it as resumable.
        if (uiState.playingAudioId == clickedId) {
            audioPlayer.pause()
            requestedAudioId = null
            pausedAudioId = clickedId
            uiState = uiState.copy(playingAudioId = null)
            return
        }
        // Resume happens only if this clip was the paused one and the player accepts it; a false
        // return falls through to a full restart. Example: play A, click A (paused), click A again
        // and A resumes; click B instead, and stopAudio below drops A's pause.
        if (
            pausedAudioId == clickedId &&
            audioPlayer.resume(clickedId)
        ) {
            requestedAudioId = clickedId
            pausedAudioId = null
            uiState = uiState.copy(
                loadingAudioId = null,
                playingAudioId = clickedId,
                topMessage = null
            )
            return
        }

        // This stops anything else that is active and clears any pause before claiming this id.
        stopAudio()
        requestedAudioId = clickedId
        val audioUrl = item.audioUrl.trim()
        // A blank address only shows a message, and nothing is left requested or loading.
        if (audioUrl.isBlank()) {
            requestedAudioId = null
            uiState = uiState.copy(topMessage = "音频地址无效")
            return
        }

        viewModelScope.launch {
            // A failing cache lookup is treated like a miss and leads to a download.
            val cachedFile = runCatching {
                audioRepository.getCachedAudioFile(audioUrl)
            }.getOrNull()
            // Another click or stopAudio may have replaced the request during the lookup; in that
            // case this result is dropped.
            if (requestedAudioId != clickedId) {
                return@launch
            }
            // The UI is marked playing before play is called, so player callbacks find the id they
            // check against.
            if (cachedFile != null) {
                uiState = uiState.copy(
                    loadingAudioId = null,
                    playingAudioId = clickedId,
                    topMessage = null
                )
                audioPlayer.play(clickedId, cachedFile)
                return@launch
            }
            downloadAndPlay(clickedId, audioUrl)
        }
    }

    /**
     * This returns early when nothing is requested, paused, loading, playing or held by the
     * player, so an idle call touches neither the player nor the state.
     */
    fun stopAudio() {
        if (
            requestedAudioId == null &&
            pausedAudioId == null &&
            uiState.loadingAudioId == null &&
            uiState.playingAudioId == null &&
            !audioPlayer.hasActiveAudio()
        ) {
            return
        }
        requestedAudioId = null
        pausedAudioId = null
        audioPlayer.stop()
        uiState = uiState.copy(
            loadingAudioId = null,
            playingAudioId = null
        )
    }

    /**
     * Called from toggleAudio's coroutine after a cache miss. It shows the clip as loading, then
     * fetches it in a new coroutine.
     */
    private fun downloadAndPlay(
        audioId: AiDenoiseExampleAudioId,
        audioUrl: String
    ) {
        uiState = uiState.copy(
            loadingAudioId = audioId,
            playingAudioId = null,
            topMessage = null
        )
        viewModelScope.launch {
            // Both outcomes apply only while this clip is still requested and loading. A later
            // click or a stop turns a late result into a no-op, so it neither starts audio nor
            // shows an error.
            runCatching {
                audioRepository.getOrDownloadAudioFile(audioUrl)
            }.onSuccess { file ->
                if (requestedAudioId != audioId || uiState.loadingAudioId != audioId) {
                    return@launch
                }
                uiState = uiState.copy(
                    loadingAudioId = null,
                    playingAudioId = audioId,
                    topMessage = null
                )
                audioPlayer.play(audioId, file)
            }.onFailure { error ->
                if (requestedAudioId != audioId || uiState.loadingAudioId != audioId) {
                    return@launch
                }
                requestedAudioId = null
                pausedAudioId = null
                uiState = uiState.copy(
                    loadingAudioId = null,
                    playingAudioId = null,
                    topMessage = error.message?.takeIf { it.isNotBlank() } ?: "音频加载失败，请重试"
                )
            }
        }
    }

    /**
     * Clearing the ids first makes any result or callback that still arrives fail its id check.
     */
    override fun onCleared() {
        requestedAudioId = null
        pausedAudioId = null
        audioPlayer.release()
        super.onCleared()
    }
}

/**
 * These are the four clips uiState starts with, each with a fixed remote file address. Each id
 * appears once, since loading and playing are tracked by id.
 */
internal val DefaultAiDenoiseExampleAudioItems = listOf(
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.OriginalNoisy,
        audioUrl = "https://files.example/public/file/example/beijingyinyue.MP3"
    ),
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.OriginalClone,
        audioUrl = "https://files.example/public/file/example/beijingyinyue_clone.wav"
    ),
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.DenoisedOnly,
        audioUrl = "https://files.example/public/file/example/jiangzao.wav"
    ),
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.DenoisedClone,
        audioUrl = "https://files.example/public/file/example/jiangzao_clone.wav"
    )
)
