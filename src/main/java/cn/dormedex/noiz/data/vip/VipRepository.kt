/*
 * Wraps the pay endpoints of NoizApiClient for the VIP screen: it loads products, creates an app
 * order for a chosen product and queries that order's payment result. Each call reads the current
 * session for its token and sends the install ID from getOrCreateInstallId. Order and result
 * requests carry a sign field that is the hex MD5 of the pCode or orderId, and responses are read
 * with opt getters so that missing fields become defaults. The orderId returned by
 * createAlipayAppOrder is the value queryPayResult takes.
 */
package cn.dormedex.noiz.data.vip

import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.vip.VipProductUi
import java.security.MessageDigest
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class VipRepository(
    private val apiClient: NoizApiClient,
    private val sessionStore: UserSessionStore,
) {
    suspend fun fetchProducts(): List<VipProductUi> {
        val session = sessionStore.currentSession()
        // Logged-out sessions use the anonymous product path, but the session token is still
        // passed as it stands.
        val path = if (session.isLoggedIn) PRODUCT_PATH else PRODUCT_ANONYMOUS_PATH

        val data = apiClient.getData(
            path = path,
            token = session.token,
            installId = sessionStore.getOrCreateInstallId(),
        )
        return data.toProductList()
    }

    suspend fun createAlipayAppOrder(product: VipProductUi): AlipayAppOrder {
        val session = sessionStore.currentSession()
        // sign is the hex MD5 of the same pCode, so both fields must come from one product.
        val body = JSONObject()
            .put("pCode", product.pCode)
            .put("sign", product.pCode.md5())

        // The response must be a JSON object; any other shape fails this cast with
        // ClassCastException.
        val data = apiClient.post(
            path = TRANSACTION_APP_PATH,
            installId = sessionStore.getOrCreateInstallId(),
            token = session.token,
            body = body,
        ) as JSONObject

        return AlipayAppOrder(
            orderId = data.optString("orderId"),
            orderInfo = data.optString("orderInfo"),
            pollingTotalSeconds = data.optInt("pollingTotal", 180),
            price = data.optInt("price", product.price),
        )
    }

    suspend fun queryPayResult(orderId: String): PayResult {
        val session = sessionStore.currentSession()
        val body = JSONObject()
            .put("orderId", orderId)
            .put("sign", orderId.md5())

        val data = apiClient.post(
            path = RESULT_PATH,
            installId = sessionStore.getOrCreateInstallId(),
            token = session.token,
            body = body,
        ) as JSONObject

        return PayResult(
            result = data.optString("result"),
            price = data.optInt("price"),
        )
    }

    private fun Any?.toProductList(): List<VipProductUi> {
        // Accepts a bare array, or an object holding it under list, data or records, checked in
        // that order; anything else, null included, gives an empty list.
        val array = when (this) {
            is JSONArray -> this
            is JSONObject -> optJSONArray("list")
                ?: optJSONArray("data")
                ?: optJSONArray("records")
                ?: JSONArray()
            else -> JSONArray()
        }

        return buildList {
            for (index in 0 until array.length()) {
                // Entries that are not JSON objects are skipped instead of failing the whole list.
                val item = array.optJSONObject(index) ?: continue
                add(item.toProductUi())
            }
        }
    }

    private fun JSONObject.toProductUi(): VipProductUi {
        // Absent keys become empty strings or 0, so sparse items still build a product.
        return VipProductUi(
            pCode = optString("pCode"),
            tagMark = optString("tagMark"),
            price = optInt("price"),
            originPrice = optInt("originPrice"),
            usedPrice = optInt("usedPrice"),
            discountMark = optString("discountMark"),
            cornerMark = optString("cornerMark"),
            packageType = optInt("packageType"),
            usedChar = optInt("usedChar"),
            isUpgrade = optInt("isUpgrade"),
            yearDesc = optString("yearDesc"),
        )
    }

    private fun String.md5(): String {
        val bytes = MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
        // Masking with 0xff maps signed bytes to 0..255, so byte -1 prints as ff and the 16-byte
        // digest yields 32 hex characters.
        return bytes.joinToString("") { byte ->
            "%02x".format(Locale.US, byte.toInt() and 0xff)
        }
    }

    companion object {
        private const val PRODUCT_PATH = "/pay/product"
        private const val PRODUCT_ANONYMOUS_PATH = "/pay/product_anonymous"
        private const val TRANSACTION_APP_PATH = "/pay/order/app"
        private const val RESULT_PATH = "/pay/result"
    }
}
