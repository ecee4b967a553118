/*
 * Plays one example clip at a time from a local file through a single ExoPlayer, and reports the
 * end or failure of the current clip to a Listener with that clip's id. play() sets activeAudioId
 * before loading the file. stop() and release() clear it, and player callbacks are ignored while
 * it is null. The player is created once and never rebuilt, so nothing should be played after
 * release().
 */
package cn.dormedex.noiz.data.role

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

class AiDenoiseExamplesAudioPlayer(
    context: Context,
    private val listener: Listener
) {
    interface Listener {
        fun onAudioEnded(audioId: AiDenoiseExampleAudioId)
        fun onAudioError(audioId: AiDenoiseExampleAudioId, message: String)
    }

    /**
     * Built from the application context so the player does not keep the passed context alive.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build()
    private var activeAudioId: AiDenoiseExampleAudioId? = null

    init {
        player.addListener(
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Events that arrive after stop() or release() cleared the id are dropped.
                    val audioId = activeAudioId ?: return
                    if (playbackState == Player.STATE_ENDED) {
                        listener.onAudioEnded(audioId)
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    val audioId = activeAudioId ?: return
                    // Falls back to a fixed message when the exception carries none.
                    listener.onAudioError(audioId, error.message ?: "音频播放失败")
                }
            }
        )
    }

    fun play(audioId: AiDenoiseExampleAudioId, file: File) {
        activeAudioId = audioId
        // Stopping and clearing first leaves only the new file queued.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
        player.prepare()
        player.playWhenReady = true
    }

    fun pause() {
        player.pause()
    }

    fun resume(audioId: AiDenoiseExampleAudioId): Boolean {
        // False tells the caller this clip is not loaded, or ended or failed, and play() is needed.
        if (activeAudioId != audioId || player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) return false
        player.play()
        return true
    }

    fun stop() {
        player.stop()
        player.clearMediaItems()
        activeAudioId = null
    }

    /**
     * True from play() until stop() or release(), even if the clip has ended or failed.
     */
    fun hasActiveAudio(): Boolean = activeAudioId != null

    fun release() {
        player.release()
        activeAudioId = null
    }
}
