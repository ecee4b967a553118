/*
 * Immutable state for the AI denoise upload flow: the current stage, the picked file, task
 * progress, the result's path, name and duration, user messages, and flags for playback, download
 * and a continue prompt.
 */
package cn.dormedex.noiz.data.role

data class AiDenoiseUploadUiState(
    val stage: AiDenoiseUploadStage = AiDenoiseUploadStage.Idle,
    val pendingFile: AiDenoisePendingFile? = null,
    val originalFileName: String = "",
    val taskId: String = "",
    val progressPercent: Int = 0,
    val resultFileName: String = "",
    val resultFilePath: String = "",
    val resultDurationSeconds: Int? = null,
    val topMessage: String? = null,
    val uploadErrorMessage: String? = null,
    val uploadErrorVersion: Int = 0,
    val playingResult: Boolean = false,
    val loadingResultAudio: Boolean = false,
    val downloadingResult: Boolean = false,
    val downloadResultPercent: Int = 0,
    val resultDownloadedFileName: String = "",
    val showContinueConfirm: Boolean = false,
) {
    /**
     * Upload is enabled only when the stage is ReadyToUpload and a pending file is set; either
     * condition alone gives false.
     */
    val canUpload: Boolean get() = stage == AiDenoiseUploadStage.ReadyToUpload && pendingFile != null
    val canUseResult: Boolean
        get() {
            // A Completed state with a blank resultFilePath returns false here, before the
            // duration is checked.
            if (stage != AiDenoiseUploadStage.Completed ||
                resultFilePath.isBlank() ||
                resultFileName.isBlank()
            ) {
                return false
            }
            // A result with unknown duration is accepted; otherwise it may last at most 60 seconds.
            return resultDurationSeconds == null || resultDurationSeconds <= 60
        }
}
