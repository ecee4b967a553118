/*
 * Snapshot of the role list screen: loaded items, two query strings, loading and error flags,
 * messages, and the ids of roles whose audio or deletion is in progress.
 */
package cn.dormedex.noiz.data.role

import cn.dormedex.noiz.model.role.RoleListRoleUi

data class RoleListUiState(
    val items: List<RoleListRoleUi> = emptyList(),
    val query: String = "",
    val activeQuery: String = "",
    val hasLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val topMessage: String? = null,
    val loadingAudioId: String? = null,
    val playingAudioId: String? = null,
    val deletingRoleId: String? = null,
    val pendingDeleteRole: RoleListRoleUi? = null,
)
