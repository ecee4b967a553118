package cn.dormedex.noiz

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.provider.Settings
import android.view.ViewGroup
import androidx.core.view.drawToBitmap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateViewModel
import cn.dormedex.noiz.stub.NoizStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainActivityTest {
    @get:Rule(order = 0) val standIn = StandIn()
    /**
     * An empty rule launches nothing: the activity comes from ActivityScenario in start, and this
     * rule only finds whatever Compose content that activity shows.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Set only by start, so every test must call start before selectedRoleId or onActivity, or
     * lateinit access throws.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The default text is the first tab's label, used as a sign that the first screen has
     * composed.
     */
    private fun start(firstText: String = "音色克隆") {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText(firstText)
    }

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onFirst picks the first match when a label appears on more than one node; performClick
     * throws if there is none.
     */
    private fun tab(label: String) = compose.onAllNodesWithText(label).onFirst().performClick()

    private fun selectedRoleId(): String? {
        var id: String? = null
        // onActivity runs the block on the main thread before returning, so id is set by the time
        // it is read; the provider gives the ViewModel held in the activity's own store.
        scenario.onActivity { id = ViewModelProvider(it)[AiVoiceGenerateViewModel::class.java].uiState.selectedRoleId }
        return id
    }

    /** Also the start command (README): writes the first screen as a PNG and prints its path. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startChecksForUpdatesThenShowsTheAiVoiceTab() {
        // Waits for text that appears later in loading than the tab label, so the capture shows
        // the loaded page.
        start("当前账号无角色，显示示例声音角色")
        // Resolved against the test JVM's working directory.
        val png = File("target/noiz-start.png").absoluteFile
        scenario.onActivity { activity ->
            val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
            png.outputStream().use { root.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Noiz start screen: $png")
        // A nonzero length shows the PNG was written.
        assertTrue(png.length() > 0)
    }

    @Test
    fun theFiveTabsSwitch() {
        start()
        tab("发现"); waitForText("温柔女声")
        tab("角色"); waitForText("AI降噪")
        tab("会员"); waitForText("加入会员开启创作")
        tab("我的"); waitForText("登录/注册")
        // Each wait uses text from that tab's page; the last step returns to the first tab.
        tab("音色克隆"); waitForText("选择声音角色")
    }

    @Test
    fun loginFromTheAiVoiceTabShowsRolesThenLogoutResetsThePages() {
        start()
        // Logged out, this button opens the login form, shown by the captcha button appearing.
        compose.onNodeWithText("历史").performClick()
        waitForText("获取验证码")
        // Text fields are taken by order: index 0 is the phone field, index 1 the code field.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("13912345678")
        compose.onNodeWithText("获取验证码").performClick()
        waitForText("验证码已发送")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(standIn.server.captchas.getValue("13912345678"))
        // onLast picks the form's submit button over the other node with the same label.
        compose.onAllNodesWithText("登录/注册").onLast().performClick()
        // The form is gone once no text field remains.
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        waitForText("当前账号无角色，显示示例声音角色")
        tab("我的"); waitForText("退出登录")

        tab("音色克隆"); compose.onNodeWithText("历史").performClick(); waitForText("暂无历史记录")
        tab("角色"); compose.onNodeWithText("角色列表").performClick(); waitForText("暂无角色模型")
        // After logout, the checks below confirm that each tab is back to its logged-out content.
        tab("我的"); compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("确定").performClick()
        waitForText("登录/注册")
        tab("音色克隆"); waitForText("选择声音角色")
        tab("角色"); waitForText("立即创建角色")
    }

    @Test
    fun usingADiscoverSoundOrARoleSelectsItForGenerating() {
        // The token is stored before launch, so the app starts logged in.
        standIn.loggedIn()
        standIn.server.roles["13800000001"] = mutableListOf(NoizStubServer.Role("r1", "我的声音", "", "https://files.example/role/r1.wav", "2026-12-01 10:00:00"))
        start()
        tab("发现"); waitForText("温柔女声")
        // The first Use button in Discover belongs to example role c1, as asserted next.
        compose.onAllNodesWithText("使用").onFirst().performClick()
        waitForText("选择声音角色")
        assertEquals("c1", selectedRoleId())

        tab("角色"); compose.onNodeWithText("角色列表").performClick(); waitForText("角色：我的声音")
        // The first Use button on the role list is account role r1.
        compose.onAllNodesWithText("使用").onFirst().performClick()
        waitForText("选择声音角色")
        assertEquals("r1", selectedRoleId())
    }

    @Test
    fun aForcedUpdateDownloadsThenOpensTheInstallerSettings() {
        standIn.server.updateJson.put("latestVersionCode", 7).put("minSupportedVersionCode", 7).put("latestVersionName", "1.06")
        start("立即更新")
        compose.onNodeWithText("立即更新").performClick()
        waitForText("正在下载安装包...")
        val downloads = shadowOf(standIn.app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        compose.waitUntil(30_000) { downloads.requestCount == 1 }
        // The request id is not known, so ids 0 to 10 are scanned; first throws if none has a
        // request.
        val id = (0L..10L).first { downloads.getRequest(it) != null }
        assertEquals("https://files.example/apk/indextts2-1.06.apk", downloads.getRequest(id).let { shadowOf(it).uri.toString() })
        // Marking the shadow request successful lets the app see the download finish and go on to
        // the installer step.
        shadowOf(downloads.getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        waitForText("请允许安装未知应用后，再点击立即更新")
        // nextStartedActivity returns the last intent started from the application.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(standIn.app).nextStartedActivity.action)
    }
}
