/*
 * Plays a downloaded local copy of an uploaded audio file through one ExoPlayer, tagging it with
 * its remote URL. The URL in activeUrl is the only shared state: play sets it, stop clears it, and
 * the listener gets end and error callbacks only while it is set. After release, this instance
 * should not be used again.
 */
package cn.dormedex.noiz.data.role

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

class AiDenoiseUploadAudioPlayer(
    context: Context,
    private val listener: Listener,
) {
    private val player: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build()
    /**
     * URL passed to listener callbacks; null means nothing is loaded, so callbacks are dropped.
     */
    private var activeUrl: String? = null

    init {
        player.addListener(
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        activeUrl?.let(listener::onAudioEnded)
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    activeUrl?.let { url ->
                        listener.onAudioError(url, "音频播放失败，请重试")
                    }
                }
            },
        )
    }

    fun play(fileUrl: String, file: File) {
        // Set before loading the new item, so its end or error is reported under this URL rather
        // than the previous one.
        activeUrl = fileUrl
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
        player.prepare()
        player.play()
    }

    fun pause() {
        player.pause()
    }

    fun stop() {
        // Cleared before stopping, so later player events carry no URL and are not reported.
        activeUrl = null
        player.stop()
        player.clearMediaItems()
    }

    /**
     * Pause leaves activeUrl set, so paused audio still counts as active here.
     */
    fun hasActiveAudio(): Boolean = activeUrl != null

    fun release() {
        player.release()
    }

    interface Listener {
        fun onAudioEnded(fileUrl: String)

        fun onAudioError(fileUrl: String, message: String)
    }
}
