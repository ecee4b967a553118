/*
 * Tests the role pages, namely AI denoise, role creation and the role list, hosted as MainActivity
 * hosts them against the StandIn stub server. show() may log a phone in and lets the test shape
 * that user, then waits for the session to settle. It then builds the four view models and
 * composes RolePage with its sub-page held in compose state, so tests switch pages by assigning
 * page. pick() stands in for the system document picker by answering the launched activity's
 * result with a file or content URI. until() idles Compose, which moves the clock, while waitFor
 * is kept for playing states that a clock move would end.
 */
package cn.dormedex.noiz.ui.page.role

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.data.auth.AuthUiState
import cn.dormedex.noiz.data.auth.AuthViewModel
import cn.dormedex.noiz.data.role.AiDenoiseExampleAudioId
import cn.dormedex.noiz.data.role.AiDenoiseExamplesViewModel
import cn.dormedex.noiz.data.role.AiDenoiseUploadStage
import cn.dormedex.noiz.data.role.AiDenoiseUploadViewModel
import cn.dormedex.noiz.data.role.CreateRoleViewModel
import cn.dormedex.noiz.data.role.RoleListAudioPlayer
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.auth.UserSession
import cn.dormedex.noiz.model.role.RoleListRoleUi
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.stub.NoizStubServer
import cn.dormedex.noiz.waitFor
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class RolePageTest {
    /**
     * Order 0 makes StandIn the outer rule, ready before the activity starts.
     */
    @get:Rule(order = 0) val standIn = StandIn()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Compose state, so assigning it recomposes RolePage on that sub-page; RolePage's navigation
     * callback writes it too.
     */
    private var page by mutableStateOf(RoleSubPage.AiDenoise)
    /**
     * Incremented by RolePage's login callback.
     */
    private var loginRequests = 0
    /**
     * The role the list handed to the use callback.
     */
    private var usedRole: RoleListRoleUi? = null
    /**
     * Set by each show(); tests act on and read these same instances that the page uses.
     */
    private lateinit var auth: AuthViewModel
    private lateinit var denoise: AiDenoiseUploadViewModel
    private lateinit var create: CreateRoleViewModel
    private lateinit var roles: RoleListViewModel

    /** Shows RolePage as MainActivity does; a null phone stays logged out. */
    private fun show(start: RoleSubPage, phone: String? = "13800000001", setUp: (NoizStubServer.User) -> Unit = {}) {
        // The record from loggedIn goes to setUp before any view model reads the session, so VIP
        // fields set there are seen on the first refresh.
        phone?.let { setUp(standIn.loggedIn(it)) }
        auth = AuthViewModel(standIn.app)
        // Logged in, it waits for a user-info refresh, a refresh time above 0; with a null phone
        // it waits for LoggedOut. The elvis binds tighter than >, so a missing session reads as 0
        // and fails the first half.
        waitFor { (auth.authUiState as? AuthUiState.LoggedIn)?.session?.lastUserInfoRefreshAtMillis ?: 0L > 0L || phone == null && auth.authUiState is AuthUiState.LoggedOut }
        denoise = AiDenoiseUploadViewModel(standIn.app)
        create = CreateRoleViewModel(standIn.app)
        roles = RoleListViewModel(standIn.app)
        page = start
        compose.setContent {
            val session = (auth.authUiState as? AuthUiState.LoggedIn)?.session ?: UserSession()
            // Arguments in order: sub-page, page setter, login flag, VIP level, the three view
            // models, use callback, login callback.
            RolePage(page, { page = it }, session.isLoggedIn, session.vipLevel(), denoise, create, roles, { usedRole = it }, { loginRequests++ })
        }
    }

    /** Taps [button], then hands a file back the way the document picker's Activity Result does, from [provider] if given. */
    private fun pick(button: String, name: String, provider: String? = null) {
        // The file is always written to the cache dir, also in the provider case, whose openFile
        // reads it from there.
        val file = File(standIn.app.cacheDir, name).apply { writeBytes(NoizStubServer.wav(3.0, 440.0)) }
        val uri = if (provider == null) Uri.fromFile(file) else Uri.parse("content://$provider/$name")
        // Robolectric's retriever returns only metadata registered for a data source, so a 3000 ms
        // duration is registered for this exact URI.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(standIn.app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        compose.onNodeWithText(button).performClick()
        val activity = shadowOf(compose.activity)
        // The button's launch is captured by the shadow activity instead of opening a picker;
        // receiveResult answers that same intent with RESULT_OK and the URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Substring match, so the text can be part of a longer label.
     */
    private fun seeText(text: String) = until { compose.onAllNodesWithTextCount(text) > 0 }
    /**
     * Waits with Compose idling, so view-model results reach the screen too. That idling moves the clock, and under
     * Robolectric a clip ends as soon as the clock moves, so a playing state is awaited with [waitFor], which does not.
     */
    private fun until(c: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); c() }

    /**
     * Counts matches without asserting, so it can be polled.
     */
    private fun ComposeTestRule.onAllNodesWithTextCount(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size

    @Test
    fun anExampleClipPlaysThenStops() {
        show(RoleSubPage.AiDenoise)
        // Read from the activity's ViewModelStore, so this is the instance scoped to the activity
        // that hosts the page.
        val examples = ViewModelProvider(compose.activity)[AiDenoiseExamplesViewModel::class.java]
        compose.onNodeWithText("原始音频").performClick()
        // Awaited with waitFor, since Compose idling would move the clock and end the clip.
        waitFor { examples.uiState.playingAudioId == AiDenoiseExampleAudioId.OriginalNoisy }
        compose.onNodeWithText("原始音频").performClick()
        // The second tap on the same clip stops it.
        until { examples.uiState.playingAudioId == null }
    }

    @Test
    fun aDenoisedUploadIsPlayedDownloadedAndUsedForANewRole() {
        // Denoise needs the professional level, so svipExpire is set 30 days ahead.
        show(RoleSubPage.AiDenoise) { it.svipExpire = standIn.expiryInDays(30) }
        pick("选择音频", "noisy.wav")
        seeText("noisy.wav")
        compose.onNodeWithText("上传音频").performClick()
        waitFor {
            // Each poll moves the main looper's clock 3 s, so delayed steps of the upload run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            denoise.uiState.stage == AiDenoiseUploadStage.Completed
        }
        seeText("AI降噪完成")
        compose.onNodeWithText("noisy.wav").performClick()
        // Tapping the result's file name plays it.
        waitFor { denoise.uiState.playingResult }
        compose.onNodeWithText("下载").performClick()
        seeText("已保存到下载目录：DormedexDownloads/AI降噪_noisy.wav")
        compose.onNodeWithText("使用").performClick()
        // 使用 hands the result to the create page and switches RolePage there.
        until { page == RoleSubPage.CreateRole }
        seeText("已选择降噪音频")
        // Both view models point at the same denoised file.
        assertEquals(denoise.uiState.resultFilePath, create.uiState.uploadedVoicePath)
        page = RoleSubPage.AiDenoise
        // 继续上传 asks for confirmation; after 确定 the page is back at file selection.
        compose.onNodeWithText("继续上传").performClick()
        compose.onNodeWithText("确定").performClick()
        seeText("选择音频")
    }

    @Test
    fun aFileOfAnotherKindIsRejected() {
        show(RoleSubPage.AiDenoise) { it.svipExpire = standIn.expiryInDays(30) }
        // The bytes are still a WAV clip; only the .txt name differs.
        pick("选择音频", "notes.txt")
        seeText("不支持的文件格式")
        assertEquals(AiDenoiseUploadStage.Idle, denoise.uiState.stage)
    }

    /** A document provider that, like many, gives no size in its SIZE column. */
    class NoSizeProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * One row with the URI's last segment as display name and a null SIZE, whatever projection
         * is asked for.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(uri.lastPathSegment, null)) }
        /**
         * Serves the file pick() wrote to the cache dir under the URI's last segment.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "audio/wav"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aFileWithoutASizeColumnIsMeasuredNotRejected() {
        show(RoleSubPage.AiDenoise) { it.svipExpire = standIn.expiryInDays(30) }
        // Registers the provider under the authority used in pick's content URI; this must happen
        // before pick.
        Robolectric.setupContentProvider(NoSizeProvider::class.java, "no.size")
        pick("选择音频", "noisy.wav", provider = "no.size")
        // A null SIZE must still lead to ReadyToUpload, not a rejection.
        until { denoise.uiState.stage == AiDenoiseUploadStage.ReadyToUpload }
    }

    @Test
    fun anAccountChangeDropsTheOldAccountsUpload() {
        show(RoleSubPage.AiDenoise) { it.svipExpire = standIn.expiryInDays(30) }
        pick("选择音频", "noisy.wav")
        until { denoise.uiState.canUpload }
        // The upload is started inside whileAsking, so its answer is still pending when the
        // account changes.
        standIn.whileAsking { denoise.uploadSelectedFile() }
        runBlocking { UserSessionStore(standIn.app).clearUserSession() }
        // The session is cleared first and the view model reset after, as an account change
        // happens.
        denoise.resetForAccountChanged()
        // Checked ten times over about a second, so a late answer to the old account's upload
        // would be caught moving the stage off Idle.
        repeat(10) { Thread.sleep(100); waitFor { denoise.uiState.stage == AiDenoiseUploadStage.Idle } }
    }

    @Test
    fun anAccountChangeDropsTheOldAccountsRoleList() {
        // One role, r0 named 晨读, with no audio URL.
        show(RoleSubPage.RoleList) { standIn.server.roles[it.phone] = mutableListOf(NoizStubServer.Role("r0", "晨读", "", "", "2024-01-01 10:00:00")) }
        seeText("角色：晨读")
        standIn.whileAsking { roles.refreshRoles() }
        runBlocking { UserSessionStore(standIn.app).clearUserSession() }
        roles.resetForAccountChanged()
        // The same ten checks: a late answer to the old account's refresh must not refill the
        // list.
        repeat(10) { Thread.sleep(100); waitFor { roles.uiState.items.isEmpty() } }
    }

    @Test
    fun aClipThatEndedIsPlayedAgainNotResumed() {
        var ended = false
        // The listener only records the end; errors are ignored.
        val player = RoleListAudioPlayer(standIn.app, object : RoleListAudioPlayer.Listener {
            override fun onAudioEnded(audioId: String) { ended = true }
            override fun onAudioError(audioId: String, message: String) {}
        })
        player.play("r0", File(standIn.app.cacheDir, "r0.wav").apply { writeBytes(NoizStubServer.wav(1.0, 440.0)) })
        // Each poll moves the main looper's clock a second until the clip reports its end.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); ended }
        // resume refuses an ended clip, so it has to be played again from the start.
        assertFalse(player.resume("r0"))
    }

    @Test
    fun aCreatedRoleShowsInTheRoleList() {
        // Creating roles needs the VIP level, so vipExpire is set 30 days ahead.
        show(RoleSubPage.CreateRole) { it.vipExpire = standIn.expiryInDays(30) }
        compose.onNode(hasSetTextAction()).performTextInput("晨读")
        pick("选择声音样本", "sample.wav")
        seeText("上传声音样本")
        compose.onNodeWithText("上传声音样本").performClick()
        // The sample must finish uploading before 立即创建角色 can be tapped.
        seeText("上传成功")
        compose.onNodeWithText("立即创建角色").performClick()
        // A created role switches RolePage to the list.
        until { page == RoleSubPage.RoleList }
        seeText("角色：晨读")
    }

    @Test
    fun aOneCharacterNameCannotCreateAndShowsItsMessage() {
        show(RoleSubPage.CreateRole) { it.vipExpire = standIn.expiryInDays(30) }
        // Supplies an uploaded voice so the name is the only thing wrong.
        create.useDenoiseResult("clean.wav", "https://files.example/upload/x.wav")
        compose.onNode(hasSetTextAction()).performTextInput("晨")
        compose.onNodeWithText("立即创建角色").assertIsNotEnabled()
        // The button stays disabled; the rule it skips is the view model's own.
        create.createRole(VipLevel.Vip)
        // The allowed length is 2 to 20 characters, and 晨 has 1.
        seeText("角色名称长度在2到20个字符")
        // No role reached the server.
        assertTrue(standIn.server.roles.isEmpty())
    }

    @Test
    fun theRoleListSearchesPlaysUsesAndDeletes() {
        // Two roles, r0 晨读 and r1 夜话, each with an audio URL so it can be played.
        show(RoleSubPage.RoleList) { user ->
            standIn.server.roles[user.phone] = mutableListOf("晨读", "夜话").mapIndexed { i, name ->
                NoizStubServer.Role("r$i", name, "", "https://files.example/role/r$i.wav", "2024-01-01 10:00:00")
            }.toMutableList()
        }
        seeText("角色：夜话")
        compose.onNode(hasSetTextAction()).performTextInput("晨")
        compose.onNode(hasSetTextAction()).performImeAction()
        // The search runs on the IME action; 夜话 does not contain 晨, so its row goes.
        until { compose.onAllNodesWithTextCount("角色：夜话") == 0 }
        // The first child of the row holding the name is its play control.
        compose.onNodeWithText("角色：晨读").onParent().onChildren().onFirst().performClick()
        waitFor { roles.uiState.playingAudioId == "r0" }
        compose.onNodeWithText("使用").performClick()
        assertEquals("r0", usedRole?.roleId)
        compose.onNodeWithText("删除").performClick()
        seeText("确定删除“晨读”吗？此操作不可逆。")
        // Deletion needs the dialog's 确定.
        compose.onNodeWithText("确定").performClick()
        seeText("删除成功")
        // The server's list for this phone no longer holds 晨读.
        assertTrue(standIn.server.roles.getValue("13800000001").none { it.name == "晨读" })
    }

    @Test
    fun pickingWhileLoggedOutAsksForLogin() {
        // A null phone leaves the session logged out.
        show(RoleSubPage.AiDenoise, phone = null)
        compose.onNodeWithText("选择音频").performClick()
        // runOnIdle reads the counter after the click has been handled: exactly one login request.
        compose.runOnIdle { assertEquals(1, loginRequests) }
    }

    @Test
    fun usersWithoutTheirLevelGetTheUpgradeMessage() {
        // The default logged-in user has neither level: denoise asks for the professional
        // membership, role creation for VIP.
        show(RoleSubPage.AiDenoise)
        compose.onNodeWithText("选择音频").performClick()
        seeText("请升级为专业会员后使用该功能")
        page = RoleSubPage.CreateRole
        compose.onNodeWithText("选择声音样本").performClick()
        seeText("请升级为VIP会员后使用此功能")
    }
}
