/*
 * Snapshot of the update screen, which starts in the checking state with nothing downloaded and no
 * install pending.
 */
package cn.dormedex.noiz.data.update

import android.net.Uri

data class AppUpdateUiState(
    val checking: Boolean = true,
    val updateRequired: Boolean = false,
    val updateInfo: AppUpdateInfo? = null,
    val downloading: Boolean = false,
    val downloadMessage: String? = null,
    val downloadedApkUri: Uri? = null,
    val installUri: Uri? = null,
    val installRequestId: Int = 0
)
