package cn.dormedex.noiz.data.network

import cn.dormedex.noiz.StandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class NoizApiClientTest {
    @get:Rule val standIn = StandIn()
    private val client = NoizApiClient()

    @Test
    fun theEnvelopeCodeDecidesTheOutcome() = runBlocking {
        // An empty token is accepted for this public role list, whose data is a JSON array.
        assertTrue(client.getData(path = "/role/common/all", token = "", installId = "i") is JSONArray)
        assertThrows(AuthExpiredException::class.java) { runBlocking { client.get("/users/info", "ended", installId = "i") } }
        val error = assertThrows(NoizApiException::class.java) {
            runBlocking { client.post("/users/login", JSONObject().put("phone", "13900000000"), token = "", installId = "i") }
        }
        assertEquals(1, error.code)
        assertEquals("验证码错误", error.message)
        // Stopped inside the test, so the next call cannot connect; the rule's after still runs
        // stop again.
        standIn.server.stop()
        assertThrows(IOException::class.java) { runBlocking { client.getData(path = "/role/common/all", token = "", installId = "i") } }
        // Ends the runBlocking block with Unit, so the test method returns nothing, as JUnit
        // requires.
        Unit
    }
}
