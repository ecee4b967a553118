/*
 * Keeps a disk cache of remote audio, named by the SHA-256 of the trimmed URL, plus a JSON index
 * that records each entry's url, fileName, size and lastAccessAt. getOrDownloadAudioFile returns a
 * cache hit or streams the URL with session headers into a temp file, renames it into place,
 * indexes it and trims the cache by oldest access. saveToDownloads copies a cached file to public
 * Downloads, through MediaStore on Android Q and later or a plain directory before, and
 * downloadedFileExists rechecks that copy later. saveMetadata and trimCacheIfNeeded hold the
 * instance lock for their read-modify-write of the index; deleteCachedAudio writes it without that
 * lock.
 */
package cn.dormedex.noiz.data.aivoice

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import cn.dormedex.noiz.data.download.DownloadPaths
import cn.dormedex.noiz.data.network.NoizRequestHeaders
import cn.dormedex.noiz.data.session.UserSessionStore

import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class AiVoiceHistoryAudioRepository(
    context: Context,
    private val sessionStore: UserSessionStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
) {
    private val appContext = context.applicationContext
    /**
     * Cached files sit here as "<64 hex chars>.audio" next to the index file.
     */
    private val audioCacheDir = File(appContext.filesDir, "noiz_media_cache/ai_voice_history_audio")
    /**
     * One JSON object keyed by the SHA-256 of each URL, rewritten whole on every change.
     */
    private val metadataFile = File(audioCacheDir, "audio_cache_index.json")

    /**
     * Returns a file only when it is non-empty; a hit also refreshes lastAccessAt, so eviction
     * treats it as recent.
     */
    suspend fun getCachedAudioFile(voicePath: String): File? = withContext(Dispatchers.IO) {
        val url = voicePath.trim()
        if (url.isBlank() || url.toHttpUrlOrNull() == null) {
            return@withContext null
        }
        val file = audioFileFor(url)
        if (file.exists() && file.length() > 0L) {
            saveMetadata(url, file)
            file
        } else {
            // A zero-length leftover is removed so it never counts as cached.
            file.delete()
            null
        }
    }

    suspend fun getOrDownloadAudioFile(
        voicePath: String,
        onProgress: ((Int) -> Unit)? = null
    ): File = withContext(Dispatchers.IO) {
        val url = voicePath.trim()
        // require throws IllegalArgumentException, not IOException, for a blank or non-http URL.
        require(url.isNotBlank() && url.toHttpUrlOrNull() != null) { "音频地址无效" }

        getCachedAudioFile(url)?.let { return@withContext it }

        // File.createTempFile throws IOException if the directory is missing, so it is created
        // first.
        if (!audioCacheDir.exists()) {
            audioCacheDir.mkdirs()
        }

        val targetFile = audioFileFor(url)
        // A partial download goes to a separate .tmp file and is renamed only once complete.
        // getCachedAudioFile treats any non-empty target file as valid, so a cut-off transfer must
        // never land under the target name. Each download has a .tmp file of its own.
        val tempFile = File.createTempFile("${targetFile.name}.", ".tmp", audioCacheDir)

        val session = sessionStore.currentSession()
        val installId = sessionStore.getOrCreateInstallId()
        val request = NoizRequestHeaders
            .applyTo(Request.Builder().url(url), session.token, installId)
            .build()

        // execute() blocks, which is why the whole function runs on Dispatchers.IO; use closes the
        // response on every path.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                tempFile.delete()
                throw IOException("音频下载失败：${response.code}")
            }
            val responseBody = response.body ?: run {
                tempFile.delete()
                throw IOException("音频下载失败：空响应")
            }
            // contentLength() is -1 when the server sends no length, and then no progress is
            // reported at all.
            val totalBytes = responseBody.contentLength()
            responseBody.byteStream().use { input ->
                tempFile.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var totalRead = 0L
                    var lastProgress = -1
                    while (true) {
                        val read = input.read(buffer)
                        // read returns -1 at end of stream; 0 only happens for an empty buffer,
                        // which this one never is.
                        if (read <= 0) break
                        output.write(buffer, 0, read)
                        totalRead += read.toLong()
                        if (totalBytes > 0L) {
                            // With 512000 of 2048000 bytes read this yields 25; the callback fires
                            // only when the whole percent changes, so at most 101 times per
                            // download.
                            val progress = ((totalRead * 100L) / totalBytes).toInt().coerceIn(0, 100)
                            if (progress != lastProgress) {
                                lastProgress = progress
                                onProgress?.invoke(progress)
                            }
                        }
                    }
                }
            }
        }

        if (!tempFile.exists() || tempFile.length() <= 0L) {
            tempFile.delete()
            throw IOException("音频下载失败：文件为空")
        }
        // Clears any old target first, because File.renameTo onto an existing file is
        // platform-dependent.
        targetFile.delete()
        if (!tempFile.renameTo(targetFile)) {
            tempFile.delete()
            throw IOException("音频缓存写入失败")
        }
        saveMetadata(url, targetFile)
        // Trimming runs after indexing, so the new file counts toward the limit and has the newest
        // lastAccessAt.
        trimCacheIfNeeded()
        targetFile
    }

    suspend fun saveToDownloads(
        voicePath: String,
        voiceId: String,
        sourceFile: File
    ): AiVoiceDownloadedFileInfo = withContext(Dispatchers.IO) {
        // The name comes from the URL or falls back to the voice id, and its extension picks the
        // MIME type.
        val fileName = downloadFileName(voicePath, voiceId)
        val mimeType = mimeTypeForFileName(fileName)
        val location = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToDownloadsWithMediaStore(fileName, mimeType, sourceFile)
        } else {
            saveToLegacyDownloads(fileName, sourceFile)
        }
        // displayPath uses the same prefix on both branches; only one of uriString and
        // legacyFilePath is set.
        AiVoiceDownloadedFileInfo(
            fileName = fileName,
            displayPath = DownloadPaths.downloadsDisplayPrefix + fileName,
            uriString = location.uriString,
            legacyFilePath = location.legacyFilePath
        )
    }

    suspend fun downloadedFileExists(info: AiVoiceDownloadedFileInfo): Boolean = withContext(Dispatchers.IO) {
        if (!info.uriString.isNullOrBlank()) {
            val uri = Uri.parse(info.uriString)
            return@withContext runCatching {
                // A descriptor length of -1 (unknown) still counts as present; any exception, such
                // as a removed row, yields false.
                appContext.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                    descriptor.length != 0L
                } ?: false
            }.getOrDefault(false)
        }
        if (!info.legacyFilePath.isNullOrBlank()) {
            // The legacy path is checked for existence only, so an empty file still counts.
            return@withContext File(info.legacyFilePath).exists()
        }
        false
    }

    suspend fun deleteCachedAudio(voicePath: String) {
        withContext(Dispatchers.IO) {
            val url = voicePath.trim()
            if (url.isBlank()) return@withContext
            // The key matches saveMetadata only because both hash the same trimmed URL.
            val key = sha256(url)
            audioFileFor(url).delete()
            val metadata = readMetadata()
            metadata.remove(key)
            // writeText needs the parent directory, so it is recreated if the cache was wiped.
            if (!audioCacheDir.exists()) {
                audioCacheDir.mkdirs()
            }
            metadataFile.writeText(metadata.toString())
        }
    }

    private fun saveToDownloadsWithMediaStore(
        fileName: String,
        mimeType: String,
        sourceFile: File
    ): DownloadLocation {
        val resolver = appContext.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, DownloadPaths.downloadsRelativePath)
            // IS_PENDING=1 keeps the entry hidden from other apps until the copy finishes and it
            // is cleared below.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("下载文件创建失败")
        runCatching {
            resolver.openOutputStream(uri)?.use { output ->
                sourceFile.inputStream().use { input -> input.copyTo(output) }
            } ?: throw IOException("下载文件写入失败")
            values.clear()
            values.put(MediaStore.Downloads.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }.onFailure {
            // On any failure the half-written row is removed and the original exception rethrown.
            resolver.delete(uri, null, null)
            throw it
        }
        return DownloadLocation(uriString = uri.toString())
    }

    private fun saveToLegacyDownloads(
        fileName: String,
        sourceFile: File
    ): DownloadLocation {
        // Before Android Q this writes straight into shared storage, which needs the external
        // storage write permission.
        @Suppress("DEPRECATION")
        val downloadsDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "ExampleAppDownloads"
        )
        downloadsDir.mkdirs()
        val targetFile = File(downloadsDir, fileName)
        // overwrite = true replaces an earlier download with the same name.
        sourceFile.copyTo(targetFile, overwrite = true)
        return DownloadLocation(legacyFilePath = targetFile.absolutePath)
    }

    private fun audioFileFor(url: String): File {
        return File(audioCacheDir, "${sha256(url)}.audio")
    }

    /**
     * Synchronized so two concurrent saves cannot each read the old index and drop the other's
     * entry.
     */
    @Synchronized
    private fun saveMetadata(url: String, file: File) {
        if (!audioCacheDir.exists()) {
            audioCacheDir.mkdirs()
        }
        val metadata = readMetadata()
        metadata.put(
            sha256(url),
            JSONObject()
                .put("url", url)
                .put("fileName", file.name)
                .put("size", file.length())
                .put("lastAccessAt", System.currentTimeMillis())
        )
        metadataFile.writeText(metadata.toString())
    }

    private fun readMetadata(): JSONObject {
        if (!metadataFile.exists()) return JSONObject()
        // Unreadable JSON becomes an empty index, so the next write discards all earlier entries.
        return runCatching { JSONObject(metadataFile.readText()) }.getOrDefault(JSONObject())
    }

    // Drops stale index entries, then evicts least recently accessed files until the cache fits the limit.
    @Synchronized
    private fun trimCacheIfNeeded() {
        val metadata = readMetadata()
        // The keys are copied to a list first, because removing from the object while iterating
        // keys() directly would disturb the iterator.
        val entries = metadata.keys().asSequence().toList().mapNotNull { key ->
            val value = metadata.optJSONObject(key) ?: return@mapNotNull null
            val fileName = value.optString("fileName")
            val file = File(audioCacheDir, fileName)
            // Index entries whose file is gone or empty are dropped; files on disk with no index
            // entry are never counted or evicted.
            if (!file.exists() || file.length() <= 0L) {
                metadata.remove(key)
                return@mapNotNull null
            }
            AudioCacheEntry(
                key = key,
                file = file,
                size = file.length(),
                lastAccessAt = value.optLong("lastAccessAt", 0L)
            )
        }

        // For example, entries of 200, 150 and 10 MiB total 360 MiB; the oldest one, 200 MiB, is
        // deleted, leaving 160 MiB, which fits.
        var totalBytes = entries.sumOf { it.size }
        if (totalBytes <= MAX_AUDIO_CACHE_BYTES) {
            metadataFile.writeText(metadata.toString())
            return
        }

        entries.sortedBy { it.lastAccessAt }.forEach { entry ->
            if (totalBytes <= MAX_AUDIO_CACHE_BYTES) return@forEach
            // If delete fails, its bytes stay counted and the next oldest file is tried.
            if (entry.file.delete()) {
                totalBytes -= entry.size
                metadata.remove(entry.key)
            }
        }
        metadataFile.writeText(metadata.toString())
    }

    private fun downloadFileName(voicePath: String, voiceId: String): String {
        val rawName = voicePath.substringBefore('?').substringAfterLast('/').takeIf { it.isNotBlank() }
        val fromUrl = rawName
            ?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }
            ?.substringAfterLast('/')
            ?.substringAfterLast('\\')
            ?.takeIf { it.isNotBlank() && it != "." && it != ".." }
        // The fallback has no extension, so its MIME type becomes application/octet-stream.
        return fromUrl ?: "ai_voice_${voiceId.ifBlank { System.currentTimeMillis().toString() }}"
    }

    private fun mimeTypeForFileName(fileName: String): String {
        // A name without a dot gives "" here; extension case does not matter, so "A.MP3" maps to
        // audio/mpeg.
        return when (fileName.substringAfterLast('.', "").lowercase()) {
            "mp3" -> "audio/mpeg"
            "m4a" -> "audio/mp4"
            "wav" -> "audio/x-wav"
            "aac" -> "audio/aac"
            "ogg" -> "audio/ogg"
            "flac" -> "audio/flac"
            else -> "application/octet-stream"
        }
    }

    private fun sha256(value: String): String {
        // 32 digest bytes become 64 lowercase hex characters, giving a stable file name and index
        // key per URL.
        return MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { byte -> "%02x".format(byte) }
    }

    private data class DownloadLocation(
        val uriString: String? = null,
        val legacyFilePath: String? = null
    )

    private data class AudioCacheEntry(
        val key: String,
        val file: File,
        val size: Long,
        val lastAccessAt: Long
    )

    private companion object {
        /**
         * 300 MiB, that is 314572800 bytes, measured over indexed files only.
         */
        const val MAX_AUDIO_CACHE_BYTES = 300L * 1024L * 1024L
    }
}
