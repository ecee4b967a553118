/*
 * Plays one local audio file at a time for a role list through a single ExoPlayer, and tags each
 * clip with an id so that ended and error events reach the Listener with that id. play replaces
 * any loaded clip, while stop and release clear the id. release should come last, since a released
 * ExoPlayer cannot be reused.
 */
package cn.dormedex.noiz.data.role

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

class RoleListAudioPlayer(
    context: Context,
    private val listener: Listener
) {
    interface Listener {
        fun onAudioEnded(audioId: String)
        fun onAudioError(audioId: String, message: String)
    }

    private val player: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build()
    /**
     * Set by play and cleared by stop and release; while it is null, both player callbacks return
     * without notifying.
     */
    private var activeAudioId: String? = null

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                val audioId = activeAudioId ?: return
                if (playbackState == Player.STATE_ENDED) {
                    listener.onAudioEnded(audioId)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                val audioId = activeAudioId ?: return
                listener.onAudioError(audioId, error.message ?: "音频播放失败")
            }
        })
    }

    fun play(audioId: String, file: File) {
        activeAudioId = audioId
        // The id is set before the new item is prepared, so its events report the new id; stop and
        // clear drop the previous clip first.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
        player.prepare()
        player.playWhenReady = true
    }

    fun pause() {
        player.pause()
    }

    /**
     * False means a different clip, or one that ended or failed. The caller must start that one
     * with play.
     */
    fun resume(audioId: String): Boolean {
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
     * Stays true while paused and after a clip ends or fails, until stop or release is called.
     */
    fun hasActiveAudio(): Boolean = activeAudioId != null

    fun release() {
        player.release()
        activeAudioId = null
    }
}
