/*
 * RolePage shows a tab row and one of three sub-pages: AI denoise, create role and role list. The
 * caller owns the active page, so every switch goes through onActivePageChange and only shows up
 * once the caller passes the new value back in. Before a document picker opens, the page checks
 * login state and VIP level. Effects stop audio playback on pages that are no longer visible or
 * when the page leaves composition. After a role is created, a success counter sends the user to
 * the role list and refreshes it.
 */
package cn.dormedex.noiz.ui.page.role

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.window.Popup
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.dormedex.noiz.data.role.AiDenoiseExamplesViewModel
import cn.dormedex.noiz.data.role.AiDenoiseUploadViewModel
import cn.dormedex.noiz.data.role.CreateRoleViewModel
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.model.role.RoleListRoleUi
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.ui.base.rememberDesignScaler

@Composable
fun RolePage(
    activePage: RoleSubPage,
    onActivePageChange: (RoleSubPage) -> Unit,
    isLoggedIn: Boolean,
    vipLevel: VipLevel,
    aiDenoiseUploadViewModel: AiDenoiseUploadViewModel,
    createRoleViewModel: CreateRoleViewModel,
    roleListViewModel: RoleListViewModel,
    onUseRole: (RoleListRoleUi) -> Unit,
    onShowLoginDialog: () -> Unit,
    modifier: Modifier = Modifier
    ) {
    // The context is captured here so the picker callbacks can reach its contentResolver when a
    // result comes back.
    val context = LocalContext.current
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val scaler = rememberDesignScaler()
    // Unlike the other view models, which come in as parameters, this one comes from viewModel(),
    // so it is scoped to the nearest ViewModelStoreOwner.
    val aiDenoiseExamplesViewModel: AiDenoiseExamplesViewModel = viewModel()

    // The createSuccessVersion field of this state is used as the key of the navigation effect
    // below.
    val createRoleUiState = createRoleViewModel.uiState

    // Any MIME type can be chosen here, but this picker is only launched for Svip or Enterprise
    // users from the AI denoise tab.
    val aiDenoiseAudioPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                // The permission may not be persistable; the file is selected either way.
                runCatching {
                    // A persisted read grant keeps the URI readable after the picker returns, even
                    // across restarts. runCatching swallows the exception that some providers
                    // throw when they do not offer persistable grants.
                    context.contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                // This call is reached even when taking the permission failed, so the selection is
                // never lost.
                aiDenoiseUploadViewModel.selectFile(uri)
            }
        }
    )

    // This picker has the same callback pattern, but it is launched only for logged-in users whose
    // level is not NonVip, from the create role tab.
    val createRoleAudioPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                // Failures are ignored for the same reason as above, so
                // createRoleViewModel.selectFile still receives the URI.
                runCatching {
                    context.contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                createRoleViewModel.selectFile(uri)
            }
        }
    )

    // This effect reruns on every page change and stops only the players of the pages that are now
    // hidden. For example, switching to RoleList stops the denoise example and result audio, but
    // leaves role list playback running.
    LaunchedEffect(activePage) {
        if (activePage != RoleSubPage.AiDenoise) {
            aiDenoiseExamplesViewModel.stopAudio()
            aiDenoiseUploadViewModel.stopResultAudio()
        }
        if (activePage != RoleSubPage.RoleList) {
            roleListViewModel.stopAudio()
        }
    }

    // Keying on the version number makes each new success fire once. The initial value of 0 does
    // nothing; a value of 1 switches to the role list, refreshes it, then consumes the success.
    LaunchedEffect(createRoleUiState.createSuccessVersion) {
        if (createRoleUiState.createSuccessVersion > 0) {
            onActivePageChange(RoleSubPage.RoleList)
            // Role loading is only triggered for logged-in users, matching the login gate on the
            // role list tab.
            if (isLoggedIn) {
                roleListViewModel.refreshRoles()
            }
            createRoleViewModel.consumeCreateSuccess()
        }
    }

    // With the Unit key, this effect is set up once. Its onDispose stops all three players when
    // RolePage leaves composition, a case the page-change effect never sees.
    DisposableEffect(Unit) {
        onDispose {
            aiDenoiseExamplesViewModel.stopAudio()
            aiDenoiseUploadViewModel.stopResultAudio()
            roleListViewModel.stopAudio()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // The tabs live in a Popup anchored at the top center. The design-pixel padding is
        // converted to dp and then to pixels, because IntOffset needs pixels.
        Popup(
            alignment = Alignment.TopCenter,
            offset = IntOffset(
                x = 0,
                y = with(density) { scaler.pxToDp(RolePageTokens.topPaddingPx).roundToPx() }
            )
        ) {
            // Focus is cleared and the keyboard hidden before each switch, so the role name field
            // does not keep the keyboard open on another tab. An anonymous tap on the role list
            // tab opens the login dialog instead, and the page stays the same.
            RoleTopTabs(
                activePage = activePage,
                onTabSelected = {
                    focusManager.clearFocus(force = true)
                    keyboardController?.hide()
                    if (!isLoggedIn && it == RoleSubPage.RoleList) {
                        onShowLoginDialog()
                    } else {
                        onActivePageChange(it)
                    }
                }
            )
        }
        // The top padding of 260 design pixels leaves room below the tabs, and the bottom padding
        // of 187 keeps content off the lower edge.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = scaler.pxToDp(260f))
                .width(scaler.pxToDp(RolePageTokens.contentWidthPx))
                .fillMaxHeight()
                .padding(bottom = scaler.pxToDp(187f))
        ) {
            when (activePage) {
                RoleSubPage.AiDenoise -> {
                    AiDenoiseSubPage(
                        examplesViewModel = aiDenoiseExamplesViewModel,
                        uploadViewModel = aiDenoiseUploadViewModel,
                        onSelectAudio = {
                            when {
                                // Checks run in order: login first, then Svip or Enterprise opens
                                // the picker, and every other level gets the upgrade message
                                // through showUploadError.
                                !isLoggedIn -> onShowLoginDialog()
                                vipLevel == VipLevel.Svip || vipLevel == VipLevel.Enterprise -> {
                                    aiDenoiseAudioPicker.launch(arrayOf("*/*"))
                                }
                                else -> {
                                    aiDenoiseUploadViewModel.showUploadError("请升级为专业会员后使用该功能")
                                }
                            }
                        },
                        onUseResult = { fileName, voicePath ->
                            createRoleViewModel.useDenoiseResult(
                                fileName = if (fileName.isBlank()) {
                                    // A blank name from the result falls back to the upload's
                                    // original file name, so an empty string never reaches the
                                    // create form.
                                    aiDenoiseUploadViewModel.uiState.originalFileName
                                } else {
                                    fileName
                                },
                                voicePath = voicePath
                            )
                            onActivePageChange(RoleSubPage.CreateRole)
                        }
                    )
                }
                RoleSubPage.CreateRole -> {
                    CreateRoleSubPage(
                        uiState = createRoleUiState,
                        onRoleNameChange = createRoleViewModel::onRoleNameChange,
                        onPickFileClick = {
                            when {
                                // Logged-out users get the login dialog. A NonVip user never sees
                                // a picker, because uploadSelectedAudio is called directly with
                                // the level, while other levels open the document picker.
                                !isLoggedIn -> onShowLoginDialog()
                                vipLevel == VipLevel.NonVip -> {
                                    createRoleViewModel.uploadSelectedAudio(vipLevel)
                                }
                                else -> {
                                    createRoleAudioPicker.launch(arrayOf("*/*"))
                                }
                            }
                        },
                        onCancelFileClick = createRoleViewModel::cancelAudio,
                        onUploadAudioClick = { createRoleViewModel.uploadSelectedAudio(vipLevel) },
                        onCreateRoleClick = {
                            if (isLoggedIn) {
                                // For logged-out users the tap does nothing, since no login dialog
                                // is shown here.
                                createRoleViewModel.createRole(vipLevel)
                            }
                        }
                    )
                }
                // The role list sub-page gets the shared view model, whose audio the effects above
                // stop.
                RoleSubPage.RoleList -> {
                    RoleListSubPage(
                        viewModel = roleListViewModel,
                        onUseRole = onUseRole
                    )
                }
            }

        }
    }
}

/**
 * Lays out three equal-width segments in a fixed-size row. The spacing comes from design tokens
 * scaled to dp, and each tap passes that segment's sub-page to onTabSelected.
 */
@Composable
private fun RoleTopTabs(
    activePage: RoleSubPage,
    onTabSelected: (RoleSubPage) -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Row(
        modifier = modifier
            .width(scaler.pxToDp(RolePageTokens.containerWidthPx))
            .height(scaler.pxToDp(RolePageTokens.containerHeightPx)),
        horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(RolePageTokens.segmentGapPx)),
        verticalAlignment = Alignment.Top
    ) {
        RoleTabSegment(
            label = "AI降噪",
            selected = activePage == RoleSubPage.AiDenoise,
            onClick = { onTabSelected(RoleSubPage.AiDenoise) },
            modifier = Modifier.width(scaler.pxToDp(RolePageTokens.segmentWidthPx))
        )
        RoleTabSegment(
            label = "创建角色",
            selected = activePage == RoleSubPage.CreateRole,
            onClick = { onTabSelected(RoleSubPage.CreateRole) },
            modifier = Modifier.width(scaler.pxToDp(RolePageTokens.segmentWidthPx))
        )
        RoleTabSegment(
            label = "角色列表",
            selected = activePage == RoleSubPage.RoleList,
            onClick = { onTabSelected(RoleSubPage.RoleList) },
            modifier = Modifier.width(scaler.pxToDp(RolePageTokens.segmentWidthPx))
        )
    }
}

/**
 * Draws one tab. Only the selected tab gets the active background, active text color and medium
 * weight; the others stay transparent with normal weight. The label is limited to one line inside
 * the scaled height.
 */
@Composable
private fun RoleTabSegment(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // The same shape is passed to background so the active fill has rounded corners.
    val shape = RoundedCornerShape(scaler.pxToDp(RolePageTokens.segmentCornerRadiusPx))
    Box(
        modifier = modifier
            .height(scaler.pxToDp(RolePageTokens.segmentHeightPx))
            .background(
                color = if (selected) RolePageTokens.segmentActiveColor else Color.Transparent,
                shape = shape
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = if (selected) RolePageTokens.activeTextColor else RolePageTokens.inactiveTextColor,
            fontSize = scaler.pxToSp(RolePageTokens.tabTextSizePx),
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
