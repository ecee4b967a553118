/*
 * Describes a chosen audio file that is pending upload; size is in bytes and duration in
 * milliseconds.
 */
package cn.dormedex.noiz.data.role

import android.net.Uri

data class CreateRolePendingAudio(
    val uri: Uri,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val durationMillis: Long,
)
