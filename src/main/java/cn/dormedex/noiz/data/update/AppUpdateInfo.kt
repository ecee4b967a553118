/*
 * Carries one parsed update description: latest and minimum version codes, force flag, dialog
 * texts, download link and release notes.
 */
package cn.dormedex.noiz.data.update

data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minSupportedVersionCode: Int,
    val forceUpdate: Boolean,
    val title: String,
    val message: String,
    val downloadUrl: String,
    val apkSizeText: String,
    val releaseNotes: List<String>
)
