/*
 * Backs a role list screen with Compose state. It loads, searches and deletes roles through a
 * repository, and it plays each role's voice clip from a cached or downloaded file through a
 * player. Every change replaces the single uiState with a copy. requestedAudioId and pausedAudioId
 * track which item the user last asked to hear and which one is paused. Async results are dropped
 * once their request is no longer current: role loads check the query and accountVersion, and
 * audio loads check requestedAudioId and loadingAudioId.
 */
package cn.dormedex.noiz.data.role

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.role.RoleListRoleUi
import kotlinx.coroutines.launch

class RoleListViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * One session store is shared by both repositories, and each public loading entry point checks
     * it for login before fetching anything.
     */
    private val sessionStore = UserSessionStore(application.applicationContext)
    private val repository = RoleListRepository(
        apiClient = NoizApiClient(),
        sessionStore = sessionStore
    )
    private val audioRepository = RoleListAudioRepository(
        context = application.applicationContext,
        sessionStore = sessionStore
    )
    private val audioPlayer = RoleListAudioPlayer(
        context = application.applicationContext,
        listener = object : RoleListAudioPlayer.Listener {
            // Acts only when the finished clip is still the one shown as playing, so an end event
            // for a clip that was already replaced changes nothing.
            override fun onAudioEnded(audioId: String) {
                if (uiState.playingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(playingAudioId = null)
                }
            }

            // Also matches loadingAudioId, because an error can arrive before playback starts. A
            // blank player message falls back to the default text.
            override fun onAudioError(audioId: String, message: String) {
                if (uiState.playingAudioId == audioId || uiState.loadingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(
                        playingAudioId = null,
                        loadingAudioId = null,
                        topMessage = message.ifBlank { "音频加载失败，请重试" }
                    )
                }
            }
        }
    )

    /**
     * The item whose audio the user last asked for. Cache and download results for any other id
     * are discarded.
     */
    private var requestedAudioId: String? = null
    /**
     * The item whose clip was paused, so the next tap on it resumes the clip instead of
     * downloading it again.
     */
    private var pausedAudioId: String? = null
    /**
     * Set after the first successful load or logged-out check, so loadRolesIfNeeded does its work
     * only once per account. resetForAccountChanged clears it.
     */
    private var hasLoaded = false
    /** Raised by each account change, so a load started for the previous account drops its result. */
    private var accountVersion = 0
    var uiState by mutableStateOf(RoleListUiState())
        private set

    fun loadRolesIfNeeded() {
        // Skips the call when a load already finished or isLoading is set, so repeated calls from
        // the screen do not refetch.
        if (hasLoaded || uiState.isLoading) return
        viewModelScope.launch {
            // When logged out, the list is shown as loaded and empty, and the repository is never
            // called.
            if (!sessionStore.currentSession().isLoggedIn) {
                hasLoaded = true
                uiState = uiState.copy(
                    items = emptyList(),
                    hasLoaded = true,
                    isLoading = false,
                    errorMessage = null,
                    topMessage = null
                )
                return@launch
            }
            refreshRoles()
        }
    }

    /**
     * Reloads with the current activeQuery and, unlike loadRolesIfNeeded, ignores hasLoaded.
     */
    fun refreshRoles() {
        viewModelScope.launch {
            if (!sessionStore.currentSession().isLoggedIn) {
                hasLoaded = true
                uiState = uiState.copy(
                    items = emptyList(),
                    hasLoaded = true,
                    isLoading = false,
                    errorMessage = null,
                    topMessage = null
                )
                return@launch
            }
            loadRoles(showLoading = true, successMessage = null)
        }
    }

    fun onQueryChange(query: String) {
        // Only edits the text field value. Fetches use activeQuery, which changes only in
        // search().
        uiState = uiState.copy(query = query)
    }

    fun search() {
        viewModelScope.launch {
            if (!sessionStore.currentSession().isLoggedIn) {
                hasLoaded = true
                uiState = uiState.copy(
                    items = emptyList(),
                    hasLoaded = true,
                    isLoading = false,
                    errorMessage = null,
                    topMessage = null
                )
                return@launch
            }
            // Changing activeQuery before loadRoles makes any older load still in flight fail its
            // query check. For example, a query of "  abc " becomes an activeQuery of "abc".
            uiState = uiState.copy(activeQuery = uiState.query.trim(), errorMessage = null, topMessage = null)
            loadRoles(showLoading = true, successMessage = null)
        }
    }

    fun toggleAudio(item: RoleListRoleUi) {
        // Taps on an item whose audio is still loading are ignored.
        if (uiState.loadingAudioId == item.id) return
        // Tapping the playing item pauses it and remembers it as paused.
        if (uiState.playingAudioId == item.id) {
            audioPlayer.pause()
            requestedAudioId = null
            pausedAudioId = item.id
            uiState = uiState.copy(playingAudioId = null)
            return
        }
        // Resume is tried only for the paused item. If the player cannot resume, the code falls
        // through to a fresh start.
        if (pausedAudioId == item.id && audioPlayer.resume(item.id)) {
            requestedAudioId = item.id
            pausedAudioId = null
            uiState = uiState.copy(playingAudioId = item.id, loadingAudioId = null, topMessage = null)
            return
        }
        // Any other clip is stopped first. requestedAudioId is set before the blank check so the
        // async work below can compare against it.
        audioPlayer.stop()
        requestedAudioId = item.id
        pausedAudioId = null
        val voicePath = item.voicePath.trim()
        if (voicePath.isBlank()) {
            requestedAudioId = null
            uiState = uiState.copy(
                loadingAudioId = null,
                playingAudioId = null,
                topMessage = "音频地址无效"
            )
            return
        }

        // Play from cache when possible, otherwise fall back to downloading.
        viewModelScope.launch {
            runCatching {
                audioRepository.getCachedAudioFile(voicePath)
            }.onSuccess { cachedAudio ->
                if (requestedAudioId != item.id) return@launch
                if (cachedAudio != null) {
                    uiState = uiState.copy(playingAudioId = item.id, loadingAudioId = null, topMessage = null)
                    audioPlayer.play(item.id, cachedAudio)
                } else {
                    downloadAndPlay(item.id, voicePath)
                }
            }.onFailure {
                if (requestedAudioId == item.id) {
                    downloadAndPlay(item.id, voicePath)
                }
            }
        }
    }

    fun requestDelete(item: RoleListRoleUi) {
        // Only stores the role awaiting confirmation. Nothing is deleted until confirmDelete.
        uiState = uiState.copy(pendingDeleteRole = item, topMessage = null)
    }

    fun cancelDelete() {
        uiState = uiState.copy(pendingDeleteRole = null)
    }

    fun confirmDelete() {
        val role = uiState.pendingDeleteRole ?: return
        viewModelScope.launch {
            // Audio belonging to the role being deleted is stopped before the request is sent.
            if (uiState.playingAudioId == role.id || uiState.loadingAudioId == role.id) {
                stopAudio()
            }
            uiState = uiState.copy(pendingDeleteRole = null, deletingRoleId = role.id, topMessage = null)
            runCatching {
                // The request uses roleId, while list entries and audio state are matched by id.
                repository.deleteRole(role.roleId)
            }.onSuccess {
                // The item is removed locally at once. The list is then reloaded without a
                // spinner, and successMessage keeps the notice in place after the reload.
                uiState = uiState.copy(
                    items = uiState.items.filterNot { it.id == role.id },
                    deletingRoleId = null,
                    topMessage = "删除成功"
                )
                loadRoles(showLoading = false, successMessage = "删除成功")
            }.onFailure {
                uiState = uiState.copy(
                    deletingRoleId = null,
                    topMessage = "删除失败，请稍后重试"
                )
            }
        }
    }

    fun stopAudio() {
        // Returns early when nothing is requested, paused, loading, playing or active in the
        // player, so idle calls leave uiState untouched.
        if (requestedAudioId == null && pausedAudioId == null && uiState.loadingAudioId == null && uiState.playingAudioId == null && !audioPlayer.hasActiveAudio()) {
            return
        }
        requestedAudioId = null
        pausedAudioId = null
        audioPlayer.stop()
        uiState = uiState.copy(loadingAudioId = null, playingAudioId = null)
    }

    fun resetForAccountChanged() {
        hasLoaded = false
        // Bumping accountVersion makes in-flight role loads drop their results. Clearing
        // requestedAudioId does the same for pending audio.
        accountVersion++
        requestedAudioId = null
        pausedAudioId = null
        audioPlayer.stop()
        uiState = RoleListUiState()
    }

    private fun loadRoles(showLoading: Boolean, successMessage: String?) {
        viewModelScope.launch {
            // Captured before the fetch so the result can be matched against the query and the
            // account that are active when it returns.
            val requestQuery = uiState.activeQuery
            val requestVersion = accountVersion
            // With showLoading false, as after a delete, the existing topMessage is kept so "删除成功"
            // stays visible during the reload.
            uiState = uiState.copy(
                isLoading = showLoading,
                errorMessage = null,
                topMessage = if (showLoading) null else uiState.topMessage
            )
            runCatching {
                repository.fetchRoles(requestQuery)
            }.onSuccess { roles ->
                // Ignore results for a query that is no longer active, or for an earlier account.
                if (requestQuery != uiState.activeQuery || requestVersion != accountVersion) return@onSuccess
                hasLoaded = true
                uiState = uiState.copy(
                    items = roles,
                    hasLoaded = true,
                    isLoading = false,
                    errorMessage = null,
                    topMessage = successMessage
                )
            }.onFailure { error ->
                if (requestQuery != uiState.activeQuery || requestVersion != accountVersion) return@onFailure
                // The full-screen error appears only when the list is empty; otherwise the list is
                // kept and a short top message is shown. For example, a failed refresh with 3
                // items gives errorMessage null and topMessage "角色列表刷新失败".
                uiState = uiState.copy(
                    isLoading = false,
                    errorMessage = if (uiState.items.isEmpty()) error.message?.takeIf { it.isNotBlank() } ?: "角色列表加载失败，请重试" else null,
                    topMessage = if (uiState.items.isNotEmpty()) "角色列表刷新失败" else null
                )
            }
        }
    }

    private fun downloadAndPlay(audioId: String, audioUrl: String) {
        // Marking the item as loading makes toggleAudio ignore further taps on it until the
        // download ends.
        uiState = uiState.copy(loadingAudioId = audioId, playingAudioId = null, topMessage = null)
        viewModelScope.launch {
            runCatching {
                audioRepository.getOrDownloadAudioFile(audioUrl)
            }.onSuccess { downloadedAudio ->
                if (requestedAudioId != audioId || uiState.loadingAudioId != audioId) return@launch
                uiState = uiState.copy(playingAudioId = audioId, loadingAudioId = null, topMessage = null)
                audioPlayer.play(audioId, downloadedAudio)
            }.onFailure { error ->
                if (requestedAudioId == audioId && uiState.loadingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(
                        loadingAudioId = null,
                        playingAudioId = null,
                        topMessage = error.message?.takeIf { it.isNotBlank() } ?: "音频加载失败，请重试"
                    )
                }
            }
        }
    }

    override fun onCleared() {
        // Clears the tracked ids and releases the player before the ViewModel goes away.
        requestedAudioId = null
        pausedAudioId = null
        audioPlayer.release()
        super.onCleared()
    }
}
