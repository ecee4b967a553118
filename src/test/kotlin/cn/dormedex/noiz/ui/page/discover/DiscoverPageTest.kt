/*
 * Drives the Discover page under Robolectric against the stub server held by the StandIn rule,
 * covering paging, keyword search, the page cache, audio preview and the use callback. Each test
 * builds a DiscoverViewModel through show(), which composes DiscoverPage and blocks until the
 * first page has landed. The test then acts through UI nodes or directly on the view model and
 * asserts on its uiState. The page cache DataStore is emptied before every test, so cached pages
 * appear only when a test fills them itself. Several tests stop or replace standIn.server partway
 * through to exercise the offline, cache and retry paths.
 */
package cn.dormedex.noiz.ui.page.discover

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import cn.dormedex.noiz.StandIn
import cn.dormedex.noiz.data.discover.DiscoverRepository
import cn.dormedex.noiz.data.discover.DiscoverViewModel
import cn.dormedex.noiz.data.discover.discoverCacheDataStore
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import cn.dormedex.noiz.model.discover.DiscoverSoundUi
import cn.dormedex.noiz.stub.NoizStubServer
import cn.dormedex.noiz.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Coil decodes the avatars
class DiscoverPageTest {
    /**
     * Rule order 0 makes StandIn the outer rule, so it is set up before the compose rule launches
     * the activity and torn down after it.
     */
    @get:Rule(order = 0) val standIn = StandIn()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * The last sound the page handed to onUseRole; null until a 使用 button is tapped.
     */
    private var used: DiscoverSoundUi? = null
    /**
     * Compose state, so flipping it takes DiscoverPage out of the composition and puts it back,
     * letting a test leave and re-enter the page with the same view model.
     */
    private var shown by mutableStateOf(true)
    /**
     * The single node with a vertical scroll range, the sound list; onNode fails if none or
     * several match.
     */
    private val list get() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    /**
     * The play control of the 温柔女声 card, id c1: a clickable sibling of that name that is not the
     * 使用 button. As a getter it looks the node up afresh after each recomposition.
     */
    private val playC1 get() = compose.onNode(hasClickAction() and hasAnySibling(hasText("温柔女声")) and !hasText("使用"))

    @Before fun clearPageCache() = runBlocking { standIn.app.discoverCacheDataStore.edit { it.clear() }; Unit }

    /**
     * Returns the view model once the first page is in its state: itemCount is 10 for a normal
     * first page and 0 when the first load is expected to fail.
     */
    private fun show(itemCount: Int = 10) = DiscoverViewModel(standIn.app).also { vm ->
        compose.setContent { if (shown) DiscoverPage(viewModel = vm, onUseRole = { used = it }) }
        waitFor { vm.uiState.items.size == itemCount }
    }

    /**
     * Checks presence without asserting, so it can be polled inside waitFor.
     */
    private fun exists(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun firstPageShowsNamesDescriptionsAndAvatars() {
        show()
        compose.onNodeWithText("语气温和，适合旁白与睡前故事").assertExists()
        waitFor { exists(hasContentDescription("温柔女声")) } // the avatar loaded from files.example
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val vm = show()
        // Scrolling toward the end asks for the next page; the stub list holds 12 sounds, so page
        // 2 adds 2 and the count goes from 10 to 12.
        list.performScrollToIndex(4)
        waitFor { vm.uiState.items.size == 12 }
        list.performScrollToNode(hasText("游戏解说"))
        assertEquals(2, vm.uiState.page)
    }

    @Test
    fun aKeywordSearchReloadsFromPageOneWithTheMatches() {
        val vm = show()
        compose.onNode(hasSetTextAction()).performTextInput("男声")
        compose.onNode(hasSetTextAction()).performImeAction()
        // Waits for the keyword, a non-empty list and the end of the initial load together, so the
        // assertions do not read a half-finished reload.
        waitFor { vm.uiState.activeKeyword == "男声" && vm.uiState.items.isNotEmpty() && !vm.uiState.isInitialLoading }
        assertEquals(listOf("沉稳男声", "磁性男声", "广告男声"), vm.uiState.items.map { it.name })
        // A search restarts paging at page 1 and replaces the list instead of appending to it.
        assertEquals(1, vm.uiState.page)
        compose.onNodeWithText("温柔女声").assertDoesNotExist()
    }

    @Test
    fun aSearchWhileANextPageLoadsLeavesPagingFree() {
        val vm = show()
        vm.loadNextPage() // still on its way when the user, now offline, searches
        standIn.server.stop()
        vm.onQueryChange("男声")
        vm.search()
        // The search fails with the server down; the check below is that the interrupted next-page
        // load left isLoadingMore cleared, so a later scroll can still ask for more.
        waitFor { vm.uiState.initialErrorMessage != null }
        assertFalse(vm.uiState.isLoadingMore)
    }

    @Test
    fun scrollingWhilePageOneRefreshesOverTheCacheLosesNoPages() {
        // Edits go to a copy in the app's cache dir, so stubs/data itself is untouched.
        val data = File(standIn.app.cacheDir, "data").also { File("stubs/data").copyRecursively(it) }
        val sounds = JSONArray(File(data, "common_roles.json").readText()) // 25 sounds: three pages
        (13..25).forEach { n -> sounds.put(JSONObject(sounds.getJSONObject(n % 12).toString()).put("roleId", "c$n")) }
        File(data, "common_roles.json").writeText(sounds.toString())
        standIn.server.stop()
        // The new server over the edited copy is stored back into the rule so later calls and
        // teardown use it.
        standIn.server = NoizStubServer(data).start()
        // A first view model loads page 1 and then page 2, so the repository caches 20 sounds for
        // the empty keyword.
        DiscoverViewModel(standIn.app).also { earlier -> waitFor { earlier.uiState.items.size == 10 } }.loadNextPage()
        val cache = DiscoverRepository(standIn.app, NoizApiClient(), UserSessionStore(standIn.app))
        // Reads the cache through a separate repository and polls until both pages are written.
        waitFor { runBlocking { cache.loadCachedCommonRoles("") }?.items?.size == 20 } // an earlier visit cached two pages
        lateinit var vm: DiscoverViewModel
        standIn.whileAsking { vm = DiscoverViewModel(standIn.app) } // the cached pages show while page 1 is asked for
        assertEquals(20, vm.uiState.items.size)
        val main = shadowOf(Looper.getMainLooper())
        // Spins this thread until a task is queued on the main looper, which is page 1's answer
        // waiting to be applied.
        while (main.isIdle) Thread.sleep(1) // page 1 is back but not yet applied
        standIn.whileAsking { vm.loadNextPage() } // when the user scrolls on
        Thread.sleep(500) // the next page comes back after page 1 was applied
        // Running the queued tasks applies page 1's answer before the next page's.
        main.idle()
        assertEquals(1, vm.uiState.page)
        // Exactly c1 to c10: page 1 replaced the 20 cached sounds and nothing from the next-page
        // answer was added to it, so page 2 is still there to load by scrolling.
        assertEquals((1..10).map { "c$it" }, vm.uiState.items.map { it.id })
    }

    @Test @Config(qualifiers = "h1000dp") // the card's buttons inside the list's viewport
    fun aSoundPlaysPausesAndThenPlaysFromTheCache() {
        val vm = show()
        // The first tap has to download the clip, so the playing state is awaited.
        playC1.performClick()
        waitFor { vm.uiState.playingAudioId == "c1" }
        // One .audio file in the media cache shows the downloaded clip was kept.
        assertEquals(1, File(standIn.app.filesDir, "noiz_media_cache/discover_audio").list { _, name -> name.endsWith(".audio") }?.size)
        playC1.performClick()
        // Pausing takes effect at once, with no wait.
        assertEquals(null, vm.uiState.playingAudioId)
        playC1.performClick()
        // Playing again needs no download, so it is immediate too.
        assertEquals("c1", vm.uiState.playingAudioId)
        // With the server stopped, the play after re-entering can only use the cached file.
        standIn.server.stop()
        shown = false
        // waitForIdle lets the page leave the composition before the playing state is checked.
        compose.waitForIdle()
        assertEquals(null, vm.uiState.playingAudioId) // leaving the page stops the audio
        shown = true
        playC1.performClick()
        waitFor { vm.uiState.playingAudioId == "c1" }
    }

    @Test @Config(qualifiers = "h1000dp") // the card's buttons inside the list's viewport
    fun useHandsTheSoundToTheCaller() {
        show()
        compose.onAllNodesWithText("使用")[0].performClick()
        // The first 使用 button belongs to the c1 card.
        assertEquals("c1" to "温柔女声", used?.let { it.id to it.name })
    }

    @Test
    fun withTheStandInDownTheCachedPageShows() {
        DiscoverViewModel(standIn.app) // an earlier visit fills the page cache
        waitFor { runBlocking { standIn.app.discoverCacheDataStore.data.first().asMap().isNotEmpty() } }
        standIn.server.stop()
        val vm = show()
        // A failed network load with a cache present sets topMessage, shown as the text below.
        waitFor { vm.uiState.topMessage != null }
        compose.onNodeWithText("网络异常，已显示本地缓存").assertExists()
        compose.onNodeWithText("温柔女声").assertExists()
    }

    @Test
    fun retryLoadsOnceTheStandInIsBack() {
        standIn.server.stop()
        // itemCount 0, since the first load fails with the server down.
        val vm = show(itemCount = 0)
        waitFor { vm.uiState.initialErrorMessage != null }
        // A new server instance replaces the stopped one in the rule.
        standIn.server = NoizStubServer().start()
        compose.onNodeWithText("重试").performClick()
        waitFor { vm.uiState.items.size == 10 }
        compose.onNodeWithText("温柔女声").assertExists()
    }
}
