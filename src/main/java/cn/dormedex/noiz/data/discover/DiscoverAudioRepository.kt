/*
 * Downloads remote audio by URL into an app-private directory and serves later requests from that
 * copy. Each trimmed URL maps to a file named by its SHA-256 hex digest. A JSON index beside the
 * files records the URL, file name, size and last access time under the same key. A cache hit
 * refreshes the access time. A download writes a temp file, renames it into place, records it and
 * then trims the cache by oldest access until the total fits 300 MiB.
 */
package cn.dormedex.noiz.data.discover

import android.content.Context
import cn.dormedex.noiz.data.network.NoizRequestHeaders
import cn.dormedex.noiz.data.session.UserSessionStore
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DiscoverAudioRepository(
    context: Context,
    private val sessionStore: UserSessionStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build(),
) {
    private val appContext = context.applicationContext
    private val audioCacheDir = File(appContext.filesDir, "noiz_media_cache/discover_audio")
    private val metadataFile = File(audioCacheDir, "audio_cache_index.json")

    suspend fun getCachedAudioFile(voicePath: String): File? = withContext(Dispatchers.IO) {
        val cleanUrl = voicePath.trim()
        // Invalid input yields null here, while getOrDownloadAudioFile throws for the same input.
        if (cleanUrl.isBlank() || cleanUrl.toHttpUrlOrNull() == null) return@withContext null

        val file = audioFileFor(cleanUrl)
        if (file.exists() && file.length() > 0L) {
            // Rewriting the entry stamps the current time, which is the order eviction later
            // follows.
            saveMetadata(cleanUrl, file)
            return@withContext file
        }
        // Drop empty or missing cache entries
        file.delete()
        null
    }

    suspend fun getOrDownloadAudioFile(voicePath: String): File = withContext(Dispatchers.IO) {
        val cleanUrl = voicePath.trim()
        // A failed check throws IllegalArgumentException before any file or network work.
        require(cleanUrl.isNotBlank() && cleanUrl.toHttpUrlOrNull() != null) { "音频地址无效" }

        // The lookup also deletes a zero-length file at the target path, so a download never
        // starts over an empty entry.
        getCachedAudioFile(cleanUrl)?.let { return@withContext it }

        audioCacheDir.mkdirs()
        val targetFile = audioFileFor(cleanUrl)
        // The body is written to a .tmp file of its own and renamed, so an interrupted download never
        // leaves a partial file under the .audio name that a cache hit would return, and two
        // downloads of one sound never share it.
        val tempFile = File.createTempFile("${targetFile.name}.", ".tmp", audioCacheDir)

        val session = sessionStore.currentSession()
        val request = NoizRequestHeaders
            .applyTo(Request.Builder().url(cleanUrl), session.token, sessionStore.getOrCreateInstallId())
            .build()
        // execute() blocks on the IO dispatcher, and use closes the response on every path,
        // including the throws below.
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
                tempFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            // A successful response with no bytes counts as a failure, matching the rule that
            // cache hits require a non-empty file.
            if (tempFile.length() <= 0L) {
                tempFile.delete()
                throw IOException("音频下载失败：文件为空")
            }
            // The old target is removed first because File.renameTo onto an existing file behaves
            // differently across platforms.
            targetFile.delete()
            if (!tempFile.renameTo(targetFile)) {
                tempFile.delete()
                throw IOException("音频缓存写入失败")
            }
            saveMetadata(cleanUrl, targetFile)
            // Trimming runs after the save, so the new file is counted and, having the newest
            // access time, is considered last.
            trimCacheIfNeeded()
            targetFile
        }
    }

    private fun audioFileFor(url: String): File {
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
        metadataFile.writeText(metadata.toString())
    }

    private fun readMetadata(): JSONObject {
        if (!metadataFile.exists()) return JSONObject()
        // An unreadable index becomes empty, so the next write keeps only the entry being saved.
        return runCatching { JSONObject(metadataFile.readText()) }.getOrDefault(JSONObject())
    }

    @Synchronized
    private fun trimCacheIfNeeded() {
        val metadata = readMetadata()
        // Keys are copied into a list first because entries are removed from the same object
        // inside the loop.
        val entries = metadata.keys().asSequence().toList().mapNotNull { key ->
            val item = metadata.optJSONObject(key) ?: return@mapNotNull null
            val file = File(audioCacheDir, item.optString("fileName"))
            // Entries whose file is gone or empty leave the index and are not counted toward the
            // size.
            if (!file.exists() || file.length() <= 0L) {
                metadata.remove(key)
                null
            } else {
                AudioCacheEntry(
                    key = key,
                    file = file,
                    size = file.length(),
                    lastAccessAt = item.optLong("lastAccessAt", 0L),
                )
            }
        }
        var totalSize = entries.sumOf { it.size }
        if (totalSize <= MAX_AUDIO_CACHE_BYTES) {
            metadataFile.writeText(metadata.toString())
            return
        }

        // Evict least recently accessed files until the cache fits the limit
        entries.sortedBy { it.lastAccessAt }.forEach { entry ->
            if (totalSize <= MAX_AUDIO_CACHE_BYTES) return@forEach
            // If a delete fails, its size stays in the total and the next-oldest entry is tried.
            if (entry.file.delete()) {
                totalSize -= entry.size
                metadata.remove(entry.key)
            }
        }
        metadataFile.writeText(metadata.toString())
    }

    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
        // The 32 digest bytes become 64 lowercase hex characters.
        return digest.joinToString("") { "%02x".format(it) }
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
