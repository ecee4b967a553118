/*
 * Renders the AI voice history list in Compose: a lazy column of record cards, one placeholder row
 * for the loading, error or empty case, an overlay scrollbar, a floating top message that
 * dismisses itself on a timer, and a delete confirmation dialog. The page holds no state of its
 * own. The caller passes in the records, the ids being loaded, played, downloaded or deleted, and
 * a shared LazyListState, and gets every user action back through callbacks. Each card works out
 * which actions are enabled from its record status and these flags. Small mapping functions at the
 * end turn a status into the label and colors the status badge draws.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.dormedex.noiz.data.aivoice.AiVoiceDownloadedFileInfo
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordStatus
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.role.AiDenoisePauseIcon
import cn.dormedex.noiz.ui.component.role.AiDenoisePlayIcon
import kotlinx.coroutines.delay

/**
 * Stateless entry point: the caller owns every flag and the list state, so scroll position
 * survives as long as the caller keeps the same LazyListState, and every tap is reported back with
 * the record it came from.
 */
@Composable
fun AiVoiceHistorySubPage(
    historyItems: List<AiVoiceHistoryRecordUi>,
    isLoading: Boolean,
    errorMessage: String?,
    topMessage: String?,
    onTopMessageClick: (() -> Unit)?,
    onTopMessageDismiss: () -> Unit,
    loadingAudioId: String?,
    playingAudioId: String?,
    downloadingVoiceId: String?,
    downloadPercent: Int,
    downloadedInfoByVoiceId: Map<String, AiVoiceDownloadedFileInfo>,
    deletingVoiceId: String?,
    pendingDeleteItem: AiVoiceHistoryRecordUi?,
    listState: LazyListState,
    onRetryClick: () -> Unit,
    onPlayToggle: (AiVoiceHistoryRecordUi) -> Unit,
    onDownloadClick: (AiVoiceHistoryRecordUi) -> Unit,
    onDownloadedClick: (AiVoiceHistoryRecordUi) -> Unit,
    onDeleteClick: (AiVoiceHistoryRecordUi) -> Unit,
    onDeleteDismiss: () -> Unit,
    onDeleteConfirm: () -> Unit,
    onItemClick: (AiVoiceHistoryRecordUi) -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // Keyed on the message text, so a new message cancels the pending timer and starts a fresh
    // one. Setting an equal string again does not restart the timer. A null message starts
    // nothing, and the caller is expected to clear the message in onTopMessageDismiss.
    LaunchedEffect(topMessage) {
        if (topMessage != null) {
            delay(AiVoiceHistoryTokens.topMessageDurationMs)
            onTopMessageDismiss()
        }
    }

    Box(
        modifier = modifier
            .width(scaler.pxToDp(690f))
            .fillMaxSize()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            // At most one placeholder row is added, and only while the list is empty; loading wins
            // over error. Once records exist, an ongoing reload or an error shows no placeholder,
            // and the existing cards stay on screen.
            when {
                isLoading && historyItems.isEmpty() -> {
                    item(key = "ai_voice_history_loading") {
                        AiVoiceHistoryLoadingState()
                    }
                }

                errorMessage != null && historyItems.isEmpty() -> {
                    item(key = "ai_voice_history_error") {
                        AiVoiceHistoryErrorState(
                            message = errorMessage,
                            onRetryClick = onRetryClick
                        )
                    }
                }

                historyItems.isEmpty() -> {
                    item(key = "ai_voice_history_empty") {
                        AiVoiceHistoryEmptyState()
                    }
                }
            }

            // LazyColumn keys must be unique, so two records sharing an id make the list throw at
            // runtime. When the list is empty this adds no rows, leaving only the placeholder from
            // above.
            items(
                count = historyItems.size,
                key = { index -> historyItems[index].id }
            ) { index ->
                val item = historyItems[index]
                // Audio loading and playing are matched by record id, but download, downloaded and
                // deleting are matched by voiceId. Records that share a voiceId therefore show the
                // same download and delete state. The single downloadPercent is passed to every
                // card, and only the downloading card displays it.
                AiVoiceHistoryItem(
                    item = item,
                    isLoadingAudio = loadingAudioId == item.id,
                    isPlaying = playingAudioId == item.id,
                    isDownloading = downloadingVoiceId == item.voiceId,
                    downloadPercent = downloadPercent,
                    isDownloaded = downloadedInfoByVoiceId.containsKey(item.voiceId),
                    isDeleting = deletingVoiceId == item.voiceId,
                    onItemClick = { onItemClick(item) },
                    onPlayToggle = { onPlayToggle(item) },
                    onDownloadClick = { onDownloadClick(item) },
                    onDownloadedClick = { onDownloadedClick(item) },
                    onDeleteClick = { onDeleteClick(item) }
                )
                // Spacing between entries, none after the last one
                if (index != historyItems.lastIndex) {
                    // The gap sits inside the same lazy item as the card, so its height counts
                    // toward the item size that the scrollbar averages.
                    Box(Modifier.height(scaler.pxToDp(AiVoiceHistoryTokens.itemGapPx)))
                }
            }
        }

        // Drawn after the list in the same Box, so it overlays the right edge. Its width is the
        // touch width, and the thinner track and thumb are drawn inside it against the right side.
        AiVoiceHistoryScrollbar(
            state = listState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .width(scaler.pxToDp(AiVoiceHistoryTokens.scrollbarTouchWidthPx))
        )

        // Declared last in the Box, so it draws above both the list and the scrollbar, pinned
        // below the top by the token offset.
        if (topMessage != null) {
            AiVoiceHistoryTopMessage(
                message = topMessage,
                onClick = onTopMessageClick,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = scaler.pxToDp(AiVoiceHistoryTokens.topFloatingMessageTopPx))
            )
        }
    }

    // The dialog lives outside the Box and opens whenever a record is pending. Its busy state is
    // matched by voiceId, the same way the card's delete button is.
    if (pendingDeleteItem != null) {
        AiVoiceHistoryDeleteDialog(
            isDeleting = deletingVoiceId == pendingDeleteItem.voiceId,
            onDismiss = onDeleteDismiss,
            onConfirm = onDeleteConfirm
        )
    }
}

/**
 * Fixed-size rounded banner holding one ellipsized line. It becomes clickable, with a click
 * ripple, only when a click handler is given; otherwise it accepts no taps.
 */
@Composable
private fun AiVoiceHistoryTopMessage(
    message: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(690f))
            .height(scaler.pxToDp(AiVoiceHistoryTokens.topMessageHeightPx))
            .background(
                color = AiVoiceHistoryTokens.cardColor,
                shape = RoundedCornerShape(scaler.pxToDp(10f))
            )
            .then(
                if (onClick != null) {
                    Modifier.clickable { onClick() }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = message,
            color = AiVoiceHistoryTokens.secondaryTextColor,
            fontSize = scaler.pxToSp(AiVoiceHistoryTokens.topMessageTextSizePx),
            lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.topMessageLineHeightPx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Fixed-height placeholder with centered one-line text, shown as the only row when there are no
 * records.
 */
@Composable
fun AiVoiceHistoryEmptyState(modifier: Modifier = Modifier) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(690f))
            .height(scaler.pxToDp(AiVoiceHistoryTokens.emptyHeightPx)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "暂无历史记录",
            color = AiVoiceHistoryTokens.secondaryTextColor,
            fontSize = scaler.pxToSp(AiVoiceHistoryTokens.emptyTextSizePx),
            lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.emptyLineHeightPx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Centered spinner in a fixed 690 x 360 design-pixel box, so the list has a stable height while
 * the first load runs.
 */
@Composable
fun AiVoiceHistoryLoadingState(modifier: Modifier = Modifier) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(690f))
            .height(scaler.pxToDp(360f)),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = AiVoiceHistoryTokens.primaryTextColor,
            strokeWidth = scaler.pxToDp(4f)
        )
    }
}

/**
 * The message gets a fixed retry suffix, and the whole text is the retry tap target. At one line
 * with no overflow setting, a long message is cut off rather than wrapped.
 */
@Composable
private fun AiVoiceHistoryErrorState(
    message: String,
    onRetryClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(690f))
            .height(scaler.pxToDp(360f)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "$message，点击重试",
            modifier = Modifier.clickable(onClick = onRetryClick),
            color = AiVoiceHistoryTokens.secondaryTextColor,
            fontSize = scaler.pxToSp(26f),
            lineHeight = scaler.pxToSp(34f),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Scrollbar sized from an estimate: only visible items are measured, so total content height is
 * guessed as their average size times the item count. It reads layoutInfo during composition, so
 * it recomposes on every scroll frame.
 */
@Composable
private fun AiVoiceHistoryScrollbar(
    state: LazyListState,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val layoutInfo = state.layoutInfo
    val visibleItemsInfo = layoutInfo.visibleItemsInfo
    val totalItemsCount = layoutInfo.totalItemsCount
    val viewport = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
    // Nothing is drawn when every item fits on screen, when nothing has been laid out yet, or when
    // the viewport has no height. This also keeps the divisions below away from zero item counts.
    if (totalItemsCount <= visibleItemsInfo.size || visibleItemsInfo.isEmpty() || viewport <= 0f) {
        return
    }

    // Worked example: visible sizes 300, 300 and 300 give an average of 300. With 10 items the
    // content is estimated at 3000, and with a 900 viewport maxOffset is 2100. First index 4 with
    // a 50 scroll offset gives a current offset of 1250, and thumbRatio is 900 / 3000 = 0.3.
    val averageItemSize = visibleItemsInfo.sumOf { it.size }.toFloat() / visibleItemsInfo.size
    val estimatedContentSize = averageItemSize * totalItemsCount
    // The floor of 1 keeps the later division by maxOffset finite even when the estimate is no
    // taller than the viewport.
    val maxOffset = (estimatedContentSize - viewport).coerceAtLeast(1f)
    val currentOffset = averageItemSize * state.firstVisibleItemIndex +
        state.firstVisibleItemScrollOffset
    // The estimate can overshoot when item heights vary, so the offset is clamped to keep the
    // thumb inside the track.
    val clampedOffset = currentOffset.coerceIn(0f, maxOffset)
    val thumbRatio = (viewport / estimatedContentSize).coerceIn(0f, 1f)

    Canvas(modifier = modifier) {
        val trackWidth = scaler.pxToDp(AiVoiceHistoryTokens.scrollbarTrackWidthPx).toPx()
        val thumbWidth = scaler.pxToDp(AiVoiceHistoryTokens.scrollbarThumbWidthPx).toPx()
        val minThumbHeight = scaler.pxToDp(AiVoiceHistoryTokens.scrollbarMinThumbHeightPx).toPx()
        // Continuing the example with a 900 canvas, thumbHeight is 270 unless the minimum is
        // larger. thumbOffset is then 1250 / 2100 × (900 − 270) = 375.
        val thumbHeight = (size.height * thumbRatio).coerceAtLeast(minThumbHeight)
        val thumbOffset = (clampedOffset / maxOffset) * (size.height - thumbHeight)

        // The track fills the full canvas height along the right edge, with fully round ends
        // because the corner radius is half the width.
        drawRoundRect(
            color = AiVoiceHistoryTokens.scrollbarTrackColor,
            topLeft = Offset(size.width - trackWidth, 0f),
            size = Size(trackWidth, size.height),
            cornerRadius = CornerRadius(trackWidth / 2f)
        )
        // The thumb is drawn second so it sits over the track, also right-aligned, which centers
        // it on the track only if both widths are equal.
        drawRoundRect(
            color = AiVoiceHistoryTokens.scrollbarThumbColor,
            topLeft = Offset(size.width - thumbWidth, thumbOffset),
            size = Size(thumbWidth, thumbHeight),
            cornerRadius = CornerRadius(thumbWidth / 2f)
        )
    }
}

/**
 * AI 声音历史记录单项：690 x 256 卡片，右上角为状态标识。
 */
@Composable
fun AiVoiceHistoryItem(
    item: AiVoiceHistoryRecordUi,
    isLoadingAudio: Boolean,
    isPlaying: Boolean,
    isDownloading: Boolean,
    downloadPercent: Int,
    isDownloaded: Boolean,
    isDeleting: Boolean,
    onItemClick: () -> Unit,
    onPlayToggle: () -> Unit,
    onDownloadClick: () -> Unit,
    onDownloadedClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A record can be played, and downloaded, only when it has finished successfully and has a
    // non-blank voicePath. This check gates the play button, and together with the download state
    // it gates the download button.
    val scaler = rememberDesignScaler()
    val canPlay = item.status == AiVoiceHistoryRecordStatus.Success && item.voicePath.isNotBlank()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(AiVoiceHistoryTokens.cardWidthPx))
            .height(scaler.pxToDp(AiVoiceHistoryTokens.cardHeightPx))
            .background(
                color = AiVoiceHistoryTokens.cardColor,
                shape = RoundedCornerShape(scaler.pxToDp(AiVoiceHistoryTokens.cardRadiusPx))
            )
    ) {
        // Play control: dimmed to the disabled alpha and given no click handler when the record
        // cannot play, so taps on it do nothing.
        Box(
            modifier = Modifier
                .size(scaler.pxToDp(AiVoiceHistoryTokens.playIconSizePx))
                .offset(x = scaler.pxToDp(AiVoiceHistoryTokens.playIconLeftPx), y = scaler.pxToDp(AiVoiceHistoryTokens.playIconTopPx))
                .alpha(if (canPlay) 1f else AiVoiceHistoryTokens.disabledIconAlpha)
                .then(
                    if (canPlay) {
                        Modifier.clickable(onClick = onPlayToggle)
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Spinner takes priority over the pause icon, and pause over play, so a record marked
            // both loading and playing shows the spinner.
            when {
                isLoadingAudio -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(scaler.pxToDp(38f)),
                        color = AiVoiceHistoryTokens.primaryTextColor,
                        strokeWidth = scaler.pxToDp(4f)
                    )
                }

                isPlaying -> {
                    AiDenoisePauseIcon(
                        modifier = Modifier.fillMaxSize()
                    )
                }

                else -> {
                    AiDenoisePlayIcon(
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }

        // Status badge is drawn at a fixed token position; its label and colors depend only on the
        // status.
        AiVoiceHistoryStatusBadge(
            status = item.status,
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryTokens.statusBadgeLeftPx), y = scaler.pxToDp(AiVoiceHistoryTokens.statusBadgeTopPx))
        )

        Box(
            modifier = Modifier
                .width(scaler.pxToDp(AiVoiceHistoryTokens.textGroupWidthPx))
                .height(scaler.pxToDp(AiVoiceHistoryTokens.textGroupHeightPx))
                .offset(x = scaler.pxToDp(AiVoiceHistoryTokens.textGroupLeftPx), y = scaler.pxToDp(AiVoiceHistoryTokens.textGroupTopPx))
        ) {
            Text(
                text = item.roleName,
                modifier = Modifier
                    .width(scaler.pxToDp(AiVoiceHistoryTokens.roleNameWidthPx))
                    .height(scaler.pxToDp(AiVoiceHistoryTokens.roleNameHeightPx)),
                color = AiVoiceHistoryTokens.primaryTextColor,
                fontSize = scaler.pxToSp(AiVoiceHistoryTokens.roleNameTextSizePx),
                lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.roleNameLineHeightPx),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )

            Text(
                text = "创建时间：${item.createdAt}",
                modifier = Modifier
                    .width(scaler.pxToDp(AiVoiceHistoryTokens.createdAtWidthPx))
                    .height(scaler.pxToDp(AiVoiceHistoryTokens.createdAtHeightPx))
                    .offset(y = scaler.pxToDp(AiVoiceHistoryTokens.createdAtTopPx)),
                color = AiVoiceHistoryTokens.secondaryTextColor,
                fontSize = scaler.pxToSp(AiVoiceHistoryTokens.createdAtTextSizePx),
                lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.createdAtLineHeightPx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Left,
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }

        Box(
            modifier = Modifier
                .width(scaler.pxToDp(AiVoiceHistoryTokens.actionGroupWidthPx))
                .height(scaler.pxToDp(AiVoiceHistoryTokens.actionGroupHeightPx))
                .offset(x = scaler.pxToDp(AiVoiceHistoryTokens.actionGroupLeftPx), y = scaler.pxToDp(AiVoiceHistoryTokens.actionGroupTopPx))
        ) {
            // Worked example: with isDownloading and a percent of 150, the text reads 100% and
            // progress is 1.0; at −5 it reads 0% and no fill shows, because the button draws fill
            // only above zero.
            AiVoiceHistoryActionButton(
                text = when {
                    isDownloading -> "${downloadPercent.coerceIn(0, 100)}%"
                    isDownloaded -> "下载完成"
                    else -> "下载"
                },
                textColor = when {
                    // The downloaded color wins over all others, even while a download of the same
                    // voiceId is running.
                    isDownloaded -> AiVoiceHistoryTokens.downloadedTextColor
                    canPlay && !isDownloading -> AiVoiceHistoryTokens.downloadTextColor
                    else -> AiVoiceHistoryTokens.downloadDisabledTextColor
                },
                backgroundColor = if (canPlay && !isDownloading) {
                    AiVoiceHistoryTokens.actionButtonColor
                } else {
                    AiVoiceHistoryTokens.disabledActionButtonColor
                },
                enabled = canPlay && !isDownloading,
                progress = if (isDownloading) downloadPercent.coerceIn(0, 100) / 100f else 0f,
                onClick = if (isDownloaded) onDownloadedClick else onDownloadClick
            )

            // Delete keeps the normal background in every state. While deleting it only changes
            // its text and color and stops taking taps, and its enabled state does not depend on
            // the record status.
            AiVoiceHistoryActionButton(
                text = if (isDeleting) "删除中" else "删除",
                textColor = if (isDeleting) {
                    AiVoiceHistoryTokens.disabledDownloadTextColor
                } else {
                    AiVoiceHistoryTokens.deleteTextColor
                },
                backgroundColor = AiVoiceHistoryTokens.actionButtonColor,
                enabled = !isDeleting,
                progress = 0f,
                modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryTokens.deleteButtonLeftPx)),
                onClick = onDeleteClick
            )
        }

        Box(
            modifier = Modifier
                .width(scaler.pxToDp(AiVoiceHistoryTokens.dividerWidthPx))
                .height(scaler.pxToDp(AiVoiceHistoryTokens.dividerHeightPx))
                .offset(x = scaler.pxToDp(AiVoiceHistoryTokens.dividerLeftPx), y = scaler.pxToDp(AiVoiceHistoryTokens.dividerTopPx))
                .background(AiVoiceHistoryTokens.dividerColor)
        )

        // The content preview is the card's item tap target. Its width token leaves room for the
        // clone badge, which every card shows whatever its status.
        Text(
            text = item.content,
            modifier = Modifier
                .width(scaler.pxToDp(AiVoiceHistoryTokens.contentTextWidthWithCloneBadgePx))
                .height(scaler.pxToDp(AiVoiceHistoryTokens.contentTextHeightPx))
                .offset(x = scaler.pxToDp(AiVoiceHistoryTokens.contentTextLeftPx), y = scaler.pxToDp(AiVoiceHistoryTokens.contentTextTopPx))
                .clickable(onClick = onItemClick),
            color = AiVoiceHistoryTokens.contentTextColor,
            fontSize = scaler.pxToSp(AiVoiceHistoryTokens.contentTextSizePx),
            lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.contentLineHeightPx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = AiVoiceHistoryTokens.contentMaxLines,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )

        AiVoiceHistoryCloneBadge(
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryTokens.cloneBadgeLeftPx), y = scaler.pxToDp(AiVoiceHistoryTokens.cloneBadgeTopPx))
        )
    }
}

/**
 * Badge rounded only at top-start and bottom-end, with the other corners square, holding a fixed
 * centered label.
 */
@Composable
private fun AiVoiceHistoryCloneBadge(modifier: Modifier = Modifier) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(AiVoiceHistoryTokens.cloneBadgeWidthPx))
            .height(scaler.pxToDp(AiVoiceHistoryTokens.cloneBadgeHeightPx))
            .background(
                color = AiVoiceHistoryTokens.cloneBadgeColor,
                shape = RoundedCornerShape(
                    topStart = scaler.pxToDp(AiVoiceHistoryTokens.cloneBadgeRadiusPx),
                    topEnd = 0.dp,
                    bottomEnd = scaler.pxToDp(AiVoiceHistoryTokens.cloneBadgeRadiusPx),
                    bottomStart = 0.dp
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "AI生成",
            color = AiVoiceHistoryTokens.cloneBadgeTextColor,
            fontSize = scaler.pxToSp(AiVoiceHistoryTokens.cloneBadgeTextSizePx),
            lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.cloneBadgeLineHeightPx),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Badge with a tinted fill and a thin partial border. Both colors come from textColor, so a status
 * only needs an entry there to get matching text, border and fill.
 */
@Composable
private fun AiVoiceHistoryStatusBadge(
    status: AiVoiceHistoryRecordStatus,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(AiVoiceHistoryTokens.statusBadgeWidthPx))
            .height(scaler.pxToDp(AiVoiceHistoryTokens.statusBadgeHeightPx))
            .background(
                color = badgeBackgroundColor(status),
                shape = RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = scaler.pxToDp(10f),
                    bottomEnd = 0.dp,
                    bottomStart = scaler.pxToDp(10f)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // Draws an L-shaped stroke down the left edge and along the bottom, curving at the
        // bottom-left to match the 10-pixel corner radius of the background shape. Coordinates are
        // inset by half the stroke width so the line is not cut off at the canvas edge.
        Canvas(modifier = Modifier.matchParentSize()) {
            val strokeWidth = scaler.pxToDp(AiVoiceHistoryTokens.statusBadgeBorderWidthPx).toPx()
            val radius = scaler.pxToDp(10f).toPx()
            val path = Path().apply {
                moveTo(strokeWidth / 2f, 0f)
                lineTo(strokeWidth / 2f, size.height - radius)
                quadraticBezierTo(
                    strokeWidth / 2f,
                    size.height - strokeWidth / 2f,
                    radius,
                    size.height - strokeWidth / 2f
                )
                lineTo(size.width, size.height - strokeWidth / 2f)
            }
            // The border uses the status text color with its alpha replaced by 0.35, lighter than
            // the text drawn over it.
            drawPath(
                path = path,
                color = textColor(status).copy(alpha = 0.35f),
                style = Stroke(width = strokeWidth)
            )
        }
        Text(
            text = label(status),
            color = textColor(status),
            fontSize = scaler.pxToSp(AiVoiceHistoryTokens.statusBadgeTextSizePx),
            lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.statusBadgeLineHeightPx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Rounded button that can also show a left-to-right progress fill behind its label. When disabled
 * it has no click handler, so the onClick default only applies to enabled callers that pass none.
 */
@Composable
private fun AiVoiceHistoryActionButton(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    enabled: Boolean,
    progress: Float = 0f,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(AiVoiceHistoryTokens.actionButtonRadiusPx))
    Box(
        modifier = modifier
            .width(scaler.pxToDp(AiVoiceHistoryTokens.actionButtonWidthPx))
            .height(scaler.pxToDp(AiVoiceHistoryTokens.actionButtonHeightPx))
            .clip(shape)
            .background(color = backgroundColor, shape = shape)
            .then(
                if (enabled) {
                    Modifier.clickable(onClick = onClick)
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Fill width is the button's design width times the progress clamped to 0..1; for example
        // 0.45 fills 45% from the left. A progress of zero or below draws no fill at all.
        if (progress > 0f) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .width(scaler.pxToDp(AiVoiceHistoryTokens.actionButtonWidthPx * progress.coerceIn(0f, 1f)))
                    .background(AiVoiceHistoryTokens.downloadProgressBrush)
            )
        }
        // The label is declared after the fill, so it draws on top of it.
        Text(
            text = text,
            color = textColor,
            fontSize = scaler.pxToSp(AiVoiceHistoryTokens.actionTextSizePx),
            lineHeight = scaler.pxToSp(AiVoiceHistoryTokens.actionTextLineHeightPx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Confirmation dialog that only reports choices; the actual delete runs in the caller's onConfirm.
 * While deleting, both buttons are disabled, but a back press or an outside tap still calls
 * onDismiss.
 */
@Composable
private fun AiVoiceHistoryDeleteDialog(
    isDeleting: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !isDeleting
            ) {
                Text(
                    text = if (isDeleting) "删除中" else "删除",
                    color = AiVoiceHistoryTokens.deleteTextColor
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !isDeleting
            ) {
                Text(text = "取消")
            }
        },
        title = {
            Text(text = "删除记录")
        },
        text = {
            Text(text = "确定删除这条历史记录吗？")
        },
        containerColor = AiVoiceHistoryTokens.dialogColor
    )
}

/**
 * Short labels for the card badge. They differ from detailLabel only for Success, which gets a
 * different word here.
 */
private fun label(status: AiVoiceHistoryRecordStatus): String = when (status) {
    AiVoiceHistoryRecordStatus.Generating -> "生成中"
    AiVoiceHistoryRecordStatus.Success -> "完成"
    AiVoiceHistoryRecordStatus.Failed -> "失败"
    AiVoiceHistoryRecordStatus.Unknown -> "未知"
}

/**
 * Public counterpart of label with the wording for Success swapped; the when covers every status,
 * so a new enum value will not compile until a label is added.
 */
fun AiVoiceHistoryRecordStatus.detailLabel(): String = when (this) {
    AiVoiceHistoryRecordStatus.Generating -> "生成中"
    AiVoiceHistoryRecordStatus.Success -> "成功"
    AiVoiceHistoryRecordStatus.Failed -> "失败"
    AiVoiceHistoryRecordStatus.Unknown -> "未知"
}

/**
 * Generating and Unknown share the same translucent white. Success and Failed use fixed colors
 * with their own alpha, and badge fill and border are derived from these.
 */
private fun textColor(status: AiVoiceHistoryRecordStatus): Color = when (status) {
    AiVoiceHistoryRecordStatus.Generating -> Color.White.copy(alpha = 0.55f)
    AiVoiceHistoryRecordStatus.Success -> Color(0xFF18EE79).copy(alpha = 0.8f)
    AiVoiceHistoryRecordStatus.Failed -> Color(0xFFF62F08).copy(alpha = 0.9f)
    AiVoiceHistoryRecordStatus.Unknown -> Color.White.copy(alpha = 0.55f)
}

/**
 * copy replaces the alpha instead of multiplying it, so every status fill ends up at exactly 0.12
 * alpha; for example Success goes from 0.8 to 0.12.
 */
private fun badgeBackgroundColor(status: AiVoiceHistoryRecordStatus): Color =
    textColor(status).copy(alpha = 0.12f)
