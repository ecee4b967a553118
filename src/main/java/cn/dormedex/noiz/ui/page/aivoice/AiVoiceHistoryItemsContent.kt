package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi
import cn.dormedex.noiz.ui.base.DesignScaler

internal class AiVoiceHistoryItemsContent(
    private val items: List<AiVoiceHistoryRecordUi>,
    private val loadingAudioId: String?,
    private val playingAudioId: String?,
    private val downloadingVoiceId: String?,
    private val downloadPercent: Int,
    private val downloadedInfoByVoiceId: Map<String, Any?>,
    private val deletingVoiceId: String?,
    private val onItemClick: (AiVoiceHistoryRecordUi) -> Unit,
    private val onPlayToggle: (AiVoiceHistoryRecordUi) -> Unit,
    private val onDownloadClick: (AiVoiceHistoryRecordUi) -> Unit,
    private val onDownloadedClick: (AiVoiceHistoryRecordUi) -> Unit,
    private val onDeleteClick: (AiVoiceHistoryRecordUi) -> Unit,
    private val historyItems: List<AiVoiceHistoryRecordUi>,
    private val scaler: DesignScaler
) {
    /**
     * Each flag compares this row's voiceId with one page-wide id, so rows that don't match render
     * idle.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        val isLoading = loadingAudioId == item.voiceId
        val isPlaying = playingAudioId == item.voiceId
        val isDownloading = downloadingVoiceId == item.voiceId
        // Only the row being downloaded sees downloadPercent; every other row gets 0.
        val downloadProgress = if (downloadingVoiceId == item.voiceId) downloadPercent else 0
        // Uses containsKey, so a voiceId mapped to null still counts as downloaded.
        val isDownloaded = downloadedInfoByVoiceId.containsKey(item.voiceId)
        val isDeleting = deletingVoiceId == item.voiceId
        AiVoiceHistoryItem(
            item,
            isLoading,
            isPlaying,
            isDownloading,
            downloadProgress,
            isDownloaded,
            isDeleting,
            { onItemClick(item) },
            { onPlayToggle(item) },
            { onDownloadClick(item) },
            { onDownloadedClick(item) },
            { onDeleteClick(item) }
        )
        // Spacing between entries, none after the last one
        if (item != historyItems.last()) {
            // The check uses equality against historyItems, not the index in items, so any item
            // equal to its last entry also gets no gap; last() throws if historyItems is empty.
            Box(Modifier.height(scaler.pxToDp(26f)))
        }
    }
}
