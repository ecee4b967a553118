/*
 * Builds the AI denoise page: a dashed upload card whose content, caption and buttons follow the
 * upload view model's stage, then a fixed-size board of four example clips with two VS badges, and
 * a confirm dialog when asked for. The composable only reads uiState from the two view models and
 * sends taps back to them or to the onSelectAudio and onUseResult callbacks; no stage is changed
 * here. Idle leads to picking a file, ReadyToUpload to uploading, and any other unfinished stage
 * shows a disabled progress capsule. Completed, Failed and TimedOut swap the caption for a result
 * message and actions. Every size and position is a design-pixel token turned into dp or sp
 * through the shared design scaler.
 */
package cn.dormedex.noiz.ui.page.role

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import cn.dormedex.noiz.R
import cn.dormedex.noiz.data.role.AiDenoiseExampleAudioId
import cn.dormedex.noiz.data.role.AiDenoiseExamplesViewModel
import cn.dormedex.noiz.data.role.AiDenoiseUploadStage
import cn.dormedex.noiz.data.role.AiDenoiseUploadViewModel
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.role.AiDenoisePauseIcon
import cn.dormedex.noiz.ui.component.role.AiDenoisePlayIcon
import cn.dormedex.noiz.ui.component.role.BottomAiDenoiseExampleCardShape
import cn.dormedex.noiz.ui.component.role.RoleUploadIcon
import cn.dormedex.noiz.ui.component.role.TopAiDenoiseExampleCardShape
import cn.dormedex.noiz.ui.component.vip.VipCrossIcon

/**
 * The upload card on top, then the four example clips. Picking a file goes through onSelectAudio,
 * which RolePage gates by login and VIP level.
 */
@Composable
fun AiDenoiseSubPage(
    examplesViewModel: AiDenoiseExamplesViewModel,
    uploadViewModel: AiDenoiseUploadViewModel,
    onSelectAudio: () -> Unit,
    onUseResult: (fileName: String, voicePath: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Both states are read once per composition, so the click lambdas below capture the values of
    // this pass, such as the result name and path handed to onUseResult.
    val scaler = rememberDesignScaler()
    val uiState = uploadViewModel.uiState
    val examplesState = examplesViewModel.uiState

    // The outer column scrolls vertically, so content taller than the screen can still be reached.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card has a fixed height, so the weighted spacer in the pre-result branch can push
        // the error message and primary button down to its bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(scaler.pxToDp(AiDenoiseTokens.uploadCardHeightPx))
                .background(
                    AiDenoiseTokens.uploadCardColor,
                    RoundedCornerShape(scaler.pxToDp(AiDenoiseTokens.uploadCardCornerRadiusPx))
                )
                .padding(
                    horizontal = scaler.pxToDp(AiDenoiseTokens.uploadCardHorizontalPaddingPx),
                    vertical = scaler.pxToDp(AiDenoiseTokens.uploadCardVerticalPaddingPx)
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(scaler.pxToDp(AiDenoiseTokens.uploadDashTopGapPx)))
            // Idle picks a file, Completed plays the result; other stages ignore taps on the area.
            Box(
                modifier = Modifier
                    .width(scaler.pxToDp(AiDenoiseTokens.uploadDashWidthPx))
                    .height(scaler.pxToDp(AiDenoiseTokens.uploadDashHeightPx))
                    .drawBehind {
                        // Draw scope works in pixels, so the dp tokens go through toPx. A stroke
                        // is centred on its path, so the rectangle is inset by half a stroke and
                        // shrunk by a whole one to keep the outline inside the box: with a 2px
                        // stroke on a 300x200 box, the rectangle starts at (1,1) and is 298x198.
                        val stroke = scaler.pxToDp(AiDenoiseTokens.uploadDashStrokePx).toPx()
                        val radius = scaler.pxToDp(AiDenoiseTokens.uploadDashCornerRadiusPx).toPx()
                        // The dash array holds the drawn length and then the gap length, and the
                        // pattern repeats along the rounded outline.
                        drawRoundRect(
                            color = AiDenoiseTokens.uploadDashColor,
                            topLeft = Offset(stroke / 2f, stroke / 2f),
                            size = Size(size.width - stroke, size.height - stroke),
                            cornerRadius = CornerRadius(radius, radius),
                            style = Stroke(
                                width = stroke,
                                pathEffect = PathEffect.dashPathEffect(
                                    floatArrayOf(
                                        scaler.pxToDp(AiDenoiseTokens.uploadDashLengthPx).toPx(),
                                        scaler.pxToDp(AiDenoiseTokens.uploadDashGapPx).toPx()
                                    )
                                )
                            )
                        )
                    }
                    .clickable(
                        enabled = uiState.stage == AiDenoiseUploadStage.Idle ||
                            uiState.stage == AiDenoiseUploadStage.Completed,
                        onClick = if (uiState.stage == AiDenoiseUploadStage.Idle) {
                            // The handler is picked by stage. In every stage other than Idle and
                            // Completed the area is disabled, so the bound toggleResultAudio never
                            // fires there.
                            onSelectAudio
                        } else {
                            // In Completed a tap on the area plays or pauses the result, the same
                            // action the play button inside it shows.
                            uploadViewModel::toggleResultAudio
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Idle shows only the upload icon; every other stage shows the file row instead.
                if (uiState.stage == AiDenoiseUploadStage.Idle) {
                    RoleUploadIcon(Modifier.size(scaler.pxToDp(AiDenoiseTokens.uploadIconSizePx)))
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (uiState.stage == AiDenoiseUploadStage.Completed) {
                            // The play button appears only after completion and shows a spinner
                            // while the result audio loads, then pause or play.
                            AiDenoisePlayButton(
                                loading = uiState.loadingResultAudio,
                                playing = uiState.playingResult
                            )
                            Spacer(Modifier.width(scaler.pxToDp(AiDenoiseTokens.selectedFileCancelGapPx)))
                        }
                        // A blank resultFileName (empty or whitespace) falls back to
                        // originalFileName, so the picked file's name shows until a result exists;
                        // long names are cut with an ellipsis at the token width.
                        Text(
                            text = uiState.resultFileName.ifBlank { uiState.originalFileName },
                            modifier = Modifier.widthIn(max = scaler.pxToDp(AiDenoiseTokens.selectedFileNameMaxWidthPx)),
                            color = AiDenoiseTokens.cardTitleColor,
                            fontSize = scaler.pxToSp(AiDenoiseTokens.uploadBodyTextSizePx),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Only a picked file that is not uploaded yet can be discarded.
                        if (uiState.stage == AiDenoiseUploadStage.ReadyToUpload) {
                            Spacer(Modifier.width(scaler.pxToDp(AiDenoiseTokens.selectedFileCancelGapPx)))
                            VipCrossIcon(
                                modifier = Modifier
                                    .size(scaler.pxToDp(AiDenoiseTokens.selectedFileCancelSizePx))
                                    .clickable(onClick = uploadViewModel::cancelPendingFile),
                                color = AiDenoiseTokens.selectedFileCancelColor
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(scaler.pxToDp(AiDenoiseTokens.uploadDashToTextGapPx)))
            // The three finished stages share one layout of message plus actions; every other
            // stage shows the hint, error line and a single primary capsule.
            when (uiState.stage) {
                AiDenoiseUploadStage.Completed,
                AiDenoiseUploadStage.Failed,
                AiDenoiseUploadStage.TimedOut -> {
                    // The elvis binds before the if, so a non-null topMessage always wins; without
                    // one, Completed shows the success text and Failed or TimedOut show an empty
                    // line that still keeps the minimum height. The color depends only on the
                    // stage, not on the message.
                    val completed = uiState.stage == AiDenoiseUploadStage.Completed
                    // The view model writes failures, timeouts and the saved-to path here.
                    Text(
                        text = uiState.topMessage ?: if (completed) "AI降噪完成" else "",
                        modifier = Modifier
                            .width(scaler.pxToDp(AiDenoiseTokens.resultMessageWidthPx))
                            .heightIn(
                                min = scaler.pxToDp(AiDenoiseTokens.resultMessageMinHeightPx),
                                max = scaler.pxToDp(AiDenoiseTokens.resultMessageMaxHeightPx)
                            ),
                        color = if (completed) AiDenoiseTokens.resultSuccessColor else AiDenoiseTokens.resultErrorColor,
                        fontSize = scaler.pxToSp(AiDenoiseTokens.resultMessageTextSizePx),
                        lineHeight = scaler.pxToSp(AiDenoiseTokens.resultMessageLineHeightPx),
                        textAlign = TextAlign.Center,
                        maxLines = 3
                    )
                    // The gap before the actions differs for the three-button completed row and
                    // the single retry capsule.
                    Spacer(
                        Modifier.height(
                            scaler.pxToDp(
                                if (completed) AiDenoiseTokens.completedActionsTopGapPx else AiDenoiseTokens.failedActionsTopGapPx
                            )
                        )
                    )
                    if (completed) {
                        // Each capsule gets weight 1, so the three share the row width equally
                        // after the fixed gaps between them.
                        Row(horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(AiDenoiseTokens.selectedFileCancelGapPx))) {
                            // While downloading, the label carries the percent and the same number
                            // fills the capsule; otherwise takeIf yields null and no fill is
                            // drawn. At 40 the label reads 下载中40% and the left 40% is filled.
                            AiDenoiseCapsule(
                                text = if (uiState.downloadingResult) "下载中${uiState.downloadResultPercent}%" else "下载",
                                onClick = uploadViewModel::downloadResult,
                                modifier = Modifier.weight(1f),
                                progressPercent = uiState.downloadResultPercent.takeIf { uiState.downloadingResult }
                            )
                            // Sends the result's name and path captured in this pass; when
                            // canUseResult is false the capsule turns translucent white and
                            // ignores taps.
                            AiDenoiseCapsule(
                                text = "使用",
                                onClick = { onUseResult(uiState.resultFileName, uiState.resultFilePath) },
                                modifier = Modifier.weight(1f),
                                enabled = uiState.canUseResult
                            )
                            // Does not clear the result itself; the confirm dialog at the end of
                            // this function appears whenever showContinueConfirm is true.
                            AiDenoiseCapsule(
                                text = "继续上传",
                                onClick = uploadViewModel::requestContinueUpload,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    } else {
                        // Without a modifier the capsule keeps its default token width, unlike the
                        // weighted capsules in the completed row.
                        AiDenoiseCapsule(text = "重新上传", onClick = uploadViewModel::requestContinueUpload)
                    }
                }
                else -> {
                    Text(
                        text = "上传含背景音乐或环境噪音的音频，AI将去除噪音、保留人声\n支持MP3、WAV、M4A格式、文件须≤50M",
                        modifier = Modifier.width(scaler.pxToDp(AiDenoiseTokens.uploadBodyWidthPx)),
                        color = AiDenoiseTokens.uploadBodyTextColor,
                        fontSize = scaler.pxToSp(AiDenoiseTokens.uploadBodyTextSizePx),
                        lineHeight = scaler.pxToSp(AiDenoiseTokens.uploadBodyLineHeightPx)
                    )
                    // The weighted spacer takes all height left in the fixed-height card, so the
                    // error message and button sit at the bottom whatever the caption's height.
                    Spacer(Modifier.weight(1f))
                    CreateRoleErrorMessage(
                        message = uiState.uploadErrorMessage,
                        version = uiState.uploadErrorVersion
                    )
                    Spacer(Modifier.height(scaler.pxToDp(AiDenoiseTokens.uploadErrorToButtonGapPx)))
                    // Idle opens the picker and ReadyToUpload starts the upload. Every other stage
                    // gets a disabled capsule whose fill still tracks progressPercent, labelled
                    // 上传中... for Uploading and with the percent otherwise.
                    when (uiState.stage) {
                        AiDenoiseUploadStage.Idle -> AiDenoiseCapsule(text = "选择音频", onClick = onSelectAudio)
                        AiDenoiseUploadStage.ReadyToUpload -> AiDenoiseCapsule(
                            text = "上传音频",
                            onClick = uploadViewModel::uploadSelectedFile
                        )
                        else -> AiDenoiseCapsule(
                            text = if (uiState.stage == AiDenoiseUploadStage.Uploading) "上传中..." else "AI降噪中${uiState.progressPercent}%",
                            onClick = {},
                            enabled = false,
                            progressPercent = uiState.progressPercent
                        )
                    }
                }
            }
        }

        // The example board has a fixed width and height, and its children are placed by absolute
        // offsets instead of by rows and columns.
        Spacer(Modifier.height(scaler.pxToDp(AiDenoiseTokens.examplesTopGapPx)))

        // Row-major: the two originals on top, their denoised versions below, a VS in each column.
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(AiDenoiseTokens.examplesWidthPx))
                .height(scaler.pxToDp(AiDenoiseTokens.examplesHeightPx))
        ) {
            // The title is offset and centred within its own token width rather than within the
            // board.
            Text(
                text = "AI降噪效果对比",
                modifier = Modifier
                    .offset(
                        x = scaler.pxToDp(AiDenoiseTokens.examplesTitleLeftPx),
                        y = scaler.pxToDp(AiDenoiseTokens.examplesTitleTopPx)
                    )
                    .width(scaler.pxToDp(AiDenoiseTokens.examplesTitleWidthPx)),
                color = AiDenoiseTokens.examplesTitleColor,
                fontSize = scaler.pxToSp(AiDenoiseTokens.examplesTitleTextSizePx),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            // The slot comes from the list order: an even index picks the left column and an index
            // below 2 picks the top row. Index 3 lands in the right column, bottom row, with the
            // bottom card shape. A fifth item would reuse index 2's slot and overlap it.
            examplesState.items.forEachIndexed { index, item ->
                val (title, subtitle) = when (item.id) {
                    AiDenoiseExampleAudioId.OriginalNoisy -> "原始音频" to "含背景噪音"
                    AiDenoiseExampleAudioId.OriginalClone -> "原始音频克隆" to "噪音影响克隆效果"
                    AiDenoiseExampleAudioId.DenoisedOnly -> "AI降噪后" to "噪音已去除"
                    AiDenoiseExampleAudioId.DenoisedClone -> "降噪后克隆" to "克隆声音更清晰"
                }
                // Clip comes before background and clickable, so the fill and the ripple follow
                // the top or bottom card shape. Padding comes after clickable, so the whole card,
                // padding included, takes taps.
                Row(
                    modifier = Modifier
                        .offset(
                            x = scaler.pxToDp(if (index % 2 == 0) AiDenoiseTokens.topLeftCardLeftPx else AiDenoiseTokens.rightCardLeftPx),
                            y = scaler.pxToDp(if (index < 2) AiDenoiseTokens.topRowTopPx else AiDenoiseTokens.bottomRowTopPx)
                        )
                        .width(scaler.pxToDp(AiDenoiseTokens.cardWidthPx))
                        .height(scaler.pxToDp(AiDenoiseTokens.cardHeightPx))
                        .clip(if (index < 2) TopAiDenoiseExampleCardShape else BottomAiDenoiseExampleCardShape)
                        .background(AiDenoiseTokens.uploadCardColor)
                        .clickable { examplesViewModel.toggleAudio(item) }
                        .padding(horizontal = scaler.pxToDp(AiDenoiseTokens.cardTextLeftPx)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted text column takes the width left of the play button, and each
                    // line is held to one line.
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = title,
                            color = AiDenoiseTokens.cardTitleColor,
                            fontSize = scaler.pxToSp(AiDenoiseTokens.cardTitleTextSizePx),
                            maxLines = 1
                        )
                        Text(
                            text = subtitle,
                            color = AiDenoiseTokens.cardSubtitleColor,
                            fontSize = scaler.pxToSp(AiDenoiseTokens.cardSubtitleTextSizePx),
                            maxLines = 1
                        )
                    }
                    // Loading and playing are single ids compared with this item's id, so at most
                    // one card shows a spinner and at most one shows pause.
                    AiDenoisePlayButton(
                        loading = examplesState.loadingAudioId == item.id,
                        playing = examplesState.playingAudioId == item.id
                    )
                }
            }
            // Both VS badges share one vertical offset and differ only in x, one for each column
            // between its top and bottom card.
            listOf(AiDenoiseTokens.leftVsOffsetXPx, AiDenoiseTokens.rightVsOffsetXPx).forEach { x ->
                Image(
                    painter = painterResource(R.drawable.ai_denoise_vs),
                    contentDescription = null,
                    modifier = Modifier
                        .offset(x = scaler.pxToDp(x), y = scaler.pxToDp(AiDenoiseTokens.vsOffsetYPx))
                        .width(scaler.pxToDp(AiDenoiseTokens.vsWidthPx))
                        .height(scaler.pxToDp(AiDenoiseTokens.vsHeightPx))
                )
            }
        }
        // The examples message and its gap are added only when topMessage is non-null, so nothing
        // takes space otherwise.
        examplesState.topMessage?.let { message ->
            Spacer(Modifier.height(scaler.pxToDp(AiDenoiseTokens.examplesMessageTopGapPx)))
            Text(
                text = message,
                color = AiDenoiseTokens.examplesMessageColor,
                fontSize = scaler.pxToSp(AiDenoiseTokens.examplesMessageTextSizePx)
            )
        }
    }

    // The dialog sits outside the scrolling column and is shown purely from the flag; its buttons
    // call back into the view model.
    if (uiState.showContinueConfirm) {
        AiDenoiseContinueUploadDialog(viewModel = uploadViewModel)
    }
}

@Composable
private fun AiDenoisePlayButton(
    loading: Boolean,
    playing: Boolean
) {
    // Loading takes priority over playing, so a clip that is both shows the spinner. The spinner's
    // 34 and 4 are fixed design pixels, not tokens.
    val scaler = rememberDesignScaler()
    Box(
        modifier = Modifier.size(scaler.pxToDp(AiDenoiseTokens.cardIconSizePx)),
        contentAlignment = Alignment.Center
    ) {
        when {
            loading -> CircularProgressIndicator(
                modifier = Modifier.size(scaler.pxToDp(34f)),
                color = AiDenoiseTokens.cardTitleColor,
                strokeWidth = scaler.pxToDp(4f)
            )
            playing -> AiDenoisePauseIcon(Modifier.size(scaler.pxToDp(AiDenoiseTokens.cardIconSizePx)))
            else -> AiDenoisePlayIcon(Modifier.size(scaler.pxToDp(AiDenoiseTokens.cardIconSizePx)))
        }
    }
}

/**
 * Capsule button; a progress percent fills it from the left with the download brush.
 */
@Composable
private fun AiDenoiseCapsule(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.width(rememberDesignScaler().pxToDp(AiDenoiseTokens.uploadHintCapsuleWidthPx)),
    enabled: Boolean = true,
    progressPercent: Int? = null
) {
    // The default width is computed when no modifier is passed; a caller's modifier replaces it
    // entirely, which is how the weighted capsules get their width.
    val scaler = rememberDesignScaler()
    // A disabled capsule switches to 16% white and ignores taps; clip comes first, so both the
    // background and the progress fill keep the rounded ends.
    Box(
        modifier = modifier
            .height(scaler.pxToDp(AiDenoiseTokens.uploadHintCapsuleHeightPx))
            .clip(RoundedCornerShape(scaler.pxToDp(AiDenoiseTokens.uploadHintCapsuleRadiusPx)))
            .background(if (enabled) AiDenoiseTokens.uploadHintCapsuleColor else Color.White.copy(alpha = 0.16f))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The fill is a child drawn before the text, so the label stays on top. Dividing by 100f
        // keeps the fraction from truncating: 25 fills a quarter of the width from the left edge.
        if (progressPercent != null) {
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .fillMaxWidth(progressPercent / 100f)
                    .background(AiDenoiseTokens.downloadProgressBrush)
            )
        }
        Text(
            text = text,
            color = AiDenoiseTokens.uploadHintTextColor,
            fontSize = scaler.pxToSp(AiDenoiseTokens.uploadHintTextSizePx),
            maxLines = 1
        )
    }
}

/**
 * Asked before a completed result is cleared for a new upload.
 */
@Composable
private fun AiDenoiseContinueUploadDialog(
    viewModel: AiDenoiseUploadViewModel
) {
    // A tap outside the dialog, back and 取消 all call cancelContinueUpload; only 确定 calls
    // confirmContinueUpload.
    val scaler = rememberDesignScaler()
    AlertDialog(
        onDismissRequest = {
            viewModel.cancelContinueUpload()
        },
        confirmButton = {
            TextButton(onClick = {
                viewModel.confirmContinueUpload()
            }) {
                Text("确定", color = AiDenoiseTokens.dialogConfirmColor, fontSize = scaler.pxToSp(AiDenoiseTokens.dialogButtonTextSizePx))
            }
        },
        dismissButton = {
            TextButton(onClick = {
                viewModel.cancelContinueUpload()
            }) {
                Text("取消", color = AiDenoiseTokens.dialogCancelColor, fontSize = scaler.pxToSp(AiDenoiseTokens.dialogButtonTextSizePx))
            }
        },
        title = {
            Text("继续上传", color = AiDenoiseTokens.dialogTitleColor, fontSize = scaler.pxToSp(AiDenoiseTokens.dialogTitleTextSizePx))
        },
        text = {
            Text(
                text = "继续上传将清除当前的降噪结果，确定继续吗？",
                color = AiDenoiseTokens.dialogBodyColor,
                fontSize = scaler.pxToSp(AiDenoiseTokens.dialogBodyTextSizePx),
                lineHeight = scaler.pxToSp(AiDenoiseTokens.dialogBodyLineHeightPx)
            )
        },
        containerColor = AiDenoiseTokens.dialogColor
    )
}
