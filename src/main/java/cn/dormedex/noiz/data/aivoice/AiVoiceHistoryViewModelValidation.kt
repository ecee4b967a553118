package cn.dormedex.noiz.data.aivoice

// Keeps only the records whose downloaded file still exists, then stores and publishes them.
internal suspend fun AiVoiceHistoryViewModel.validateDownloadedRecords(
    current: Map<String, AiVoiceDownloadedFileInfo>,
) {
    // Entries whose file is gone leave both storage and UI state; empty input empties both.
    val normalized = current.filterValues { record ->
        audioRepository.downloadedFileExists(record)
    }
    persistDownloadedInfo(normalized)
    uiState = uiState.copy(downloadedInfoByVoiceId = normalized)
}
