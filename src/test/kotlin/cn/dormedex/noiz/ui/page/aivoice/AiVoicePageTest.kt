package cn.dormedex.noiz.ui.page.aivoice

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateViewModel
import cn.dormedex.noiz.data.aivoice.AiVoiceHistoryUiState
import cn.dormedex.noiz.data.aivoice.AiVoiceHistoryViewModel
import cn.dormedex.noiz.data.auth.AuthUiState
import cn.dormedex.noiz.data.auth.AuthViewModel
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.aivoice.AiVoiceGenerationModel
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import cn.dormedex.noiz.model.aivoice.IndexTts2Emotion
import cn.dormedex.noiz.model.auth.UserSession
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.stub.NoizStubServer
import cn.dormedex.noiz.waitFor
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class AiVoicePageTest {
    @get:Rule(order = 0) val standIn = StandIn()
    /**
     * The composition's coroutines queue for the test thread, the main thread, as they resume on main in the app. With
     * the default dispatcher, a sheet coroutine back from Dispatchers.IO went on, and laid out, on the IO thread.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())

    private val phone = "13800000001"
    private val text = "你好，世界"
    private lateinit var auth: AuthViewModel
    private lateinit var generate: AiVoiceGenerateViewModel
    private lateinit var history: AiVoiceHistoryViewModel
    /**
     * Counts calls of the login callback handed to AiVoicePage.
     */
    private var loginAsked = 0
    /**
     * Read on each access, so it follows refreshes; when logged out, it falls back to a default
     * UserSession's level.
     */
    private val vipLevel get() = ((auth.authUiState as? AuthUiState.LoggedIn)?.session ?: UserSession()).vipLevel()

    /** The page as MainActivity hosts it: session and VIP level from AuthViewModel, history visible while shown. */
    private fun show(page: AiVoiceSubPage = AiVoiceSubPage.Generate) {
        auth = AuthViewModel(standIn.app)
        // Waits until the session restore settles, either logged out or logged in as phone, so the
        // VIP level is set before the page composes.
        waitFor { auth.authUiState is AuthUiState.LoggedOut || (auth.authUiState as? AuthUiState.LoggedIn)?.session?.phone == phone }
        generate = AiVoiceGenerateViewModel(standIn.app)
        history = AiVoiceHistoryViewModel(standIn.app)
        val roles = RoleListViewModel(standIn.app)
        compose.setContent {
            val session = (auth.authUiState as? AuthUiState.LoggedIn)?.session ?: UserSession()
            // The sub-page is composition state, changed by the navigation callback.
            var active by remember { mutableStateOf(page) }
            // Keyed on active, so it reruns on each switch and starts or stops the history
            // ViewModel.
            LaunchedEffect(active) { if (active == AiVoiceSubPage.History) history.onHistoryVisible() else history.onHistoryHidden() }
            // The next-to-last callback does nothing here; the last counts login requests.
            AiVoicePage(session.isLoggedIn, session.vipLevel(), generate, history, roles, active, { active = it }, {}, { loginAsked++ })
        }
    }

    /** Role c1 and the text are set in the ViewModel; the page then stands at the model step. */
    private fun atModelStep() {
        waitForText("温柔女声") // the example roles have loaded; loading them later would clear a message
        // runOnIdle runs on the main thread once Compose is idle, so these ViewModel changes do
        // not race the composition.
        compose.runOnIdle {
            generate.useRole(AiVoiceRoleUi(roleId = "c1", name = "温柔女声", isExample = true))
            generate.updateInputText(text)
            // The first goNext leaves the role step and the second leaves the text step, landing
            // on the model step; vipLevel sets the text limit.
            repeat(2) { generate.goNext(vipLevel) }
        }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun waitForText(text: String, substring: Boolean = false, advanceClock: Boolean = false) = compose.waitUntil(15_000) {
        // With advanceClock, each poll moves the looper clock 5 s so delayed tasks run; otherwise
        // only tasks already due run.
        shadowOf(Looper.getMainLooper()).run { if (advanceClock) idleFor(Duration.ofSeconds(5)) else idle() }
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Taps a point given in design px from the top-left of the node showing [label], whose design width is [widthPx]. */
    private fun tapFrom(label: String, widthPx: Float, dx: Float, dy: Float) {
        // The unmerged tree gives the label's own bounds, not those of a merged parent.
        val bounds = compose.onNodeWithText(label, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        // Converts design px to screen px: a node 168 px wide with widthPx 56 gives a scale of 3,
        // so dx 302 lands 906 px right of its left edge.
        val scale = bounds.width / widthPx
        // The click goes to the root that holds the label, and the offset is in root coordinates,
        // matching boundsInRoot.
        compose.onNode(isRoot() and hasAnyDescendant(hasText(label)))
            .performTouchInput { click(Offset(bounds.left + dx * scale, bounds.top + dy * scale)) }
    }

    /** Answers the sheet's OpenDocument request with a file in the cache, as the picker would. */
    private fun pickFile(name: String, bytes: ByteArray) {
        val uri = Uri.fromFile(File(standIn.app.cacheDir, name).apply { writeBytes(bytes) })
        // Gives this data source a 3000 ms duration, so reading the duration succeeds for any
        // picked file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(standIn.app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val activity = shadowOf(compose.activity)
        // Takes the request the sheet launched; the next line checks that it is an OpenDocument
        // request.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Delivers the file's uri to the activity's result callback, as the picker would.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** A finished voice of a Vip user, made through the generate ViewModel, then the History page. */
    private fun historyWithOneVoice() {
        // Vip for 30 days, so indextts1.5 may be used.
        standIn.loggedIn(phone).vipExpire = standIn.expiryInDays(30)
        // With no processing time, the voice is done at once.
        standIn.server.processingMillis = 0
        // A separate ViewModel submits the voice, so the page's own generate ViewModel starts
        // fresh.
        AiVoiceGenerateViewModel(standIn.app).run {
            useRole(AiVoiceRoleUi(roleId = "c1", name = "温柔女声"))
            updateInputText(text)
            selectModel(AiVoiceGenerationModel.IndexTts15, VipLevel.Vip)
            submitGeneration(VipLevel.Vip) {}
        }
        waitFor { standIn.server.voices[phone] != null }
        show(AiVoiceSubPage.History)
        waitForText("完成")
    }

    @Test
    fun generateShowsTheNewItemGeneratingThenDone() {
        standIn.loggedIn(phone).vipExpire = standIn.expiryInDays(30)
        // Two seconds of processing keep the item in the generating state first; advanceClock then
        // moves the looper past it.
        standIn.server.processingMillis = 2_000
        show()
        waitForText("当前账号无角色，显示示例声音角色")
        click("沉稳男声")
        click("下一步")
        compose.onNode(hasSetTextAction()).performTextInput(text)
        click("下一步")
        click("indextts1.5")
        click("下一步")
        click("立即生成语音")
        waitForText("生成中")
        waitForText("完成", advanceClock = true)
        val body = standIn.server.voices.getValue(phone).single().body
        // Trace: role c2 comes from the chosen role, style 1 from indextts1.5, genre 0, and the
        // content is the entered text.
        assertEquals("c2 1 0 $text", listOf("roleId", "style", "genre", "content").joinToString(" ") { body.getString(it) })
    }

    @Test
    fun accountRolesReplaceTheExampleRoles() {
        standIn.loggedIn(phone)
        standIn.server.roles[phone] = mutableListOf(NoizStubServer.Role("r1", "我的声音", "", "", "2025-01-01 10:00:00"))
        show()
        waitForText("我的声音")
        compose.onNodeWithText("温柔女声").assertDoesNotExist()
        compose.onNodeWithText("当前账号无角色，显示示例声音角色").assertDoesNotExist()
        // A long press opens the role's details, where an empty description shows a placeholder.
        compose.onNodeWithText("我的声音").performTouchInput { longClick() }
        waitForText("暂无描述信息")
    }

    @Test
    fun textStepCountsBytesAndRejectsEmptyAndTooLongText() {
        standIn.loggedIn(phone)
        show()
        waitForText("温柔女声")
        click("下一步")
        click("下一步")
        waitForText("文本不能为空")
        compose.onNode(hasSetTextAction()).performTextInput("声".repeat(501))
        // 501 characters of 3 UTF-8 bytes each make 1503, shown against the 1500 limit.
        compose.onNodeWithText("1503/1500").assertExists()
        click("下一步")
        waitForText("输入内容过长，请控制在1500字符以内")
    }

    @Test
    fun loggedOutUserIsAskedToLogInForHistoryAndModels() {
        show()
        click("历史")
        // When logged out, History calls the login callback instead of opening.
        assertEquals(1, loginAsked)
        atModelStep()
        click("indextts1.5")
        assertEquals(2, loginAsked)
    }

    @Test
    fun eachModelKeepsItsVipGate() {
        val user = standIn.loggedIn(phone)
        show()
        atModelStep()
        click("indextts1.5")
        // Logged in without VIP, indextts1.5 is refused.
        waitForText("请升级为会员后使用此功能")
        user.vipExpire = standIn.expiryInDays(30)
        // Reloads user info, so the new expiry changes vipLevel without a new login.
        auth.refreshUserInfoForMine()
        waitFor { vipLevel == VipLevel.Vip }
        // The multi-voice model is hidden for Vip and shows only once the level is Svip.
        compose.onNodeWithText("多语音模型").assertDoesNotExist()
        click("indextts2.4")
        waitForText("请升级为专业会员后使用")
        user.svipExpire = standIn.expiryInDays(30)
        auth.refreshUserInfoForMine()
        waitForText("多语音模型")
        click("多语音模型")
        waitForText("仅企业会员可使用多语音模型")
    }

    @Test
    fun indexTts2SheetSetsEachModeAndUploadsTheReferenceAudio() {
        standIn.loggedIn(phone).svipExpire = standIn.expiryInDays(30)
        show()
        atModelStep()
        click("indextts2.4")
        click("参考原音频")
        click("确认")
        // Confirming the reference-audio mode also selects IndexTts2.
        assertEquals("ReferenceAudio IndexTts2", generate.uiState.run { "${indexTts2Config.mode} $selectedModel" })
        click("indextts2.4")
        click("输入语气参数")
        // Taps 302 design px right of the label's left edge and 13 px down, on the label's row,
        // which sets Happy to 0.5.
        tapFrom("开心", 56f, 72f + 230f, 13f)
        click("确认")
        assertEquals(0.5f, generate.uiState.indexTts2Config.emotions[IndexTts2Emotion.Happy]!!, 0.001f)
        click("indextts2.4")
        click("上传参考音频")
        click("确认")
        // Confirming before any file is chosen is refused.
        waitForText("请先选择参考音频")
        click("选择音频文件")
        // A .txt file is rejected by its extension.
        pickFile("notes.txt", byteArrayOf(1))
        waitForText("上传文件格式有误，仅支持MP3、WAV、M4A后缀名的文件")
        click("选择音频文件")
        pickFile("ref.wav", NoizStubServer.wav(3.0, 440.0))
        waitForText("ref.wav")
        click("开始上传")
        waitForText("上传成功")
        click("确认")
        val key = generate.uiState.indexTts2Config.uploadReferenceAudioPath
        assertEquals("ref.wav", standIn.server.uploads.getValue(key).fileName)
        click("下一步")
        click("立即生成语音")
        waitFor { standIn.server.voices[phone] != null }
        val body = standIn.server.voices.getValue(phone).single().body
        // Expect style 2, genre 2, and emotionPath set to the uploaded key.
        assertEquals("2 2 $key", "${body.getString("style")} ${body.getInt("genre")} ${body.getString("emotionPath")}")
    }

    @Test
    fun speedNeedsSvipAndGeneratingNeedsTheTermsBox() {
        standIn.loggedIn(phone).vipExpire = standIn.expiryInDays(30)
        show()
        atModelStep()
        click("indextts1.5")
        click("下一步")
        // Taps 24 design px above the label's top, on the speed control; a Vip user gets the
        // upgrade message.
        tapFrom("1.0X", 51f, 25f, -24f)
        waitForText("请升级为专业会员后使用该功能")
        val terms = compose.onNodeWithText("确认不将本产品用于非法目的", substring = true)
        // The first click leads to the refusal below, so the box starts checked and this click
        // unchecks it.
        terms.performClick()
        click("立即生成语音")
        waitForText("请先勾选并同意服务条款")
        assertTrue(standIn.server.voices[phone].isNullOrEmpty())
        terms.performClick()
        click("立即生成语音")
        waitFor { standIn.server.voices[phone] != null }
        // A Vip user cannot set speed, so the body has no speed field.
        assertFalse(standIn.server.voices.getValue(phone).single().body.has("speed"))
    }

    @Test
    fun playThenPauseAHistoryItem() {
        historyWithOneVoice()
        // Taps 51 design px left of the role name and 34 px down, on the item's play control; a
        // second tap pauses.
        tapFrom("温柔女声", 320f, -51f, 34f)
        waitFor { history.uiState.playingAudioId != null }
        tapFrom("温柔女声", 320f, -51f, 34f)
        waitFor { history.uiState.playingAudioId == null }
    }

    @Test
    fun downloadShowsWhereItWasSavedAndTheButtonTurnsDownloaded() {
        historyWithOneVoice()
        click("下载")
        // A substring match, since the saved path continues after the folder name.
        waitForText("已保存到下载目录：DormedexDownloads/", substring = true)
        compose.onNodeWithText("下载完成").assertExists()
    }

    @Test
    fun deleteAsksFirstThenRemovesTheItem() {
        historyWithOneVoice()
        click("删除")
        waitForText("确定删除这条历史记录吗？")
        // The dialog's delete button, not the one on the item.
        compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        waitForText("删除成功")
        compose.onNodeWithText(text).assertDoesNotExist()
        assertTrue(standIn.server.voices.getValue(phone).isEmpty())
    }

    @Test
    fun anAccountChangeDropsTheOldAccountsHistoryStillOnItsWay() {
        historyWithOneVoice()
        standIn.whileAsking { history.refreshHistory() }
        runBlocking { UserSessionStore(standIn.app).clearUserSession() }
        history.resetForAccountChanged()
        // For about a second, repeatedly checks that the state stays the empty default, so the
        // late answer for the old account never refills it.
        repeat(10) { Thread.sleep(100); waitFor { history.uiState == AiVoiceHistoryUiState() } }
    }

    @Test
    fun detailShowsTheItemAndCopiesItsText() {
        historyWithOneVoice()
        // Clicking the item's text opens its detail page.
        click(text)
        waitForText("详情页")
        compose.onNodeWithText("状态：成功").assertExists()
        click("复制文本")
        val clipboard = standIn.app.getSystemService(ClipboardManager::class.java)!!
        // The copy runs in the page's coroutine scope, so a Compose wait, which runs the composition's queue, awaits it.
        compose.waitUntil(10_000) { compose.waitForIdle(); clipboard.primaryClip?.getItemAt(0)?.text == text }
    }
}
