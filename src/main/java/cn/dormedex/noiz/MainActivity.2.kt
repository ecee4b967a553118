package cn.dormedex.noiz

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateViewModel
import cn.dormedex.noiz.data.aivoice.AiVoiceHistoryViewModel
import cn.dormedex.noiz.data.role.AiDenoiseUploadViewModel
import cn.dormedex.noiz.data.role.CreateRoleViewModel
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.data.update.AppUpdateInfo
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import cn.dormedex.noiz.model.auth.UserSession
import cn.dormedex.noiz.model.discover.DiscoverSoundUi
import cn.dormedex.noiz.model.role.RoleListRoleUi
import cn.dormedex.noiz.ui.base.BottomTab
import cn.dormedex.noiz.ui.base.NoizBaseBackground
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.page.aivoice.AiVoicePage
import cn.dormedex.noiz.ui.page.aivoice.AiVoiceSubPage
import cn.dormedex.noiz.ui.page.discover.DiscoverPage
import cn.dormedex.noiz.ui.page.mine.MinePage
import cn.dormedex.noiz.ui.page.role.RolePage
import cn.dormedex.noiz.ui.page.role.RoleSubPage
import cn.dormedex.noiz.ui.page.vip.VipPage

/**
 * Shows the page for the active tab. Sub-page state for the AI voice and role tabs is held by the
 * caller and passed in, together with its change callbacks.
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
    // Read once per composition and shared by the AI voice, role and VIP pages, so all three show
    // the same level.
    val vipLevel = session.vipLevel()

    when (activeTab) {
        BottomTab.AiVoice -> AiVoicePage(
            isLoggedIn = isLoggedIn,
            vipLevel = vipLevel,
            generateViewModel = aiVoiceGenerateViewModel,
            historyViewModel = aiVoiceHistoryViewModel,
            roleListViewModel = roleListViewModel,
            activePage = aiVoiceActivePage,
            onActivePageChange = onAiVoiceActivePageChange,
            onCreateRoleFromAiVoice = onCreateRoleFromAiVoice,
            onShowLoginDialog = onShowLoginDialog
        )

        BottomTab.Discover -> DiscoverPage(
            onUseRole = onUseDiscoverRole
        )

        // The same RoleListViewModel instance is passed to the AI voice page, so both tabs see one
        // role list.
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

        BottomTab.Vip -> VipPage(
            isLoggedIn = isLoggedIn,
            currentLevel = vipLevel,
            token = session.token,
            onPaySuccess = onPaymentSuccess
        )

        BottomTab.Mine -> MinePage(
            session = session,
            onLogoutClick = onLogoutClick,
            onShowLoginDialog = onShowLoginDialog
        )
    }
}

@Composable
private fun AppLoadingScreen() {
    val scaler = rememberDesignScaler()
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so the loading text sits on top of the background.
        NoizBaseBackground(Modifier.fillMaxSize(), scaler)
        Text(
            text = "加载中...",
            modifier = Modifier.align(Alignment.Center),
            color = Color.White
        )
    }
}

/**
 * Update prompt with no dismiss path. The only way out is onUpdateClick.
 */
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
                // While downloading, the button is disabled and its label says so, so it cannot be
                // tapped again until the flag clears.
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
                // Blank fields skip both the row and its spacer, so no empty gap is left.
                if (info.latestVersionName.isNotBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("最新版本：${info.latestVersionName}")
                }
                if (info.apkSizeText.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("安装包大小：${info.apkSizeText}")
                }
                // An empty notes list adds nothing; each note gets a 6dp gap and a bullet.
                info.releaseNotes.forEach { note ->
                    Spacer(modifier = Modifier.height(6.dp))
                    Text("· $note")
                }
                // Null or blank messages show nothing; anything else is shown in red below the
                // notes.
                if (!message.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(message, color = Color(0xFFEF6A6A))
                }
            }
        }
    )
}

/**
 * Discover sounds always become system roles, and roleId is carried over as the role id.
 */
private fun DiscoverSoundUi.toAiVoiceRoleUi(): AiVoiceRoleUi {
    return AiVoiceRoleUi(
        id = roleId,
        name = name,
        describe = describe,
        headPath = headPath,
        voicePath = voicePath,
        isSystemRole = true
    )
}
