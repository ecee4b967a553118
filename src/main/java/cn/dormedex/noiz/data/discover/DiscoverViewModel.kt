/*
 * Drives a sound-discovery screen: it pages through keyword results from a repository and plays
 * one sound at a time through a player backed by an audio file cache. uiState is the single
 * observable state the screen reads, and every path replaces it with a copy. refreshFromStart
 * shows the cached list for the active keyword, then loads page 1. loadNextPage appends later
 * pages, and each successful load is written back to the cache. requestedAudioId and pausedAudioId
 * record the user's latest audio request, so coroutines that finish after the user has moved on
 * leave the state alone.
 */
package cn.dormedex.noiz.data.discover

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.discover.DiscoverSoundPage
import cn.dormedex.noiz.model.discover.DiscoverSoundUi
import kotlin.math.ceil
import kotlinx.coroutines.launch

class DiscoverViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One session store is shared by both repositories.
     */
    private val sessionStore = UserSessionStore(application.applicationContext)
    private val repository = DiscoverRepository(
        context = application.applicationContext,
        apiClient = NoizApiClient(),
        sessionStore = sessionStore
    )
    private val audioRepository = DiscoverAudioRepository(
        context = application.applicationContext,
        sessionStore = sessionStore
    )
    private val audioPlayer = DiscoverAudioPlayer(
        context = application.applicationContext,
        listener = object : DiscoverAudioPlayer.Listener {
            // Only clears state when the ended sound is the one shown as playing, so an end event
            // from an earlier sound cannot clear a newer one.
            override fun onAudioEnded(audioId: String) {
                if (uiState.playingAudioId == audioId) {
                    requestedAudioId = null
                    pausedAudioId = null
                    uiState = uiState.copy(playingAudioId = null)
                }
            }

            override fun onAudioError(audioId: String, message: String) {
                // Errors for an id that is neither loading nor playing are ignored. A blank
                // message falls back to the default text.
                if (uiState.playingAudioId != audioId && uiState.loadingAudioId != audioId) return
                requestedAudioId = null
                pausedAudioId = null
                uiState = uiState.copy(
                    loadingAudioId = null,
                    playingAudioId = null,
                    topMessage = message.ifBlank { "音频加载失败，请重试" }
                )
            }
        }
    )

    var uiState by mutableStateOf(DiscoverUiState())
        private set

    init {
        // The first load uses the activeKeyword of the default state.
        refreshFromStart()
    }

    fun onQueryChange(query: String) {
        uiState = uiState.copy(query = query)
    }

    fun search() {
        // The typed query stays as entered, and only the trimmed copy becomes activeKeyword.
        // Pending loads for the old keyword are then dropped by the checks in loadPage.
        val keyword = uiState.query.trim()
        // Emptying items makes the following page-1 load set isInitialLoading to true.
        uiState = uiState.copy(
            activeKeyword = keyword,
            items = emptyList(),
            page = 0,
            total = 0,
            isLoadingMore = false,
            initialErrorMessage = null,
            topMessage = null,
            loadMoreErrorMessage = null
        )
        refreshFromStart()
    }

    fun retryInitial() {
        refreshFromStart()
    }

    fun retryLoadMore() {
        loadNextPage()
    }

    fun loadNextPage() {
        // Prevents overlapping loads and stops paging once canLoadMore is false.
        if (uiState.isInitialLoading || uiState.isLoadingMore || !uiState.canLoadMore) return
        loadPage(
            pageNumber = uiState.page + 1,
            keyword = uiState.activeKeyword,
            append = true
        )
    }

    /**
     * The sound the user most recently asked to play. Launched lookups and downloads compare
     * against it before touching state.
     */
    private var requestedAudioId: String? = null
    /**
     * The sound paused by a second tap, which can be resumed instead of restarted.
     */
    private var pausedAudioId: String? = null

    fun toggleAudio(item: DiscoverSoundUi) {
        val audioId = item.id
        // Taps on an item whose audio is still loading are ignored.
        if (uiState.loadingAudioId == audioId) return
        if (uiState.playingAudioId == audioId) {
            audioPlayer.pause()
            requestedAudioId = null
            pausedAudioId = audioId
            uiState = uiState.copy(playingAudioId = null)
            return
        }
        // Resumes only when this item was the paused one and the player reports success. Otherwise
        // it falls through to a fresh start.
        if (pausedAudioId == audioId && audioPlayer.resume(audioId)) {
            requestedAudioId = audioId
            pausedAudioId = null
            uiState = uiState.copy(
                loadingAudioId = null,
                playingAudioId = audioId,
                topMessage = null
            )
            return
        }
        // Any other sound stops first. Setting requestedAudioId before launching makes results for
        // earlier requests stale.
        audioPlayer.stop()
        requestedAudioId = audioId
        pausedAudioId = null
        val voicePath = item.voicePath.trim()
        if (voicePath.isBlank()) {
            requestedAudioId = null
            pausedAudioId = null
            uiState = uiState.copy(
                loadingAudioId = null,
                playingAudioId = null,
                topMessage = "音频地址无效"
            )
            return
        }
        viewModelScope.launch {
            // A failed cache lookup is treated like a miss and falls back to downloading.
            val cachedFileResult = runCatching { audioRepository.getCachedAudioFile(voicePath) }
            cachedFileResult.onSuccess { cachedFile ->
                if (requestedAudioId == audioId) {
                    if (cachedFile != null) {
                        uiState = uiState.copy(
                            loadingAudioId = null,
                            playingAudioId = audioId,
                            topMessage = null
                        )
                        audioPlayer.play(audioId, cachedFile)
                    } else {
                        downloadAndPlay(audioId, voicePath)
                    }
                }
            }
            cachedFileResult.onFailure {
                if (requestedAudioId == audioId) {
                    downloadAndPlay(audioId, voicePath)
                }
            }
        }
    }

    fun stopAudio() {
        // Clearing both ids keeps pending lookups and downloads from starting playback afterwards.
        requestedAudioId = null
        pausedAudioId = null
        audioPlayer.stop()
        uiState = uiState.copy(loadingAudioId = null, playingAudioId = null)
    }

    private fun refreshFromStart() {
        val keyword = uiState.activeKeyword
        viewModelScope.launch {
            // A cached page is shown only if it has items. page takes the larger of the stored
            // page and the page count implied by the items. For example, 45 items with pageSize 20
            // gives 3.
            repository.loadCachedCommonRoles(keyword)?.let { cached ->
                if (cached.items.isNotEmpty()) {
                    uiState = uiState.copy(
                        items = cached.items,
                        page = cached.page.coerceAtLeast(loadedPageFromCache(cached)),
                        total = cached.total,
                        initialErrorMessage = null,
                        topMessage = null
                    )
                }
            }
            // Runs after the cache read in the same coroutine, so the network result replaces the
            // cached list.
            loadPage(pageNumber = 1, keyword = keyword, append = false)
        }
    }

    private fun loadPage(pageNumber: Int, keyword: String, append: Boolean) {
        viewModelScope.launch {
            // A refresh shows the full loading state only when no items are on screen. Cached
            // items stay visible otherwise.
            uiState = if (append) {
                uiState.copy(isLoadingMore = true, loadMoreErrorMessage = null)
            } else {
                uiState.copy(
                    isInitialLoading = uiState.items.isEmpty(),
                    initialErrorMessage = null,
                    topMessage = null,
                    loadMoreErrorMessage = null
                )
            }
            runCatching {
                repository.fetchCommonRoles(
                    page = pageNumber,
                    pageSize = uiState.pageSize,
                    keyword = keyword
                )
            }.onSuccess { result ->
                if (keyword != uiState.activeKeyword) {
                    return@onSuccess
                }
                // A next page that no longer follows the shown pages, because a refresh from page 1
                // landed first, is dropped, so no pages go missing in between.
                if (append && pageNumber != uiState.page + 1) {
                    uiState = uiState.copy(isLoadingMore = false)
                    return@onSuccess
                }
                // distinctBy keeps the first copy of each id, so items that shifted across a page
                // boundary are not shown twice.
                val mergedItems = if (append) {
                    (uiState.items + result.items).distinctBy { it.id }
                } else {
                    result.items
                }
                uiState = uiState.copy(
                    items = mergedItems,
                    isInitialLoading = false,
                    isLoadingMore = false,
                    initialErrorMessage = null,
                    topMessage = null,
                    loadMoreErrorMessage = null,
                    page = pageNumber,
                    total = result.total
                )
                // The merged list is saved with the page number, so a later refreshFromStart can
                // restore every loaded page at once.
                repository.saveCachedCommonRoles(
                    keyword = keyword,
                    page = result.copy(items = mergedItems, page = pageNumber)
                )
            }.onFailure { error ->
                if (keyword != uiState.activeKeyword) return@onFailure
                // A failed append shows an inline retry message. A failed refresh with items on
                // screen keeps them and shows a top message. An empty list gets the full error
                // message.
                uiState = when {
                    append -> uiState.copy(
                        isLoadingMore = false,
                        loadMoreErrorMessage = "加载失败，点击重试"
                    )

                    uiState.items.isNotEmpty() -> uiState.copy(
                        isInitialLoading = false,
                        topMessage = "网络异常，已显示本地缓存"
                    )

                    else -> uiState.copy(
                        isInitialLoading = false,
                        initialErrorMessage = "加载失败，请稍后重试"
                    )
                }
            }
        }
    }

    override fun onCleared() {
        requestedAudioId = null
        pausedAudioId = null
        // Clearing the ids first means no coroutine that completes later can start playback on the
        // released player.
        audioPlayer.release()
        super.onCleared()
    }

    private fun loadedPageFromCache(cached: DiscoverSoundPage): Int {
        if (cached.items.isEmpty()) return 0
        // Clamping to at least 1 avoids dividing by zero when the cached pageSize is zero or
        // negative.
        val pageSize = cached.pageSize.coerceAtLeast(1)
        return ceil(cached.items.size.toDouble() / pageSize.toDouble()).toInt()
    }

    private fun downloadAndPlay(audioId: String, voicePath: String) {
        // Setting loadingAudioId makes toggleAudio ignore repeat taps on this item until the
        // download settles.
        uiState = uiState.copy(loadingAudioId = audioId, playingAudioId = null, topMessage = null)
        viewModelScope.launch {
            runCatching {
                audioRepository.getOrDownloadAudioFile(voicePath)
            }.onSuccess { file ->
                if (requestedAudioId == audioId && uiState.loadingAudioId == audioId) {
                    uiState = uiState.copy(
                        loadingAudioId = null,
                        playingAudioId = audioId,
                        topMessage = null
                    )
                    audioPlayer.play(audioId, file)
                }
            }.onFailure { error ->
                if (requestedAudioId == audioId && uiState.loadingAudioId == audioId) {
                    // On failure both ids are cleared, so the next tap starts a fresh download.
                    // The error's own message is shown when it is not blank.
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
}
