package cn.dormedex.noiz.ui.page.role

import androidx.compose.runtime.DisposableEffectResult

import cn.dormedex.noiz.data.role.RoleListViewModel

class RoleListAudioDisposer(
    private val viewModel: RoleListViewModel
) : DisposableEffectResult {
    /**
     * Stops playback when the effect leaves composition, so audio does not outlive the list.
     */
    override fun dispose() = viewModel.stopAudio()
}
