package cn.dormedex.noiz.ui.page.role

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import cn.dormedex.noiz.data.role.RoleListUiState
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.model.role.RoleListRoleUi
import cn.dormedex.noiz.ui.base.DesignScaler

class RoleListItemContent(
    private val items: List<RoleListRoleUi>,
    private val uiState: RoleListUiState,
    private val viewModel: RoleListViewModel,
    private val onUseRole: (RoleListRoleUi) -> Unit,
    private val scaler: DesignScaler,
    private val selectedInfo: MutableState<RoleListRoleUi?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items; this class does not bounds-check.
        val role = items[index]
        RoleListItem(
            role = role,
            isLoading = role.id == uiState.loadingAudioId,
            isPlaying = role.id == uiState.playingAudioId,
            isDeleting = role.id == uiState.deletingRoleId,
            onInfo = { selectedInfo.value = role },
            onPlay = { viewModel.toggleAudio(role) },
            onUse = { onUseRole(role) },
            onDelete = { viewModel.requestDelete(role) }
        )
        // A 20 design-px gap follows every item, including the last one.
        Spacer(Modifier.height(scaler.pxToDp(20f)))
    }
}
