package cn.dormedex.noiz.data.role

/**
 * Default items, one remote file per AiDenoiseExampleAudioId; toggleAudio trims each URL and
 * rejects a blank one before any cache lookup or download.
 */
internal val DefaultAiDenoiseExampleAudioItems = listOf(
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.OriginalNoisy,
        audioUrl = "https://files.example/public/file/example/beijingyinyue.MP3"
    ),
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.OriginalClone,
        audioUrl = "https://files.example/public/file/example/beijingyinyue_clone.wav"
    ),
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.DenoisedOnly,
        audioUrl = "https://files.example/public/file/example/jiangzao.wav"
    ),
    AiDenoiseExampleAudioItem(
        id = AiDenoiseExampleAudioId.DenoisedClone,
        audioUrl = "https://files.example/public/file/example/jiangzao_clone.wav"
    )
)
