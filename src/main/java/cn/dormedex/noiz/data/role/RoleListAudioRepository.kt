/*
 * Keeps a disk cache of remote audio under the app's files directory, with one file per trimmed
 * URL named by the URL's SHA-256 hash. getOrDownloadAudioFile first looks in the cache, then
 * downloads with the session token and install ID, records the file in a JSON index and trims the
 * cache. The index is read and rewritten whole on each change, and both methods that write it are
 * synchronized on the repository. Its lastAccessAt times drive least-recently-used eviction.
 */
package cn.dormedex.noiz.data.role

import android.content.Context
import cn.dormedex.noiz.data.network.NoizRequestHeaders
import cn.dormedex.noiz.data.session.UserSessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class RoleListAudioRepository(
    context: Context,
    private val sessionStore: UserSessionStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
) {
    private val appContext = context.applicationContext
    private val audioCacheDir = File(appContext.filesDir, "noiz_media_cache/role_list_audio")
    private val metadataFile = File(audioCacheDir, "audio_cache_index.json")

    /**
     * A hit rewrites the file's index entry with the current time, so trimming treats it as
     * recently used. A missing or zero-length file is deleted and reported as a miss.
     */
    suspend fun getCachedAudioFile(voicePath: String): File? = withContext(Dispatchers.IO) {
        val url = voicePath.trim()
        if (url.isBlank() || url.toHttpUrlOrNull() == null) return@withContext null
        val target = audioFileFor(url)
        if (target.exists() && target.length() > 0L) {
            saveMetadata(url, target)
            target
        } else {
            target.delete()
            null
        }
    }

    suspend fun getOrDownloadAudioFile(voicePath: String): File = withContext(Dispatchers.IO) {
        val url = voicePath.trim()
        // The input checks match getCachedAudioFile, but here a bad address throws
        // IllegalArgumentException instead of returning null.
        require(url.isNotBlank() && url.toHttpUrlOrNull() != null) { "音频地址无效" }

        getCachedAudioFile(url)?.let { return@withContext it }

        audioCacheDir.mkdirs()
        val target = audioFileFor(url)
        // Downloads into a temporary file of its own so that a non-empty target file always means a
        // finished download.
        val temp = File.createTempFile("${target.name}.", ".tmp", audioCacheDir)
        val session = sessionStore.currentSession()
        val request = NoizRequestHeaders.applyTo(
            Request.Builder().url(url),
            session.token,
            sessionStore.getOrCreateInstallId()
        ).build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                temp.delete()
                throw IOException("音频下载失败：${response.code}")
            }
            val body = response.body ?: run {
                temp.delete()
                throw IOException("音频下载失败：空响应")
            }
            body.byteStream().use { input ->
                temp.outputStream().use { output -> input.copyTo(output) }
            }
        }

        // A successful response with an empty body is rejected, so no zero-length file ever
        // becomes the target.
        if (temp.length() <= 0L) {
            temp.delete()
            throw IOException("音频下载失败：文件为空")
        }
        // The old target is deleted first because java.io.File.renameTo onto an existing file
        // behaves differently across platforms.
        target.delete()
        if (!temp.renameTo(target)) {
            temp.delete()
            throw IOException("音频缓存写入失败")
        }
        saveMetadata(url, target)
        // Trimming runs after the index update, so the new file is counted in the total and
        // carries the latest access time.
        trimCacheIfNeeded()
        target
    }

    private fun audioFileFor(voicePath: String): File = File(audioCacheDir, "${sha256(voicePath)}.audio")

    @Synchronized
    private fun saveMetadata(voicePath: String, file: File) {
        audioCacheDir.mkdirs()
        val metadata = readMetadata()
        metadata.put(
            sha256(voicePath),
            JSONObject()
                .put("url", voicePath)
                .put("fileName", file.name)
                .put("size", file.length())
                .put("lastAccessAt", System.currentTimeMillis())
        )
        // Only this URL's entry changes, but the whole index file is overwritten.
        metadataFile.writeText(metadata.toString())
    }

    private fun readMetadata(): JSONObject {
        if (!metadataFile.exists()) return JSONObject()
        // An unreadable or corrupt index counts as empty, and the next write replaces it.
        return runCatching { JSONObject(metadataFile.readText()) }.getOrDefault(JSONObject())
    }

    @Synchronized
    private fun trimCacheIfNeeded() {
        val metadata = readMetadata()
        // Entries whose file is gone or empty are dropped from the index. Files on disk with no
        // index entry are not counted toward the limit.
        val entries = metadata.keys().asSequence().toList().mapNotNull { key ->
            val item = metadata.optJSONObject(key) ?: return@mapNotNull null
            val file = File(audioCacheDir, item.optString("fileName"))
            if (!file.exists() || file.length() <= 0L) {
                metadata.remove(key)
                return@mapNotNull null
            }
            AudioCacheEntry(key, file, file.length(), item.optLong("lastAccessAt", 0L))
        }

        var total = entries.sumOf { it.size }
        // The index is written even when no trimming is needed, so that dropped stale entries are
        // saved.
        if (total <= MAX_AUDIO_CACHE_BYTES) {
            metadataFile.writeText(metadata.toString())
            return
        }

        // Evict least recently accessed files first until the cache fits the limit
        entries.sortedBy { it.lastAccessAt }.forEach { entry ->
            if (total <= MAX_AUDIO_CACHE_BYTES) return@forEach
            // The total and the index change only when deletion succeeds, so a file that can't be
            // deleted stays listed.
            if (entry.file.delete()) {
                total -= entry.size
                metadata.remove(entry.key)
            }
        }
        metadataFile.writeText(metadata.toString())
    }

    /**
     * Gives 64 lowercase hex characters, the same for the same string.
     */
    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

    private data class AudioCacheEntry(
        val key: String,
        val file: File,
        val size: Long,
        val lastAccessAt: Long
    )

    private companion object {
        /**
         * 300 MiB, which is 314,572,800 bytes.
         */
        const val MAX_AUDIO_CACHE_BYTES = 300L * 1024L * 1024L
    }
}
