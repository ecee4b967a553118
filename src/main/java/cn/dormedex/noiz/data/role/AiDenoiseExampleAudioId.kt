/*
 * Four clip identifiers the example player uses when reporting playback end or failure.
 */
package cn.dormedex.noiz.data.role

enum class AiDenoiseExampleAudioId {
    OriginalNoisy,
    OriginalClone,
    DenoisedOnly,
    DenoisedClone
}
