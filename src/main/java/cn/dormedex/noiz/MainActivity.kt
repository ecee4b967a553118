/*
 * Hosts the app's single Compose screen and gates it in a fixed order. While the update check
 * runs, a loading screen is shown. A required update blocks everything behind a dialog that cannot
 * be dismissed. A pending session check shows the loading screen again, and only after that does
 * the tabbed home content appear. The update and auth view models decide which branch of the
 * top-level when renders, and the per-feature view models are created only inside the home branch.
 * Tab and sub-page selection live in remembered state here and reach HomeTabContent with callbacks
 * that change them, so cross-tab jumps and per-account resets are all driven from this activity.
 */
package cn.dormedex.noiz

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateViewModel
import cn.dormedex.noiz.data.aivoice.AiVoiceHistoryViewModel
import cn.dormedex.noiz.data.auth.AuthUiState
import cn.dormedex.noiz.data.auth.AuthViewModel
import cn.dormedex.noiz.data.role.AiDenoiseUploadViewModel
import cn.dormedex.noiz.data.role.CreateRoleViewModel
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.data.update.AppUpdateInfo
import cn.dormedex.noiz.data.update.AppUpdateViewModel
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import cn.dormedex.noiz.model.auth.UserSession
import cn.dormedex.noiz.model.discover.DiscoverSoundUi
import cn.dormedex.noiz.model.role.RoleListRoleUi
import cn.dormedex.noiz.ui.base.BottomTab
import cn.dormedex.noiz.ui.base.NoizBaseBackground
import cn.dormedex.noiz.ui.base.NoizBaseScaffold
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.page.aivoice.AiVoicePage
import cn.dormedex.noiz.ui.page.aivoice.AiVoiceSubPage
import cn.dormedex.noiz.ui.page.discover.DiscoverPage
import cn.dormedex.noiz.ui.page.login.LoginPage
import cn.dormedex.noiz.ui.page.mine.MinePage
import cn.dormedex.noiz.ui.page.role.RolePage
import cn.dormedex.noiz.ui.page.role.RoleSubPage
import cn.dormedex.noiz.ui.page.vip.VipPage

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // viewModel() inside setContent is scoped to this activity, so each call returns the
            // same instance across recompositions and configuration changes.
            val appUpdateViewModel = viewModel<AppUpdateViewModel>()
            val appUpdateUiState = appUpdateViewModel.uiState
            val authViewModel = viewModel<AuthViewModel>()
            val authUiState = authViewModel.authUiState
            // These use remember rather than rememberSaveable, so the selected tab and the
            // login-dialog flag go back to AiVoice and false if the activity is recreated.
            var activeTab by remember { mutableStateOf(BottomTab.AiVoice) }
            var showLoginDialog by remember { mutableStateOf(false) }
            val scaler = rememberDesignScaler()
            val density = LocalDensity.current

            // The Unit key makes this run once when the content first composes, not on every
            // recomposition.
            LaunchedEffect(Unit) {
                appUpdateViewModel.checkForUpdate()
            }

            // The effect is keyed on installRequestId rather than on the URI, so a new request for
            // the same file still re-runs it. When no URI is pending, it returns without doing
            // anything.
            LaunchedEffect(appUpdateUiState.installRequestId) {
                val installUri = appUpdateUiState.installUri ?: return@LaunchedEffect
                // From API 26 the app needs the user's permission to install packages. Without it,
                // this branch opens the settings page for this package instead of the installer,
                // and the URI is still consumed below, so a new install request is needed after
                // permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                    appUpdateViewModel.showInstallPermissionMessage()
                    startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:$packageName")
                        )
                    )
                } else {
                    // ACTION_VIEW with the APK MIME type hands the file to the system installer.
                    // The read-grant flag lets the installer open a content URI that belongs to
                    // this app.
                    val installIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(installUri, "application/vnd.android.package-archive")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(installIntent)
                }
                // Runs after either branch, so the same pending URI is not acted on twice.
                appUpdateViewModel.consumeInstallUri()
            }

            // Keep the screen density but ignore the system font scale
            CompositionLocalProvider(
                LocalDensity provides Density(density = density.density, fontScale = 1f),
            ) {
                MaterialTheme {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Branch order matters: an update check or a required update wins over
                        // auth, so the home UI and its view models never compose in those states.
                        // If updateRequired is true but updateInfo is null, control falls through
                        // to the auth branches.
                        when {
                            appUpdateUiState.checking -> {
                                AppLoadingScreen()
                            }

                            appUpdateUiState.updateRequired && appUpdateUiState.updateInfo != null -> {
                                Box(modifier = Modifier.fillMaxSize()) {
                                    NoizBaseBackground(
                                        modifier = Modifier.fillMaxSize(),
                                        scaler = scaler,
                                    )
                                    // The dialog is drawn over the same background as the loading
                                    // screen, and its button stays disabled while downloading is
                                    // true.
                                    ForceUpdateDialog(
                                        info = appUpdateUiState.updateInfo,
                                        downloading = appUpdateUiState.downloading,
                                        message = appUpdateUiState.downloadMessage,
                                        onUpdateClick = appUpdateViewModel::downloadUpdate,
                                    )
                                }
                            }

                            authUiState == AuthUiState.CheckingSession -> {
                                AppLoadingScreen()
                            }

                            else -> {
                                // Logged-out users get a default UserSession(), so pages always
                                // receive a non-null session. The CheckingSession case is caught
                                // by the earlier branch and is listed only to make this when
                                // exhaustive.
                                val isLoggedIn = authUiState is AuthUiState.LoggedIn
                                val session = when (val state = authUiState) {
                                    is AuthUiState.LoggedIn -> state.session
                                    is AuthUiState.LoggedOut -> UserSession()
                                    AuthUiState.CheckingSession -> UserSession()
                                }
                                // These are requested only once the home branch composes, but they
                                // are still activity-scoped, so switching tabs keeps their state.
                                val aiVoiceGenerateViewModel = viewModel<AiVoiceGenerateViewModel>()
                                val aiVoiceHistoryViewModel = viewModel<AiVoiceHistoryViewModel>()
                                val aiDenoiseUploadViewModel = viewModel<AiDenoiseUploadViewModel>()
                                val createRoleViewModel = viewModel<CreateRoleViewModel>()
                                val roleListViewModel = viewModel<RoleListViewModel>()
                                var aiVoiceActivePage by remember {
                                    mutableStateOf(AiVoiceSubPage.Generate)
                                }
                                var roleActivePage by remember {
                                    mutableStateOf(RoleSubPage.CreateRole)
                                }

                                // Clear per-account state whenever the session token changes
                                LaunchedEffect(session.token) {
                                    // This also runs the first time the branch composes, not only
                                    // on a change. Logging out swaps the user's token for the
                                    // default session's token, which clears every feature view
                                    // model and returns both sub-pages to their first page.
                                    aiVoiceGenerateViewModel.resetForAccountChanged()
                                    aiVoiceHistoryViewModel.resetForAccountChanged()
                                    aiDenoiseUploadViewModel.resetForAccountChanged()
                                    createRoleViewModel.resetForAccountChanged()
                                    roleListViewModel.resetForAccountChanged()
                                    aiVoiceActivePage = AiVoiceSubPage.Generate
                                    roleActivePage = RoleSubPage.CreateRole
                                }
                                // Only closes the dialog on login. Logging out never reopens it;
                                // the user must trigger it again through onShowLoginDialog.
                                LaunchedEffect(isLoggedIn) {
                                    if (isLoggedIn) {
                                        showLoginDialog = false
                                    }
                                }
                                // Keying on the token as well as the tab means switching accounts
                                // while Mine is open refreshes user info again.
                                LaunchedEffect(activeTab, session.token) {
                                    if (activeTab == BottomTab.Mine && isLoggedIn) {
                                        authViewModel.refreshUserInfoForMine()
                                    }
                                }
                                LaunchedEffect(
                                    activeTab,
                                    aiVoiceActivePage,
                                    isLoggedIn
                                ) {
                                    // The effect re-runs on any change to its three keys. For
                                    // example, leaving the AiVoice tab, moving to the Generate
                                    // sub-page or logging out each call onHistoryHidden, so
                                    // history is active only while it is actually on screen.
                                    if (
                                        isLoggedIn &&
                                        activeTab == BottomTab.AiVoice &&
                                        aiVoiceActivePage == AiVoiceSubPage.History
                                    ) {
                                        aiVoiceHistoryViewModel.onHistoryVisible()
                                    } else {
                                        aiVoiceHistoryViewModel.onHistoryHidden()
                                    }
                                }

                                // A tab click only sets activeTab. The sub-page selections are
                                // kept, so returning to a tab shows the sub-page last used there.
                                NoizBaseScaffold(
                                    activeTab = activeTab,
                                    onTabClick = { activeTab = it },
                                ) {
                                    // The use-role callbacks load the role into the generate view
                                    // model first and then switch to the Generate sub-page and
                                    // AiVoice tab, so the page opens with the role already
                                    // selected.
                                    HomeTabContent(
                                        activeTab = activeTab,
                                        session = session,
                                        isLoggedIn = isLoggedIn,
                                        aiVoiceGenerateViewModel = aiVoiceGenerateViewModel,
                                        aiVoiceHistoryViewModel = aiVoiceHistoryViewModel,
                                        aiDenoiseUploadViewModel = aiDenoiseUploadViewModel,
                                        createRoleViewModel = createRoleViewModel,
                                        roleListViewModel = roleListViewModel,
                                        aiVoiceActivePage = aiVoiceActivePage,
                                        onAiVoiceActivePageChange = { aiVoiceActivePage = it },
                                        roleActivePage = roleActivePage,
                                        onRoleActivePageChange = { roleActivePage = it },
                                        onUseDiscoverRole = { role ->
                                            aiVoiceGenerateViewModel.useDiscoverRole(role.toAiVoiceRoleUi())
                                            aiVoiceActivePage = AiVoiceSubPage.Generate
                                            activeTab = BottomTab.AiVoice
                                        },
                                        onUseAccountRole = { role ->
                                            aiVoiceGenerateViewModel.useRole(role.toAiVoiceRoleUi())
                                            aiVoiceActivePage = AiVoiceSubPage.Generate
                                            activeTab = BottomTab.AiVoice
                                        },
                                        onCreateRoleFromAiVoice = {
                                            roleActivePage = RoleSubPage.CreateRole
                                            activeTab = BottomTab.Role
                                        },
                                        onPaymentSuccess = authViewModel::refreshUserInfoForMine,
                                        onLogoutClick = authViewModel::logout,
                                        onShowLoginDialog = { showLoginDialog = true },
                                    )
                                }

                                // Drawn after the scaffold so it sits on top. The initial message
                                // is taken only from a LoggedOut state and is null otherwise.
                                if (showLoginDialog) {
                                    LoginPage(
                                        loginUiState = authViewModel.loginUiState,
                                        initialMessage = (authUiState as? AuthUiState.LoggedOut)?.message,
                                        onBack = { showLoginDialog = false },
                                        onSendCaptchaClick = authViewModel::sendCaptcha,
                                        onLoginClick = authViewModel::login,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders exactly one page for the active tab and keeps no state of its own. Every view model,
 * selection and navigation change comes in through parameters from the activity.
 */
@Composable
private fun HomeTabContent(
    activeTab: BottomTab,
    session: UserSession,
    isLoggedIn: Boolean,
    aiVoiceGenerateViewModel: AiVoiceGenerateViewModel,
    aiVoiceHistoryViewModel: AiVoiceHistoryViewModel,
    aiDenoiseUploadViewModel: AiDenoiseUploadViewModel,
    createRoleViewModel: CreateRoleViewModel,
    roleListViewModel: RoleListViewModel,
    aiVoiceActivePage: AiVoiceSubPage,
    onAiVoiceActivePageChange: (AiVoiceSubPage) -> Unit,
    roleActivePage: RoleSubPage,
    onRoleActivePageChange: (RoleSubPage) -> Unit,
    onUseDiscoverRole: (DiscoverSoundUi) -> Unit,
    onUseAccountRole: (RoleListRoleUi) -> Unit,
    onCreateRoleFromAiVoice: () -> Unit,
    onPaymentSuccess: () -> Unit,
    onLogoutClick: () -> Unit,
    onShowLoginDialog: () -> Unit
) {
    // Derived once per composition and shared by the AiVoice, Role and Vip pages, so they all see
    // the same level for the current session.
    val vipLevel = session.vipLevel()

    when (activeTab) {
        // AiVoice receives the role list view model as well as its own two, and asks the activity
        // to jump to role creation instead of changing tabs itself.
        BottomTab.AiVoice -> AiVoicePage(
            isLoggedIn = isLoggedIn,
            vipLevel = vipLevel,
            generateViewModel = aiVoiceGenerateViewModel,
            historyViewModel = aiVoiceHistoryViewModel,
            roleListViewModel = roleListViewModel,
            activePage = aiVoiceActivePage,
            onActivePageChange = onAiVoiceActivePageChange,
            onCreateRoleClick = onCreateRoleFromAiVoice,
            onShowLoginDialog = onShowLoginDialog
        )

        // Discover gets no login or session data; using one of its sounds goes back through the
        // activity callback.
        BottomTab.Discover -> DiscoverPage(
            onUseRole = onUseDiscoverRole
        )

        // The Role tab reports its sub-page through onRoleActivePageChange, which lets the
        // activity reset it on account change or force CreateRole from the AiVoice page.
        BottomTab.Role -> RolePage(
            activePage = roleActivePage,
            onActivePageChange = onRoleActivePageChange,
            isLoggedIn = isLoggedIn,
            vipLevel = vipLevel,
            aiDenoiseUploadViewModel = aiDenoiseUploadViewModel,
            createRoleViewModel = createRoleViewModel,
            roleListViewModel = roleListViewModel,
            onUseRole = onUseAccountRole,
            onShowLoginDialog = onShowLoginDialog
        )

        // The Vip page receives the raw session token. A successful payment triggers the same
        // user-info refresh used by the Mine tab.
        BottomTab.Vip -> VipPage(
            isLoggedIn = isLoggedIn,
            vipLevel = vipLevel,
            sessionToken = session.token,
            onPaymentSuccess = onPaymentSuccess
        )

        // The Mine page's login button reuses the shared dialog flag rather than navigating
        // anywhere.
        BottomTab.Mine -> MinePage(
            session = session,
            onLogoutClick = onLogoutClick,
            onLoginClick = onShowLoginDialog
        )
    }
}

@Composable
private fun AppLoadingScreen() {
    // This screen computes its own scaler, because it is shown before the activity-level scaler is
    // reached by any content.
    val scaler = rememberDesignScaler()
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The text is centred explicitly while the box itself aligns to the top start, so only the
        // label moves to the middle.
        NoizBaseBackground(Modifier.fillMaxSize(), scaler)
        Text(
            text = "加载中...",
            modifier = Modifier.align(Alignment.Center),
            color = Color.White
        )
    }
}

@Composable
private fun ForceUpdateDialog(
    info: AppUpdateInfo,
    downloading: Boolean,
    message: String?,
    onUpdateClick: () -> Unit
) {
    AlertDialog(
        // A forced update cannot be dismissed
        onDismissRequest = { },
        confirmButton = {
            Button(
                onClick = onUpdateClick,
                enabled = !downloading
            ) {
                // The label follows the same downloading flag that disables the button, so the
                // button cannot be pressed again while a download is in progress.
                Text(if (downloading) "下载中..." else "立即更新")
            }
        },
        modifier = Modifier.padding(horizontal = 12.dp),
        title = { Text(info.title) },
        text = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(info.message)
                // Optional rows are skipped when blank, and each adds its own spacer so no gap is
                // left behind. For example, an empty size text adds neither a spacer nor a label.
                if (info.latestVersionName.isNotBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("最新版本：${info.latestVersionName}")
                }
                if (info.apkSizeText.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("安装包大小：${info.apkSizeText}")
                }
                // Each note gets a 6dp gap and a bullet prefix; an empty list adds nothing.
                info.releaseNotes.forEach { note ->
                    Spacer(modifier = Modifier.height(6.dp))
                    Text("· $note")
                }
                // The download message is shown in red only when it is non-blank, below everything
                // else.
                if (!message.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(message, color = Color(0xFFEF6A6A))
                }
            }
        }
    )
}

/**
 * Discover sounds always become example roles, and roleId is carried over as the role id.
 */
private fun DiscoverSoundUi.toAiVoiceRoleUi(): AiVoiceRoleUi {
    // Every field except isExample is copied by the same name from the discover sound.
    return AiVoiceRoleUi(
        roleId = roleId,
        name = name,
        describe = describe,
        headPath = headPath,
        voicePath = voicePath,
        isExample = true
    )
}
