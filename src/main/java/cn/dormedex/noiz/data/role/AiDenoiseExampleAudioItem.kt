/*
 * Pairs one example clip identifier with its audio URL string.
 */
package cn.dormedex.noiz.data.role

data class AiDenoiseExampleAudioItem(
    val id: AiDenoiseExampleAudioId,
    val audioUrl: String
)
