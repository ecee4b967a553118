/*
 * Fetches the update descriptor over HTTP and turns its JSON into an AppUpdateInfo. The one
 * suspend call builds a GET request with fixed client identification headers. It runs the blocking
 * call on the IO dispatcher, throws an IOException on a non-2xx reply and maps each field with a
 * fallback.
 */
package cn.dormedex.noiz.data.update

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * By default the client gives up after 8 seconds to connect or 8 seconds between reads, and
 * callers can pass another client.
 */
internal class AppUpdateRepository(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()
) {
    suspend fun fetchUpdateInfo(): AppUpdateInfo = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("https://updates.example/android/baidu/update.json")
            .header("User-Agent", "indextts-android/1.05")
            .header("X-Client-App", "indextts-android")
            .header("X-Client-Version", "1.05")
            .header("X-Client-Build", "6")
            .build()
        // use closes the response on every path, including when the status check throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("更新检查失败：${response.code}")
            }
            val json = JSONObject(response.body?.string().orEmpty())
            // Missing keys fall back to zero, false, an empty string or a default text, and
            // release notes keep only non-blank entries, so ["a", "", " "] becomes ["a"].
            AppUpdateInfo(
                latestVersionCode = json.optInt("latestVersionCode", 0),
                latestVersionName = json.optString("latestVersionName", ""),
                minSupportedVersionCode = json.optInt("minSupportedVersionCode", 0),
                forceUpdate = json.optBoolean("forceUpdate", false),
                title = json.optString("title", "发现新版本"),
                message = json.optString("message", "当前版本需要更新后才能继续使用。"),
                downloadUrl = json.optString("downloadUrl", ""),
                apkSizeText = json.optString("apkSizeText", ""),
                releaseNotes = json.optJSONArray("releaseNotes")?.let { releaseNotes ->
                    (0 until releaseNotes.length()).map { index -> releaseNotes.optString(index) }
                        .filter { it.isNotBlank() }
                } ?: emptyList()
            )
        }
    }
}
