/*
 * Snapshot for the audio examples screen: the clips, which one loads or plays, and a message.
 */
package cn.dormedex.noiz.data.role

data class AiDenoiseExamplesUiState(
    val items: List<AiDenoiseExampleAudioItem> = DefaultAiDenoiseExampleAudioItems,
    val loadingAudioId: AiDenoiseExampleAudioId? = null,
    val playingAudioId: AiDenoiseExampleAudioId? = null,
    val topMessage: String? = null
)
