/*
 * Bundles a chosen audio file's uri, name, MIME type, byte size and duration.
 */
package cn.dormedex.noiz.ui.page.aivoice

import android.net.Uri

internal data class IndexTts2PendingReferenceAudio(
    val uri: Uri,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val durationMillis: Long,
)
