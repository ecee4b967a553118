package cn.dormedex.noiz

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateViewModel
import cn.dormedex.noiz.data.aivoice.AiVoiceHistoryViewModel
import cn.dormedex.noiz.data.auth.AuthUiState
import cn.dormedex.noiz.data.auth.AuthViewModel
import cn.dormedex.noiz.data.role.AiDenoiseUploadViewModel
import cn.dormedex.noiz.data.role.CreateRoleViewModel
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.data.update.AppUpdateViewModel
import cn.dormedex.noiz.model.auth.UserSession
import cn.dormedex.noiz.ui.base.BottomTab
import cn.dormedex.noiz.ui.base.NoizBaseBackground
import cn.dormedex.noiz.ui.base.NoizBaseScaffold
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.page.aivoice.AiVoiceSubPage
import cn.dormedex.noiz.ui.page.login.LoginPage
import cn.dormedex.noiz.ui.page.role.RoleSubPage

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val appUpdateViewModel = viewModel<AppUpdateViewModel>()
            val appUpdateUiState = appUpdateViewModel.uiState
            val authViewModel = viewModel<AuthViewModel>()
            val authUiState = authViewModel.authUiState
            // Held with remember, not rememberSaveable, so the selected tab resets when the
            // activity is recreated.
            var activeTab by remember { mutableStateOf(BottomTab.AiVoice) }
            var showLoginDialog by remember { mutableStateOf(false) }
            val scaler = rememberDesignScaler()
            val density = LocalDensity.current

            // Starts once when this content first composes, not on every recomposition.
            LaunchedEffect(Unit) {
                appUpdateViewModel.checkForUpdate()
            }

            // Keyed on installRequestId rather than the Uri, so a repeated request re-runs even
            // when it points at the same file. With no pending Uri it does nothing.
            LaunchedEffect(appUpdateUiState.installRequestId) {
                val installUri = appUpdateUiState.installUri ?: return@LaunchedEffect
                // From Android O an app needs the per-app "install unknown apps" grant before it
                // can open the package installer, so without it the user is sent to that settings
                // page instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                    appUpdateViewModel.showInstallPermissionMessage()
                    startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:$packageName")
                        )
                    )
                } else {
                    val installIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(installUri, "application/vnd.android.package-archive")
                        // Lets the installer read the APK through the content Uri. Without this
                        // flag it cannot open the file.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(installIntent)
                }
                // Runs on both branches, so after the user grants the permission in settings
                // nothing installs until a new installRequestId arrives.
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
                        // Order matters: the update check and a forced update both block the app
                        // before the session is even looked at.
                        when {
                            appUpdateUiState.checking -> {
                                AppLoadingScreen()
                            }

                            // A required update with no updateInfo falls through to the normal
                            // screens.
                            appUpdateUiState.updateRequired && appUpdateUiState.updateInfo != null -> {
                                Box(modifier = Modifier.fillMaxSize()) {
                                    NoizBaseBackground(
                                        modifier = Modifier.fillMaxSize(),
                                        scaler = scaler,
                                    )
                                    ForceUpdateDialog(
                                        update = appUpdateUiState.updateInfo,
                                        downloading = appUpdateUiState.downloading,
                                        message = appUpdateUiState.downloadMessage,
                                        onDownload = appUpdateViewModel::downloadUpdate,
                                    )
                                }
                            }

                            authUiState == AuthUiState.CheckingSession -> {
                                AppLoadingScreen()
                            }

                            else -> {
                                val isLoggedIn = authUiState is AuthUiState.LoggedIn
                                // CheckingSession is handled above, but the branch keeps this when
                                // exhaustive. A logged-out user gets an empty UserSession so the
                                // tabs can still render.
                                val session = when (val state = authUiState) {
                                    is AuthUiState.LoggedIn -> state.session
                                    is AuthUiState.LoggedOut -> UserSession()
                                    AuthUiState.CheckingSession -> UserSession()
                                }
                                // These ViewModels are created only once both the update and
                                // session checks have passed. They are scoped to the activity, so
                                // they outlive recomposition.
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
                                    // This also runs on first composition, so both tab areas
                                    // always start on Generate and CreateRole.
                                    aiVoiceGenerateViewModel.resetForAccountChanged()
                                    aiVoiceHistoryViewModel.resetForAccountChanged()
                                    aiDenoiseUploadViewModel.resetForAccountChanged()
                                    createRoleViewModel.resetForAccountChanged()
                                    roleListViewModel.resetForAccountChanged()
                                    aiVoiceActivePage = AiVoiceSubPage.Generate
                                    roleActivePage = RoleSubPage.CreateRole
                                }
                                // Only closes the login dialog on success. Logging out never
                                // reopens it.
                                LaunchedEffect(isLoggedIn) {
                                    if (isLoggedIn) {
                                        showLoginDialog = false
                                    }
                                }
                                // Refreshes user info each time Mine is entered and again when the
                                // account changes while on Mine.
                                LaunchedEffect(activeTab, session.token) {
                                    if (activeTab == BottomTab.Mine && isLoggedIn) {
                                        authViewModel.refreshUserInfoForMine()
                                    }
                                }
                                // History counts as visible only while it is actually on screen
                                // for a logged-in user. Any other tab, sub-page or a logout hides
                                // it.
                                LaunchedEffect(
                                    activeTab,
                                    aiVoiceActivePage,
                                    isLoggedIn
                                ) {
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

                                NoizBaseScaffold(
                                    activeTab = activeTab,
                                    onTabSelected = { activeTab = it },
                                ) {
                                    // Choosing a role from either list jumps to AiVoice on the
                                    // Generate page so it can be used right away.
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
                                        onAiVoicePageChange = { aiVoiceActivePage = it },
                                        roleActivePage = roleActivePage,
                                        onRolePageChange = { roleActivePage = it },
                                        onUseDiscoverRole = { role ->
                                            aiVoiceGenerateViewModel.useDiscoverRole(role.toAiVoiceRoleUi())
                                            aiVoiceActivePage = AiVoiceSubPage.Generate
                                            activeTab = BottomTab.AiVoice
                                        },
                                        onUseRole = { role ->
                                            aiVoiceGenerateViewModel.useRole(role.toAiVoiceRoleUi())
                                            aiVoiceActivePage = AiVoiceSubPage.Generate
                                            activeTab = BottomTab.AiVoice
                                        },
                                        onCreateRoleRequested = {
                                            roleActivePage = RoleSubPage.CreateRole
                                            activeTab = BottomTab.Role
                                        },
                                        onRefreshMine = authViewModel::refreshUserInfoForMine,
                                        onLogout = authViewModel::logout,
                                        onShowLogin = { showLoginDialog = true },
                                    )
                                }

                                // Drawn after the scaffold so it sits on top. The message is only
                                // shown when the state is LoggedOut.
                                if (showLoginDialog) {
                                    LoginPage(
                                        uiState = authViewModel.loginUiState,
                                        message = (authUiState as? AuthUiState.LoggedOut)?.message,
                                        onDismiss = { showLoginDialog = false },
                                        onSendCaptcha = authViewModel::sendCaptcha,
                                        onLogin = authViewModel::login,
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
