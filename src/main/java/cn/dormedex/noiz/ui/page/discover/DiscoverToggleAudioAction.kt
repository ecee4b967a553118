package cn.dormedex.noiz.ui.page.discover

import cn.dormedex.noiz.data.discover.DiscoverViewModel
import cn.dormedex.noiz.model.discover.DiscoverSoundUi

/**
 * A one-argument callback that passes the given sound to viewModel.toggleAudio.
 */
private class DiscoverToggleAudioAction(
    private val viewModel: DiscoverViewModel
) : (DiscoverSoundUi) -> Unit {
    override fun invoke(sound: DiscoverSoundUi) {
        viewModel.toggleAudio(sound)
    }
}
