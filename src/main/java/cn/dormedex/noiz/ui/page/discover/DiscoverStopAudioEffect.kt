package cn.dormedex.noiz.ui.page.discover

import androidx.compose.runtime.DisposableEffectResult
import cn.dormedex.noiz.data.discover.DiscoverViewModel

/**
 * Compose also calls dispose when the enclosing DisposableEffect's keys change, so audio stops
 * then too.
 */
private class DiscoverStopAudioEffect(
    private val viewModel: DiscoverViewModel
) : DisposableEffectResult {
    // Stops playback when the effect leaves the composition.
    override fun dispose() {
        viewModel.stopAudio()
    }
}
