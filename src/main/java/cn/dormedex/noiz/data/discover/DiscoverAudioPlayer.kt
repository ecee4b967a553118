/*
 * Wraps a single ExoPlayer that plays local audio files one at a time, each tagged with a
 * caller-supplied id. activeAudioId ties player events back to that id, so end and error callbacks
 * reach the listener only while an id is set. Stop and release both clear the id. Call release
 * last, because a released ExoPlayer cannot be used again.
 */
package cn.dormedex.noiz.data.discover

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

class DiscoverAudioPlayer(
    context: Context,
    private val listener: Listener
) {
    interface Listener {
        fun onAudioEnded(audioId: String)

        fun onAudioError(audioId: String, message: String)
    }

    private val player = ExoPlayer.Builder(context.applicationContext).build()
    /**
     * Id passed to the latest play call; it is null after stop or release, which silences listener
     * callbacks.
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
                // Falls back to a fixed message when the playback error carries none.
                listener.onAudioError(audioId, error.message ?: "音频播放失败")
            }
        })
    }

    fun play(audioId: String, file: File) {
        activeAudioId = audioId
        // Stopping and clearing before setting the new item drops any previous audio, so only the
        // new file plays.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
        player.prepare()
        player.playWhenReady = true
    }

    fun pause() {
        player.pause()
    }

    fun resume(audioId: String): Boolean {
        // Only the loaded audio resumes; any other id, or audio that ended or failed, returns false
        // and leaves playback untouched.
        if (activeAudioId != audioId || player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) return false
        player.play()
        return true
    }

    fun stop() {
        player.stop()
        player.clearMediaItems()
        activeAudioId = null
    }

    fun release() {
        player.release()
        activeAudioId = null
    }
}
