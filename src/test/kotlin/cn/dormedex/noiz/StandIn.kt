package cn.dormedex.noiz

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.stub.NoizStubServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Starts the backend stand-in for each test on 127.0.0.1:443 and starts each test logged out. As the
 * outer rule (`@get:Rule(order = 0)`) it also registers ComponentActivity for Compose test rules.
 */
class StandIn : ExternalResource() {
    lateinit var server: NoizStubServer
    val app: android.app.Application get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // Port 443 is one per machine: wait while a test JVM beside this one holds it.
        val end = System.currentTimeMillis() + 300_000
        while (true) {
            try {
                server = NoizStubServer().start()
                break
            } catch (busy: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw busy
                Thread.sleep(200)
            }
        }
        runBlocking { UserSessionStore(app).clearUserSession() }
    }

    override fun after() = server.stop()

    /** A user logged in at the stand-in, with the token stored as the app stores it. */
    fun loggedIn(phone: String = "13800000001"): NoizStubServer.User {
        val user = server.users.getOrPut(phone) { NoizStubServer.User(phone) }
        val token = UUID.randomUUID().toString()
        server.tokens[token] = phone
        runBlocking { UserSessionStore(app).saveToken(token) }
        return user
    }

    /** Runs [start], then the main looper one task at a time until the stand-in has its request, whose answer then waits. */
    fun whileAsking(start: () -> Unit) {
        val requests = server.installIds.size
        start()
        val main = shadowOf(Looper.getMainLooper())
        while (server.installIds.size == requests) if (main.isIdle) Thread.sleep(1) else main.runOneTask()
    }

    /** Test code alone sets an expiry: [days] from now, in epoch seconds. */
    fun expiryInDays(days: Int) = System.currentTimeMillis() / 1000 + days * 86_400L
}

/** Runs the main looper, with real time passing for the IO threads, until [condition] holds. */
fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMillis ms" }
        Thread.sleep(20)
    }
}
