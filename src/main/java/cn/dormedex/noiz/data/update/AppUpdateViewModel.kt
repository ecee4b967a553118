/*
 * Drives a forced in-app update. A check fetches update info from the repository and decides
 * whether to block the app. A download step then hands the APK to the system DownloadManager,
 * polls it until it ends, and publishes the file's content URI for installing. Every result goes
 * into the single Compose-observed uiState, which is replaced by a copy on each change.
 * downloadUpdate acts only once checkForUpdate has stored blocking update info. installRequestId
 * grows with each install request, and consumeInstallUri clears installUri.
 */
package cn.dormedex.noiz.data.update

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.download.DownloadPaths
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AppUpdateRepository()
    private val downloadManager =
        application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    var uiState by mutableStateOf(AppUpdateUiState())
        private set

    fun checkForUpdate() {
        // Runs only while checking is set, and the launched coroutine clears it, so calls made
        // after a finished check do nothing.
        if (!uiState.checking) return
        viewModelScope.launch {
            // Any failure in the fetch becomes null, which counts as no forced update and still
            // ends the checking state.
            val updateInfo = runCatching { repository.fetchUpdateInfo() }.getOrNull()
            // updateInfo is kept only when it forces an update, so a non-blocking update leaves it
            // null and downloadUpdate returns at once.
            val shouldBlock = updateInfo?.let(::shouldForceUpdate) == true
            uiState = uiState.copy(
                checking = false,
                updateRequired = shouldBlock,
                updateInfo = if (shouldBlock) updateInfo else null,
            )
        }
    }

    fun downloadUpdate() {
        val info = uiState.updateInfo ?: return
        if (uiState.downloading) return

        // A finished download is reused: the same URI is offered again with a new installRequestId
        // instead of downloading again.
        val downloadedUri = uiState.downloadedApkUri
        if (downloadedUri != null) {
            uiState = uiState.copy(
                downloadMessage = "下载完成，正在打开安装程序",
                installUri = downloadedUri,
                installRequestId = uiState.installRequestId + 1,
            )
            return
        }

        // Only https URLs reach DownloadManager; any other URL just sets an error message.
        if (!info.downloadUrl.startsWith("https://")) {
            uiState = uiState.copy(downloadMessage = "更新地址无效，请稍后重试")
            return
        }

        viewModelScope.launch {
            uiState = uiState.copy(
                downloading = true,
                downloadMessage = "正在下载安装包...",
            )
            // Any exception from enqueueing or polling lands in onFailure, which resets
            // downloading so a later call can retry.
            runCatching {
                val localUri = startDownload(info)
                uiState = uiState.copy(
                    downloading = false,
                    downloadMessage = "下载完成，正在打开安装程序",
                    downloadedApkUri = localUri,
                    installUri = localUri,
                    installRequestId = uiState.installRequestId + 1,
                )
            }.onFailure {
                uiState = uiState.copy(
                    downloading = false,
                    downloadMessage = "下载失败，请重试",
                )
            }
        }
    }

    fun consumeInstallUri() {
        uiState = uiState.copy(installUri = null)
    }

    fun showInstallPermissionMessage() {
        uiState = uiState.copy(downloadMessage = "请允许安装未知应用后，再点击立即更新")
    }

    // 6 is the version code of the installed build
    private fun shouldForceUpdate(info: AppUpdateInfo): Boolean {
        // Compares against the literal 6: blocks when the minimum supported code exceeds 6, or
        // when forceUpdate is set and the latest code exceeds 6; e.g. min 5, latest 7, forceUpdate
        // false gives false.
        return 6 < info.minSupportedVersionCode ||
            (info.forceUpdate && 6 < info.latestVersionCode)
    }

    private suspend fun startDownload(info: AppUpdateInfo) = withContext(Dispatchers.IO) {
        val fileName = apkFileName(info.downloadUrl)
        val request = DownloadManager.Request(Uri.parse(info.downloadUrl))
            .setTitle("indextts2 ${info.latestVersionName}")
            .setDescription("正在下载更新安装包")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "${DownloadPaths.downloadsSubdirectory}/$fileName",
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        // enqueue returns at once; waitForDownload then suspends on the IO dispatcher until this
        // id finishes or fails.
        val downloadId = downloadManager.enqueue(request)
        waitForDownload(downloadId)
    }

    private suspend fun waitForDownload(downloadId: Long): Uri {
        while (true) {
            val query = DownloadManager.Query().setFilterById(downloadId)
            // A null cursor, an empty result, or any status other than successful or failed falls
            // through to the delay, so polling repeats every 800 ms with no time limit.
            downloadManager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            return downloadManager.getUriForDownloadedFile(downloadId)
                                ?: throw IOException("安装包地址获取失败")
                        }
                        DownloadManager.STATUS_FAILED -> throw IOException("安装包下载失败")
                    }
                }
            }
            delay(800)
        }
    }

    private fun apkFileName(downloadUrl: String): String {
        // Any query text is cut off, and a missing name or one not ending in .apk (any case) uses
        // the fixed name; e.g. .../pkg.APK keeps pkg.APK, while .../latest falls back.
        val name = Uri.parse(downloadUrl).lastPathSegment.orEmpty()
            .substringBefore("?")
        return if (name.endsWith(".apk", ignoreCase = true)) name else "indextts2-1.05.apk"
    }
}
