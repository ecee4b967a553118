package cn.dormedex.noiz.data.download

import android.os.Environment

object DownloadPaths {
    const val downloadsSubdirectory: String = "DormedexDownloads"
    /**
     * Resolves to "Download/DormedexDownloads"; the display prefix omits the Download folder.
     */
    val downloadsRelativePath: String =
        "${Environment.DIRECTORY_DOWNLOADS}/$downloadsSubdirectory"
    val downloadsDisplayPrefix: String =
        "$downloadsSubdirectory/"
}
