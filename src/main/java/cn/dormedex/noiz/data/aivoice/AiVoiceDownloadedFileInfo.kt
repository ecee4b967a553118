/*
 * Describes a saved file; uriString and legacyFilePath default to null.
 */
package cn.dormedex.noiz.data.aivoice

data class AiVoiceDownloadedFileInfo(
    val fileName: String,
    val displayPath: String,
    val uriString: String? = null,
    val legacyFilePath: String? = null
)
