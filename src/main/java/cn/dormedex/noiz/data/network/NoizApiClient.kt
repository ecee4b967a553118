package cn.dormedex.noiz.data.network

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Client of the Noiz API. Every answer is `{"code": 0, "msg": "…", "data": …}`: code 0 gives data,
 * code 5 throws [AuthExpiredException], any other code [NoizApiException]; a network failure or a
 * non-200 status is an [IOException].
 */
class NoizApiClient(
    private val baseUrl: String = BASE_URL,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build(),
) {
    suspend fun get(path: String, token: String, installId: String): JSONObject =
        get(path, emptyMap(), token, installId)

    suspend fun get(path: String, query: Map<String, String?>, token: String, installId: String): JSONObject =
        getData(path, query, token, installId).asObject()

    suspend fun getData(
        path: String,
        query: Map<String, String?> = emptyMap(),
        token: String,
        installId: String,
    ): Any? {
        val url = (baseUrl + path).toHttpUrl().newBuilder().apply {
            query.forEach { (name, value) -> if (value != null) addQueryParameter(name, value) }
        }.build()
        return execute(Request.Builder().url(url).get(), token, installId)
    }

    suspend fun post(path: String, body: JSONObject, token: String, installId: String): JSONObject =
        execute(
            Request.Builder().url(baseUrl + path).post(body.toString().toRequestBody(JSON)),
            token,
            installId,
        ).asObject()

    suspend fun postMultipartFileData(
        path: String,
        fileFieldName: String,
        fileName: String,
        mimeType: String,
        fileUri: Uri,
        contentResolver: ContentResolver,
        contentLength: Long,
        token: String,
        installId: String,
    ): Any? {
        val fileBody = object : RequestBody() {
            override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()
            override fun contentLength(): Long = contentLength
            override fun writeTo(sink: BufferedSink) {
                val input = contentResolver.openInputStream(fileUri) ?: throw IOException("文件读取失败")
                input.source().use { sink.writeAll(it) }
            }
        }
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(fileFieldName, fileName, fileBody)
            .build()
        return execute(Request.Builder().url(baseUrl + path).post(body), token, installId)
    }

    private suspend fun execute(builder: Request.Builder, token: String, installId: String): Any? =
        withContext(Dispatchers.IO) {
            val request = NoizRequestHeaders.applyTo(builder, token, installId).build()
            val text = client.newCall(request).execute().use { response ->
                if (response.code != 200) throw IOException("请求失败：${response.code}")
                response.body?.string().orEmpty()
            }
            val envelope = try {
                JSONObject(text)
            } catch (error: JSONException) {
                throw IOException("响应解析失败", error)
            }
            val code = envelope.optInt("code", -1)
            val message = envelope.optString("msg").ifBlank { "请求失败，请稍后重试" }
            when (code) {
                0 -> envelope.opt("data").takeUnless { it == JSONObject.NULL }
                5 -> throw AuthExpiredException()
                else -> throw NoizApiException(code, message)
            }
        }

    private fun Any?.asObject(): JSONObject = this as? JSONObject ?: JSONObject()

    companion object {
        const val BASE_URL = "https://api.example"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
