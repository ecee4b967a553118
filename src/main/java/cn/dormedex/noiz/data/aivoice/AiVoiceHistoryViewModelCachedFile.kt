package cn.dormedex.noiz.data.aivoice

import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi

// Only reports progress while this item is still the one being downloaded.
internal suspend fun AiVoiceHistoryViewModel.updateDownloadPercent(
    item: AiVoiceHistoryRecordUi,
    percent: Int,
) {
    // Drops late callbacks from an earlier download so another item's percent stays intact.
    if (uiState.downloadingVoiceId == item.voiceId) {
        uiState = uiState.copy(downloadPercent = percent)
    }
}
