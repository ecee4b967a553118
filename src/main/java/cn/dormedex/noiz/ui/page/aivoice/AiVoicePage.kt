/*
 * Renders the AI voice screen: a two-segment tab row that switches between the generate sub-page
 * and the history list, or a full-screen detail page that replaces both once a history record is
 * picked. AiVoicePage keeps the picked record in local Compose state, reads the history view
 * model's uiState and passes its fields and methods into the history list. A successful generation
 * refreshes history, may start polling for the new voice, then moves to the history tab.
 * AiVoiceTopTabs lays out the two segments and AiVoiceTabSegment draws each one, with every size
 * converted through the design scaler from AiVoicePageTokens.
 */
package cn.dormedex.noiz.ui.page.aivoice

import android.app.DownloadManager
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateViewModel
import cn.dormedex.noiz.data.aivoice.AiVoiceHistoryViewModel
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.ui.base.rememberDesignScaler

/**
 * Tab selection is hoisted: the page only reports choices through onActivePageChange and renders
 * whatever activePage the caller passes back.
 */
@Composable
fun AiVoicePage(
    isLoggedIn: Boolean,
    vipLevel: VipLevel,
    generateViewModel: AiVoiceGenerateViewModel,
    historyViewModel: AiVoiceHistoryViewModel,
    roleListViewModel: RoleListViewModel,
    activePage: AiVoiceSubPage,
    onActivePageChange: (AiVoiceSubPage) -> Unit,
    onCreateRoleClick: () -> Unit,
    onShowLoginDialog: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val context = LocalContext.current
    // Created before the early return below, so the history list keeps its scroll position while
    // the detail page covers it and after Back.
    val listState = rememberLazyListState()
    // Holds the record opened from the history list; it lives only in this composition, so it
    // resets if AiVoicePage leaves the composition.
    var detailUi by remember { mutableStateOf<AiVoiceHistoryRecordUi?>(null) }
    val historyState = historyViewModel.uiState

    // When a record is set, only the detail page is drawn; the tabs and sub-pages are skipped
    // until onBack clears detailUi to null.
    detailUi?.let {
        AiVoiceHistoryDetailPage(
            item = it,
            onBack = { detailUi = null },
            modifier = modifier.fillMaxSize()
        )
        return
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(top = scaler.pxToDp(AiVoicePageTokens.topPaddingPx)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AiVoiceTopTabs(
            activePage = activePage,
            onTabSelected = {
                if (!isLoggedIn && it == AiVoiceSubPage.History) {
                    onShowLoginDialog()
                } else {
                    onActivePageChange(it)
                }
            }
        )

        // 生成页间距 54，历史页间距 50。
        if (activePage == AiVoiceSubPage.Generate) {
            Spacer(modifier = Modifier.height(scaler.pxToDp(AiVoicePageTokens.tabsToGenerateGapPx)))
        } else {
            Spacer(modifier = Modifier.height(scaler.pxToDp(AiVoicePageTokens.tabsToHistoryGapPx)))
        }

        when (activePage) {
            AiVoiceSubPage.Generate -> {
                // The success callback runs in a fixed order: refresh history, start polling when
                // an id is available, then switch tabs.
                GenerateVoiceSubPage(
                    isLoggedIn = isLoggedIn,
                    vipLevel = vipLevel,
                    viewModel = generateViewModel,
                    roleListViewModel = roleListViewModel,
                    onCreateRoleClick = onCreateRoleClick,
                    onShowLoginDialog = onShowLoginDialog,
                    onGenerateSuccess = { voiceId ->
                        // 生成成功后切到历史并刷新；若可取到 voiceId 则立即启动进行中结果轮询。
                        historyViewModel.refreshHistory()
                        voiceId?.takeIf { it.isNotBlank() }?.let {
                            // Polling starts only for a non-null, non-blank voiceId; otherwise the
                            // refresh alone has to bring the new record into the list.
                            historyViewModel.startPollingVoiceResult(it)
                        }
                        onActivePageChange(AiVoiceSubPage.History)
                    }
                )
            }

            AiVoiceSubPage.History -> {
                // Every list value comes from the current historyState snapshot, and every action
                // goes straight to a historyViewModel method, so this list holds no state of its
                // own apart from listState.
                AiVoiceHistorySubPage(
                    historyItems = historyState.items,
                    isLoading = historyState.isLoading,
                    errorMessage = historyState.errorMessage,
                    topMessage = historyState.topMessage,
                    onTopMessageClick = if (historyState.topMessageOpensDownloads) {
                        {
                            // runCatching swallows any exception from startActivity, for example
                            // when no app handles the system downloads view, so the tap then does
                            // nothing instead of crashing.
                            runCatching {
                                context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                            }
                        }
                    } else {
                        // When the top message is not marked as opening downloads, null is passed
                        // instead of a click handler.
                        null
                    },
                    onTopMessageDismiss = historyViewModel::dismissTopMessage,
                    loadingAudioId = historyState.loadingAudioId,
                    playingAudioId = historyState.playingAudioId,
                    downloadingVoiceId = historyState.downloadingVoiceId,
                    downloadPercent = historyState.downloadPercent,
                    downloadedInfoByVoiceId = historyState.downloadedInfoByVoiceId,
                    deletingVoiceId = historyState.deletingVoiceId,
                    pendingDeleteItem = historyState.pendingDeleteItem,
                    listState = listState,
                    onRetryClick = historyViewModel::refreshHistory,
                    onPlayToggle = historyViewModel::toggleAudio,
                    onDownloadClick = historyViewModel::downloadAudio,
                    onDownloadedClick = historyViewModel::handleDownloadedButtonClick,
                    onDeleteClick = historyViewModel::requestDelete,
                    onDeleteDismiss = historyViewModel::dismissDelete,
                    onDeleteConfirm = historyViewModel::confirmDelete,
                    onItemClick = { item -> detailUi = item },
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = scaler.pxToDp(187f))
                )
            }
        }
    }
}

/**
 * The row has a fixed design width and height, and each segment reports its own fixed page to
 * onTabSelected; the segment matching activePage is drawn as selected.
 */
@Composable
private fun AiVoiceTopTabs(
    activePage: AiVoiceSubPage,
    onTabSelected: (AiVoiceSubPage) -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Row(
        modifier = modifier
            .width(scaler.pxToDp(AiVoicePageTokens.tabContainerWidthPx))
            .height(scaler.pxToDp(AiVoicePageTokens.tabContainerHeightPx)),
        horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(AiVoicePageTokens.tabGapPx)),
        verticalAlignment = Alignment.Top
    ) {
        AiVoiceTabSegment(
            label = "生成",
            selected = activePage == AiVoiceSubPage.Generate,
            onClick = { onTabSelected(AiVoiceSubPage.Generate) }
        )
        AiVoiceTabSegment(
            label = "历史",
            selected = activePage == AiVoiceSubPage.History,
            onClick = { onTabSelected(AiVoiceSubPage.History) }
        )
    }
}

/**
 * Only the background color depends on selected; the label's color, size and weight are the same
 * in both states. The whole rounded box is the click target, not just the text.
 */
@Composable
private fun AiVoiceTabSegment(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // The same rounded shape is used for the background, so the active and inactive fills share
    // the corner radius.
    val shape = RoundedCornerShape(scaler.pxToDp(AiVoicePageTokens.segmentRadiusPx))
    Box(
        modifier = modifier
            .width(scaler.pxToDp(AiVoicePageTokens.segmentWidthPx))
            .height(scaler.pxToDp(AiVoicePageTokens.segmentHeightPx))
            .background(
                color = if (selected) AiVoicePageTokens.segmentActiveColor else AiVoicePageTokens.segmentInactiveColor,
                shape = shape
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 1 keeps the label on one line inside the fixed-size segment.
        Text(
            text = label,
            color = AiVoicePageTokens.tabTextColor,
            fontSize = scaler.pxToSp(AiVoicePageTokens.tabTextSizePx),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
