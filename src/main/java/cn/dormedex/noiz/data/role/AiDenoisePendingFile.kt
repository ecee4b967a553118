/*
 * Plain record describing a chosen audio file awaiting denoise upload.
 */
package cn.dormedex.noiz.data.role

import android.net.Uri

data class AiDenoisePendingFile(
    val uri: Uri,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
)
