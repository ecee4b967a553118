/*
 * Caches audio clips fetched over HTTP in app-private storage, naming each file by the SHA-256 hex
 * of its trimmed URL and keeping a JSON index with the URL, file name, size and last access time
 * for each clip. getCachedAudioFile is a cache-only lookup. getOrDownloadAudioFile falls back to a
 * download sent with session headers: it writes to a temp file, renames that into place, records
 * it in the index and then trims the cache. Index writes and trimming are synchronized on the
 * repository instance, but downloads are not.
 */
package cn.dormedex.noiz.data.role

import android.content.Context
import cn.dormedex.noiz.data.network.NoizRequestHeaders
import cn.dormedex.noiz.data.session.UserSessionStore
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class AiDenoiseExamplesAudioRepository(
    context: Context,
    private val sessionStore: UserSessionStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build(),
) {
    private val appContext = context.applicationContext
    private val audioCacheDir = File(appContext.filesDir, "noiz_media_cache/ai_denoise_examples")
    private val metadataFile = File(audioCacheDir, "audio_cache_index.json")

    /**
     * A zero-length file counts as a miss and is deleted. A hit rewrites its index entry, which
     * refreshes lastAccessAt so trimming treats the clip as recently used.
     */
    suspend fun getCachedAudioFile(audioUrl: String): File? = withContext(Dispatchers.IO) {
        val normalizedUrl = audioUrl.trim()
        // toHttpUrlOrNull accepts only http and https URLs, so no cache name is derived from any
        // other input.
        if (normalizedUrl.isBlank() || normalizedUrl.toHttpUrlOrNull() == null) return@withContext null
        val cacheFile = audioFileFor(normalizedUrl)
        if (!cacheFile.exists() || cacheFile.length() <= 0L) {
            cacheFile.delete()
            return@withContext null
        }
        saveMetadata(normalizedUrl, cacheFile)
        cacheFile
    }

    suspend fun getOrDownloadAudioFile(audioUrl: String): File = withContext(Dispatchers.IO) {
        val normalizedUrl = audioUrl.trim()
        if (normalizedUrl.isBlank() || normalizedUrl.toHttpUrlOrNull() == null) {
            throw IllegalArgumentException("音频地址无效")
        }
        // Passing the already-trimmed URL keeps the cache key identical to the one used for saving
        // below.
        getCachedAudioFile(normalizedUrl)?.let { return@withContext it }

        audioCacheDir.mkdirs()
        val finalFile = audioFileFor(normalizedUrl)
        // The download goes to a side file of its own, so a partial or failed transfer never appears
        // under the final name and two downloads of one clip never write into each other's file.
        val tempFile = File.createTempFile("${finalFile.name}.", ".tmp", audioCacheDir)

        val session = sessionStore.currentSession()
        // The request carries the current session token and install id through NoizRequestHeaders.
        // execute blocks, which is why the method runs on Dispatchers.IO.
        val request = NoizRequestHeaders.applyTo(Request.Builder().url(normalizedUrl), session.token, sessionStore.getOrCreateInstallId()).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                tempFile.delete()
                throw IOException("音频下载失败：${response.code}")
            }
            val body = response.body ?: run {
                tempFile.delete()
                throw IOException("音频下载失败：空响应")
            }
            body.byteStream().use { input ->
                tempFile.outputStream().use { output -> input.copyTo(output) }
            }
        }

        // A successful response with an empty body is still treated as a failure.
        if (tempFile.length() <= 0L) {
            tempFile.delete()
            throw IOException("音频下载失败：文件为空")
        }

        // The old file is removed first because the result of renameTo onto an existing target
        // depends on the platform.
        finalFile.delete()
        if (!tempFile.renameTo(finalFile)) {
            tempFile.delete()
            throw IOException("音频缓存写入失败")
        }

        saveMetadata(normalizedUrl, finalFile)
        // Trimming runs after saving so the new clip counts toward the limit. Its fresh
        // lastAccessAt makes it the last candidate for eviction.
        trimCacheIfNeeded()
        finalFile
    }

    private fun audioFileFor(url: String): File {
        // The same URL always maps to the same 64-character hex name plus ".audio".
        return File(audioCacheDir, "${sha256(url)}.audio")
    }

    @Synchronized
    private fun saveMetadata(url: String, file: File) {
        audioCacheDir.mkdirs()
        val metadata = readMetadata()
        metadata.put(
            sha256(url),
            JSONObject()
                .put("url", url)
                .put("fileName", file.name)
                .put("size", file.length())
                .put("lastAccessAt", System.currentTimeMillis()),
        )
        // The whole index is rewritten each time. If the index is missing or unparsable,
        // readMetadata starts from an empty object, so earlier entries drop out of it.
        metadataFile.writeText(metadata.toString())
    }

    private fun readMetadata(): JSONObject {
        if (!metadataFile.exists()) return JSONObject()
        return runCatching { JSONObject(metadataFile.readText()) }.getOrDefault(JSONObject())
    }

    @Synchronized
    private fun trimCacheIfNeeded() {
        val metadata = readMetadata()
        // Snapshot the keys first so stale entries can be removed while iterating.
        val entries = metadata.keys().asSequence().toList().mapNotNull { key ->
            val item = metadata.optJSONObject(key) ?: return@mapNotNull null
            val file = File(audioCacheDir, item.optString("fileName"))
            // Entries whose file is gone or empty are pruned from the index rather than counted.
            if (!file.exists() || file.length() <= 0L) {
                metadata.remove(key)
                return@mapNotNull null
            }
            AudioCacheEntry(
                key = key,
                file = file,
                size = file.length(),
                lastAccessAt = item.optLong("lastAccessAt", 0L),
            )
        }
        var totalSize = entries.sumOf { it.size }
        // Even under the limit, the index is written so that the pruning above persists.
        if (totalSize <= MAX_AUDIO_CACHE_BYTES) {
            metadataFile.writeText(metadata.toString())
            return
        }

        // Evict least recently accessed files until the cache fits the limit.
        entries.sortedBy { it.lastAccessAt }.forEach { entry ->
            if (totalSize <= MAX_AUDIO_CACHE_BYTES) return@forEach
            // A failed delete leaves the entry and its size in place, and the loop moves on to the
            // next-oldest clip. Example: at 310 MiB with the oldest clips at 8 and 5 MiB, the
            // total drops to 302 and then 297, and eviction stops there.
            if (entry.file.delete()) {
                totalSize -= entry.size
                metadata.remove(entry.key)
            }
        }
        metadataFile.writeText(metadata.toString())
    }

    private fun sha256(value: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    private data class AudioCacheEntry(
        val key: String,
        val file: File,
        val size: Long,
        val lastAccessAt: Long,
    )

    private companion object {
        /**
         * 300 MiB, which is 314,572,800 bytes.
         */
        const val MAX_AUDIO_CACHE_BYTES = 300L * 1024L * 1024L
    }
}
