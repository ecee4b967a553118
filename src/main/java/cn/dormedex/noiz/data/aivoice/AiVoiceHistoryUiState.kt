/*
 * Immutable state for an AI voice history screen: the records, loading and error text, a top
 * message, playback, download progress and deletion tracking, and a pending delete item.
 */
package cn.dormedex.noiz.data.aivoice

import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi

/**
 * Every field has a default, so AiVoiceHistoryUiState() is an empty, idle state. Each single
 * nullable ID can mark only one item as loading, playing, downloading or deleting at a time.
 */
data class AiVoiceHistoryUiState(
    val items: List<AiVoiceHistoryRecordUi> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val topMessage: String? = null,
    val topMessageOpensDownloads: Boolean = false,
    val loadingAudioId: String? = null,
    val playingAudioId: String? = null,
    val downloadingVoiceId: String? = null,
    val downloadPercent: Int = 0,
    val downloadedInfoByVoiceId: Map<String, AiVoiceDownloadedFileInfo> = emptyMap(),
    val deletingVoiceId: String? = null,
    val pendingDeleteItem: AiVoiceHistoryRecordUi? = null,
)
