/*
 * Holds the discover list with its paging counters, search text, separate initial, top and
 * load-more messages, and the ids of the audio being loaded or played, as one immutable value.
 */
package cn.dormedex.noiz.data.discover

import cn.dormedex.noiz.model.discover.DiscoverSoundUi

data class DiscoverUiState(
    val items: List<DiscoverSoundUi> = emptyList(),
    val query: String = "",
    val activeKeyword: String = "",
    val page: Int = 0,
    val pageSize: Int = 10,
    val total: Int = 0,
    val isInitialLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val initialErrorMessage: String? = null,
    val topMessage: String? = null,
    val loadMoreErrorMessage: String? = null,
    val loadingAudioId: String? = null,
    val playingAudioId: String? = null,
) {
    /**
     * True while fewer items are held than total, so 10 items of 25 gives true; with the default
     * total of 0 it is always false.
     */
    val canLoadMore: Boolean
        get() = items.size < total
}
