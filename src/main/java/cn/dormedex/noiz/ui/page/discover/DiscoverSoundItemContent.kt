package cn.dormedex.noiz.ui.page.discover

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cn.dormedex.noiz.data.discover.DiscoverUiState
import cn.dormedex.noiz.data.discover.DiscoverViewModel
import cn.dormedex.noiz.model.discover.DiscoverSoundUi
import cn.dormedex.noiz.ui.base.DesignScaler

private class DiscoverSoundItemContent(
    private val items: List<List<DiscoverSoundUi>>,
    private val uiState: DiscoverUiState,
    private val viewModel: DiscoverViewModel,
    private val onUseRole: (DiscoverSoundUi) -> Unit,
    private val soundRows: List<List<DiscoverSoundUi>>,
    private val scaler: DesignScaler
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index selects from items, but the spacer check below uses soundRows, so both lists
        // must have the same size.
        val rowSounds = items[index]
        // Keyed on viewModel, so recompositions reuse one callback until the view model changes.
        val onToggleAudio = remember(viewModel) { DiscoverToggleAudioAction(viewModel) }
        DiscoverSoundRow(
            sounds = rowSounds,
            loadingAudioId = uiState.loadingAudioId,
            playingAudioId = uiState.playingAudioId,
            onToggleAudio = onToggleAudio,
            onUseRole = onUseRole
        )
        // Gap between rows, omitted after the last one.
        if (index != soundRows.lastIndex) {
            // 30 design pixels, converted to dp by the scaler.
            Spacer(
                modifier = Modifier.height(scaler.pxToDp(30f))
            )
        }
    }
}
