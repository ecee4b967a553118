/*
 * Record of the status, file name, path and message for an upload.
 */
package cn.dormedex.noiz.data.role

data class AiDenoiseUploadResult(
    val status: String,
    val fileName: String,
    val filePath: String,
    val message: String,
)
