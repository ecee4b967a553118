/*
 * Plays one history audio file at a time through a single ExoPlayer. It remembers the active audio
 * id, so end and error events reach the listener tagged with that id. play() replaces whatever was
 * loaded, while stop() and release() clear the id, after which no events are forwarded.
 */
package cn.dormedex.noiz.data.aivoice

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

class AiVoiceHistoryAudioPlayer(context: Context, private val listener: Listener) {
    interface Listener { fun onAudioEnded(audioId: String); fun onAudioError(audioId: String, message: String) }
    private val player = ExoPlayer.Builder(context.applicationContext).build()
    private var activeAudioId: String? = null
    /**
     * Events that arrive while no id is active are dropped, and errors without a message fall back
     * to a fixed text.
     */
    init { player.addListener(object : Player.Listener { override fun onPlaybackStateChanged(playbackState: Int) { val id = activeAudioId; if (id != null && playbackState == Player.STATE_ENDED) listener.onAudioEnded(id) }; override fun onPlayerError(error: PlaybackException) { listener.onAudioError(activeAudioId ?: return, error.message ?: "音频播放失败") } }) }
    fun play(audioId: String, file: File) {
        activeAudioId = audioId
        // Stopping and clearing first discards the previous item, so only the new file is queued.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
        player.prepare()
        player.playWhenReady = true
    }
    fun pause() = player.pause()
    /**
     * Only resumes the audio last given to play() while it has not ended or failed; otherwise
     * returns false and needs play().
     */
    fun resume(audioId: String): Boolean { if (activeAudioId != audioId || player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) return false; player.play(); return true }
    fun stop() { player.stop(); player.clearMediaItems(); activeAudioId = null }
    fun release() { player.release(); activeAudioId = null }
}
