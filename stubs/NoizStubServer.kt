/*
 * Stand-in for the Noiz backend, which can't be had here: the API at api.example, the update JSON at
 * updates.example and the files at files.example, in one HTTPS server on the JDK's HttpsServer.
 * It keeps real state in memory (users, captcha codes, tokens, roles, uploads, voices, orders, denoise
 * tasks). Plain stand-ins: the SMS service is a log line, the voice model writes a tone WAV whose length
 * follows the text and the speed, the denoise model returns the uploaded audio after a short while.
 * Purchase stays in force: nothing here pays an order or raises a VIP expiry.
 */
package cn.dormedex.noiz.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.Deflater
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class NoizStubServer(
    private val dataDir: File = File(System.getProperty("noiz.stub.data", "stubs/data")),
    /** Real time a voice or a denoise task takes before it is done. */
    var processingMillis: Long = 1_000,
) {
    class User(val phone: String) {
        var vipExpire = -1L
        var svipExpire = -1L
        var enterpriseExpire = -1L
        var wordCount = 0L
    }

    class Role(val roleId: String, val name: String, val describe: String, val voicePath: String, val createdAt: String)

    class Voice(
        val voiceId: String, val roleName: String, val content: String, val body: JSONObject,
        val createdAt: String, val readyAt: Long, val durationSeconds: Int,
    )

    class Order(val orderId: String, val phone: String, val product: JSONObject) {
        var paid = false
    }

    class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

    class DenoiseTask(val fileKey: String, val fileName: String, val readyAt: Long)

    val log = CopyOnWriteArrayList<String>()
    val users = ConcurrentHashMap<String, User>()
    val captchas = ConcurrentHashMap<String, String>()
    val tokens = ConcurrentHashMap<String, String>()
    val installIds = CopyOnWriteArrayList<String>()
    val roles = ConcurrentHashMap<String, MutableList<Role>>()
    val voices = ConcurrentHashMap<String, MutableList<Voice>>()
    val orders = ConcurrentHashMap<String, Order>()
    val uploads = ConcurrentHashMap<String, Upload>()
    val denoiseTasks = ConcurrentHashMap<String, DenoiseTask>()
    var updateJson: JSONObject = JSONObject(File(dataDir, "update.json").readText())
    private val commonRoles = JSONArray(File(dataDir, "common_roles.json").readText())
    private val products = JSONArray(File(dataDir, "products.json").readText())
    private val ids = AtomicInteger(1000)
    private lateinit var server: HttpsServer

    fun start(port: Int = 443): NoizStubServer {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("noiz.stub.keyStore", "target/stub/server.p12")).use { load(it, password) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        val ssl = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        // A thread per exchange, so one slow client (a stalled handshake or upload) holds up no other.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        when (host) {
            "updates.example" ->
                if (path == "/android/baidu/update.json") send(exchange, 200, "application/json", updateJson.toString().toByteArray())
                else send(exchange, 404, "text/plain", ByteArray(0))
            "files.example" -> serveFile(exchange, path)
            else -> {
                val data = try {
                    api(exchange, path)
                } catch (error: ApiError) {
                    return sendJson(exchange, JSONObject().put("code", error.code).put("msg", error.message))
                }
                sendJson(exchange, JSONObject().put("code", 0).put("msg", "成功").put("data", data ?: JSONObject.NULL))
            }
        }
    }

    private class ApiError(val code: Int, message: String) : Exception(message)

    private fun fail(message: String): Nothing = throw ApiError(1, message)

    private fun api(exchange: HttpExchange, path: String): Any? {
        installIds += exchange.requestHeaders.getFirst("installId").orEmpty()
        val query = parseQuery(exchange.requestURI.rawQuery)
        val isMultipart = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("multipart/")
        val raw = exchange.requestBody.readBytes()
        val body = if (exchange.requestMethod == "POST" && !isMultipart && raw.isNotEmpty()) JSONObject(String(raw)) else JSONObject()
        val token = exchange.requestHeaders.getFirst("token").orEmpty()
        val phone by lazy { tokens[token] ?: throw ApiError(5, "登录过期，请重新登录") }
        return when (path) {
            "/code/captcha" -> {
                val target = body.optString("phone")
                if (!target.matches(Regex("^1\\d{10}$"))) fail("手机号格式不正确")
                val code = (100000 + (Math.random() * 900000).toInt()).toString()
                captchas[target] = code
                log("SMS to $target: 验证码 $code")
                null
            }
            "/users/login" -> {
                val target = body.optString("phone")
                if (captchas[target] == null || captchas[target] != body.optString("verifyCode")) fail("验证码错误")
                captchas.remove(target)
                users.getOrPut(target) { User(target) }
                val newToken = UUID.randomUUID().toString()
                tokens[newToken] = target
                JSONObject().put("token", newToken)
            }
            "/users/info" -> users.getValue(phone).let { user ->
                JSONObject().put("phone", user.phone).put("vipExpire", user.vipExpire).put("svipExpire", user.svipExpire)
                    .put("enterpriseExpire", user.enterpriseExpire).put("tryNum", 0).put("isMonthly", false)
                    .put("wordCount", user.wordCount).put("apiOpen", 0).put("sign", "").put("promotionCode", "").put("promotionLink", "")
            }
            "/users/logout" -> {
                tokens.remove(token)
                null
            }
            "/role/common/all" -> commonRoles.withHeads()
            "/role/common/list" -> {
                val keyword = query["keyword"].orEmpty().trim()
                val matching = commonRoles.withHeads().objects().filter { keyword.isEmpty() || keyword in it.optString("name") || keyword in it.optString("describe") }
                val page = query["page"]?.toIntOrNull() ?: 1
                val pageSize = query["pageSize"]?.toIntOrNull() ?: 10
                JSONObject().put("list", JSONArray(matching.drop((page - 1) * pageSize).take(pageSize)))
                    .put("total", matching.size).put("page", page).put("pageSize", pageSize)
            }
            "/file/upload", "/file/uploadCustom" -> JSONObject().put("key", storeUpload(exchange, raw))
            "/voice/role/create" -> {
                val name = body.optString("name").trim()
                if (name.length !in 2..20) fail("角色名称长度在2到20个字符")
                val voicePath = fileUrl(body.optString("voicePath")) ?: fail("请先上传声音样本")
                val role = Role("r" + ids.incrementAndGet(), name, body.optString("describe"), voicePath, now())
                roles.getOrPut(phone) { CopyOnWriteArrayList() } += role
                JSONObject().put("roleId", role.roleId)
            }
            "/voice/role/list" -> JSONArray(roles[phone].orEmpty().filter { query["name"].isNullOrBlank() || query.getValue("name")!! in it.name }.map {
                JSONObject().put("roleId", it.roleId).put("name", it.name).put("describe", it.describe).put("headPath", "")
                    .put("voicePath", it.voicePath).put("createdAt", it.createdAt)
            })
            "/voice/role/del" -> {
                if (roles[phone]?.removeIf { it.roleId == body.optString("roleId") } != true) fail("角色不存在")
                null
            }
            "/voice/create" -> createVoice(phone, body)
            "/voice/list" -> JSONArray(voices[phone].orEmpty().reversed().map { it.toJson() })
            "/voice/try/result" -> voices[phone].orEmpty().firstOrNull { it.voiceId == query["voiceId"] }?.toJson() ?: fail("记录不存在")
            "/voice/del" -> {
                if (voices[phone]?.removeIf { it.voiceId == body.optString("voiceId") } != true) fail("记录不存在")
                null
            }
            "/pay/product_anonymous" -> products
            "/pay/product" -> { phone; products }
            "/pay/order/app" -> {
                val product = products.objects().firstOrNull { it.optString("pCode") == body.optString("pCode") } ?: fail("套餐不存在")
                if (body.optString("sign") != md5(product.optString("pCode"))) fail("签名错误")
                val order = Order("o" + ids.incrementAndGet(), phone, product)
                orders[order.orderId] = order
                JSONObject().put("orderId", order.orderId).put("pollingTotal", 180).put("price", product.optInt("price"))
                    .put("orderInfo", "app_id=stand-in&out_trade_no=${order.orderId}&total_amount=${product.optInt("price") / 100.0}")
            }
            "/pay/result" -> {
                val order = orders[body.optString("orderId")]?.takeIf { it.phone == phone } ?: fail("订单不存在")
                if (body.optString("sign") != md5(order.orderId)) fail("签名错误")
                JSONObject().put("result", if (order.paid) "success" else "waiting").put("price", order.product.optInt("price"))
            }
            "/denoise/upload" -> {
                phone
                val key = storeUpload(exchange, raw)
                val taskId = "t" + ids.incrementAndGet()
                denoiseTasks[taskId] = DenoiseTask(key, uploads.getValue(key).fileName, System.currentTimeMillis() + processingMillis)
                JSONObject().put("taskId", taskId)
            }
            "/denoise/result" -> {
                val task = denoiseTasks[query["taskId"]] ?: fail("任务不存在")
                if (System.currentTimeMillis() < task.readyAt) JSONObject().put("status", "processing")
                else JSONObject().put("status", "completed").put("fileName", task.fileName)
                    .put("filePath", fileUrl(task.fileKey)).put("message", "")
            }
            else -> throw ApiError(404, "接口不存在")
        }
    }

    private fun createVoice(phone: String, body: JSONObject): JSONObject {
        val content = body.optString("content").trim()
        if (content.isEmpty()) fail("文本不能为空")
        val roleId = body.optString("roleId")
        val roleName = roles[phone].orEmpty().firstOrNull { it.roleId == roleId }?.name
            ?: commonRoles.objects().firstOrNull { it.optString("roleId") == roleId }?.optString("name")
            ?: fail("角色不存在")
        if (body.optInt("genre") == 2 && fileUrl(body.optString("emotionPath")) == null) fail("参考音频不存在")
        val speed = body.optDouble("speed", 1.0).takeIf { it in 0.5..1.5 } ?: 1.0
        val seconds = maxOf(1, Math.round(content.length * 0.2 / speed).toInt())
        val voice = Voice("v" + ids.incrementAndGet(), roleName, content, body, now(), System.currentTimeMillis() + processingMillis, seconds)
        uploads[voice.voiceId + ".wav"] = Upload(voice.voiceId + ".wav", "audio/wav", wav(seconds.toDouble(), 440.0))
        voices.getOrPut(phone) { CopyOnWriteArrayList() } += voice
        users.getValue(phone).wordCount += content.length
        return JSONObject().put("voiceId", voice.voiceId)
    }

    private fun Voice.toJson(): JSONObject {
        val ready = System.currentTimeMillis() >= readyAt
        return JSONObject().put("voiceId", voiceId).put("roleName", roleName).put("createdAt", createdAt).put("content", content)
            .put("status", if (ready) 2 else 1).put("duration", if (ready) durationSeconds else 0)
            .put("voicePath", if (ready) fileUrl("$voiceId.wav") else "")
            .put("style", body.optString("style")).put("genre", body.optInt("genre")).put("ext", body.optString("ext"))
            .put("roleId", body.optString("roleId")).put("speed", body.optDouble("speed", 1.0))
    }

    private fun storeUpload(exchange: HttpExchange, raw: ByteArray): String {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
        if (boundary.isEmpty()) fail("缺少文件")
        val text = String(raw, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { "filename=" in it } ?: fail("缺少文件")
        val headers = part.substringBefore("\r\n\r\n")
        val fileName = headers.substringAfter("filename=\"").substringBefore('"')
        val contentType = headers.lines().firstOrNull { it.startsWith("Content-Type:", ignoreCase = true) }
            ?.substringAfter(':')?.trim() ?: "application/octet-stream"
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val key = "u" + ids.incrementAndGet() + "." + fileName.substringAfterLast('.', "bin")
        uploads[key] = Upload(String(fileName.toByteArray(Charsets.ISO_8859_1)), contentType, bytes)
        return key
    }

    /** An upload key becomes its files.example URL; a URL is taken as it is; anything else is null. */
    private fun fileUrl(keyOrUrl: String): String? = when {
        keyOrUrl.startsWith("https://") -> keyOrUrl
        uploads.containsKey(keyOrUrl) -> "https://files.example/upload/$keyOrUrl"
        else -> null
    }

    private fun serveFile(exchange: HttpExchange, path: String) {
        val name = path.substringAfterLast('/')
        val bytes = when {
            path.startsWith("/upload/") -> uploads[name]?.bytes
            path.startsWith("/public/file/example/") -> wav(2.0, if ("jiangzao" in name) 330.0 else 523.0)
            path.startsWith("/role/") -> wav(2.0, 262.0 + name.hashCode() % 200)
            path.startsWith("/head/") -> png(name.hashCode())
            else -> null
        }
        if (bytes == null) send(exchange, 404, "text/plain", ByteArray(0))
        else send(exchange, 200, if (path.startsWith("/head/")) "image/png" else "audio/wav", bytes)
    }

    private fun JSONArray.withHeads() = JSONArray(objects().map { JSONObject(it.toString()).put("headPath", "https://files.example/head/${it.optString("roleId")}.png") })

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private fun parseQuery(raw: String?): Map<String, String?> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun log(line: String) {
        log += line
        println("[NoizStubServer] $line")
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun sendJson(exchange: HttpExchange, json: JSONObject) = send(exchange, 200, "application/json; charset=utf-8", json.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** A mono 16-bit 8 kHz WAV: a sine tone of the given length. */
        fun wav(seconds: Double, frequency: Double): ByteArray {
            val samples = (8000 * seconds).toInt()
            val out = ByteArrayOutputStream()
            fun int(value: Int, bytes: Int) = repeat(bytes) { out.write(value shr (8 * it) and 0xff) }
            out.write("RIFF".toByteArray()); int(36 + samples * 2, 4); out.write("WAVEfmt ".toByteArray())
            int(16, 4); int(1, 2); int(1, 2); int(8000, 4); int(16000, 4); int(2, 2); int(16, 2)
            out.write("data".toByteArray()); int(samples * 2, 4)
            repeat(samples) { int((Math.sin(2 * Math.PI * frequency * it / 8000) * 8000).toInt(), 2) }
            return out.toByteArray()
        }

        /** A 16×16 PNG of one solid colour taken from the seed. */
        fun png(seed: Int): ByteArray {
            val row = byteArrayOf(0) + ByteArray(16 * 3) { (seed shr (8 * (it % 3)) or 0x40).toByte() }
            val raw = ByteArray(16 * row.size) { row[it % row.size] }
            val deflater = Deflater().apply { setInput(raw); finish() }
            val compressed = ByteArray(2048).let { it.copyOf(deflater.deflate(it)) }
            val out = ByteArrayOutputStream()
            fun chunk(type: String, data: ByteArray) {
                val typed = type.toByteArray() + data
                out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array()); out.write(typed)
                out.write(java.nio.ByteBuffer.allocate(4).putInt(CRC32().apply { update(typed) }.value.toInt()).array())
            }
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(16).putInt(16).put(8).put(2).put(0).put(0).put(0).array())
            chunk("IDAT", compressed)
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }
}
