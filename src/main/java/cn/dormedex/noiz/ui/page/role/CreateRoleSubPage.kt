/*
 * Renders the create-role form from a CreateRoleUiState snapshot: a name field, an upload card
 * whose content and action button follow the audio stage, an error line that shakes, and a submit
 * button. Data flows one way. The composables read values from the state and report every user
 * action only through the passed lambdas, so the caller owns all changes to the name, the file,
 * the upload and the creation. Every size is a design-pixel token that rememberDesignScaler
 * converts to dp or sp. Each error line replays its shake whenever its version number changes.
 */
package cn.dormedex.noiz.ui.page.role

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import cn.dormedex.noiz.data.role.CreateRoleAudioStage
import cn.dormedex.noiz.data.role.CreateRoleUiState
import cn.dormedex.noiz.ui.base.DesignTokens
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.role.RoleUploadIcon
import cn.dormedex.noiz.ui.component.vip.VipCrossIcon

/**
 * Stacks four parts in a fixed top-to-bottom order: the name, the upload card, the create error
 * line and the submit button, with token gaps between them. canCreate and isCreating are passed
 * straight through, so the rules for enabling the button live in the state, not here.
 */
@Composable
fun CreateRoleSubPage(
    uiState: CreateRoleUiState,
    onRoleNameChange: (String) -> Unit,
    onPickFileClick: () -> Unit,
    onCancelFileClick: () -> Unit,
    onUploadAudioClick: () -> Unit,
    onCreateRoleClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RoleNameInput(
            value = uiState.roleName,
            onValueChange = onRoleNameChange
        )

        Spacer(modifier = Modifier.height(scaler.pxToDp(CreateRoleTokens.nameToUploadGapPx)))

        RoleVoiceUploadCard(
            state = uiState,
            onPickFileClick = onPickFileClick,
            onCancelFileClick = onCancelFileClick,
            onUploadAudioClick = onUploadAudioClick
        )

        Spacer(modifier = Modifier.height(scaler.pxToDp(CreateRoleTokens.uploadToButtonGapPx)))

        // The create error slot always occupies its fixed box between the card and the button,
        // even with no message, so showing an error never shifts the button.
        CreateRoleErrorMessage(
            message = uiState.createErrorMessage,
            version = uiState.createErrorVersion
        )

        Spacer(modifier = Modifier.height(scaler.pxToDp(CreateRoleTokens.createErrorToButtonGapPx)))

        CreateRolePrimaryButton(
            enabled = uiState.canCreate,
            loading = uiState.isCreating,
            onClick = onCreateRoleClick
        )
    }
}

/**
 * The field is controlled. It displays value and hands each edit to onValueChange, so the text
 * changes only if the caller writes the edit back into roleName.
 */
@Composable
private fun RoleNameInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(CreateRoleTokens.nameFieldCornerRadiusPx))

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .height(scaler.pxToDp(CreateRoleTokens.nameFieldHeightPx))
            .background(CreateRoleTokens.nameFieldColor, shape = shape)
            .padding(horizontal = scaler.pxToDp(CreateRoleTokens.nameFieldHorizontalPaddingPx)),
        textStyle = TextStyle(
            color = CreateRoleTokens.nameTextColor,
            fontSize = scaler.pxToSp(CreateRoleTokens.nameFieldTextSizePx),
            fontWeight = FontWeight.Normal
        ),
        singleLine = true,
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder is drawn only while value is empty. It sits in the same
                // start-aligned Box as the real text, so the cursor appears over the hint.
                if (value.isEmpty()) {
                    Text(
                        text = "请输入角色名",
                        color = CreateRoleTokens.namePlaceholderColor,
                        fontSize = scaler.pxToSp(CreateRoleTokens.nameFieldTextSizePx),
                        fontWeight = FontWeight.Normal
                    )
                }
                // innerTextField must be invoked exactly once inside the decoration box; without
                // it the editable text and cursor are not shown.
                innerTextField()
            }
        }
    )
}

/**
 * Builds a fixed-height card from top to bottom: dashed drop area, tip bullets, a flexible gap,
 * the upload error line and the stage button. Tapping the drop area always calls onPickFileClick,
 * whatever the current stage.
 */
@Composable
private fun RoleVoiceUploadCard(
    state: CreateRoleUiState,
    onPickFileClick: () -> Unit,
    onCancelFileClick: () -> Unit,
    onUploadAudioClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val cardShape = RoundedCornerShape(scaler.pxToDp(CreateRoleTokens.uploadCardCornerRadiusPx))
    // The interaction source is remembered so it survives recomposition. Paired with indication =
    // null, tapping the drop area shows no ripple.
    val dropAreaInteraction = remember { MutableInteractionSource() }
    val dropAreaCornerRadius = scaler.pxToDp(CreateRoleTokens.uploadDashCornerRadiusPx)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(scaler.pxToDp(CreateRoleTokens.uploadCardHeightPx))
            .background(CreateRoleTokens.uploadCardColor, shape = cardShape)
            .padding(horizontal = scaler.pxToDp(CreateRoleTokens.uploadCardHorizontalPaddingPx), vertical = scaler.pxToDp(CreateRoleTokens.uploadCardVerticalPaddingPx)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(scaler.pxToDp(CreateRoleTokens.uploadDashTopGapPx)))

        // 上传区域
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(CreateRoleTokens.uploadDashWidthPx))
                .height(scaler.pxToDp(CreateRoleTokens.uploadDashHeightPx))
                .drawBehind {
                    // The stroke width goes from design px to dp, then to px for the current
                    // density. A stroke is centred on its path, so offsetting by half the stroke
                    // and shrinking the rect by a whole stroke keeps the outline inside the box.
                    // For example, a 4 px stroke in a 300×200 box draws a 296×196 rect at (2,2),
                    // whose outer edge touches 0 and 300.
                    val stroke = scaler.pxToDp(CreateRoleTokens.uploadDashStrokePx).toPx()
                    val inset = stroke / 2f
                    drawRoundRect(
                        color = CreateRoleTokens.uploadDashColor,
                        topLeft = Offset(inset, inset),
                        size = Size(width = size.width - stroke, height = size.height - stroke),
                        cornerRadius = CornerRadius(dropAreaCornerRadius.toPx(), dropAreaCornerRadius.toPx()),
                        style = Stroke(
                            width = stroke,
                            cap = StrokeCap.Round,
                            pathEffect = PathEffect.dashPathEffect(
                                intervals = floatArrayOf(
                                    scaler.pxToDp(CreateRoleTokens.uploadDashLengthPx).toPx(),
                                    scaler.pxToDp(CreateRoleTokens.uploadDashGapPx).toPx()
                                )
                            )
                        )
                    )
                }
                .clickable(
                    interactionSource = dropAreaInteraction,
                    indication = null,
                    onClick = onPickFileClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Only Idle shows the upload icon. ReadyToUpload, Uploading and Uploaded all show the
            // chosen file with its cancel cross. A null displayFileName becomes an empty label
            // through orEmpty.
            if (state.audioStage == CreateRoleAudioStage.Idle) {
                RoleUploadIcon(
                    modifier = Modifier.size(scaler.pxToDp(CreateRoleTokens.uploadIconSizePx))
                )
            } else {
                SelectedAudioContent(
                    fileName = state.displayFileName.orEmpty(),
                    fromDenoise = state.fromDenoise,
                    uploaded = state.audioStage == CreateRoleAudioStage.Uploaded,
                    onCancelFileClick = onCancelFileClick
                )
            }
        }

        Spacer(modifier = Modifier.height(scaler.pxToDp(CreateRoleTokens.uploadDashToTextGapPx)))

        // 提示文字
        Column(
            modifier = Modifier
                .width(scaler.pxToDp(CreateRoleTokens.uploadBodyWidthPx))
                .padding(horizontal = scaler.pxToDp(CreateRoleTokens.uploadBodyHorizontalInsetPx)),
            verticalArrangement = Arrangement.spacedBy(scaler.pxToDp(CreateRoleTokens.uploadBulletGapPx)),
            horizontalAlignment = Alignment.Start
        ) {
            UploadBulletItem("背景音乐、环境噪音等会严重影响生成效果，请先做 AI降噪处理")
            UploadBulletItem("请确保声音样本时长不少于2秒、不超过60秒")
            UploadBulletItem("支持MP3、WAV、M4A格式、文件须≤50M")
        }

        // The weighted spacer absorbs the card's leftover fixed height, which pins the error line
        // and the button to the bottom of the card.
        Spacer(modifier = Modifier.weight(1f))

        CreateRoleErrorMessage(
            message = state.uploadErrorMessage,
            version = state.uploadErrorVersion
        )

        Spacer(modifier = Modifier.height(scaler.pxToDp(CreateRoleTokens.uploadErrorToButtonGapPx)))

        // The when has no else branch, so it is exhaustive over the four stages. Adding a stage to
        // CreateRoleAudioStage will not compile until it gets a label here.
        val hintText = when (state.audioStage) {
            CreateRoleAudioStage.Idle -> "选择声音样本"
            CreateRoleAudioStage.ReadyToUpload -> "上传声音样本"
            CreateRoleAudioStage.Uploading -> "上传中..."
            CreateRoleAudioStage.Uploaded -> "上传成功"
        }
        // Per stage, the button does this. Idle is enabled and opens the picker. ReadyToUpload is
        // enabled and calls onUploadAudioClick. Uploading is disabled and shows a spinner.
        // Uploaded is disabled and uses the success colour. The onClick choice below therefore
        // only matters for the first two stages.
        CreateRoleUploadButton(
            text = hintText,
            loading = state.audioStage == CreateRoleAudioStage.Uploading,
            enabled = state.audioStage != CreateRoleAudioStage.Uploading &&
                state.audioStage != CreateRoleAudioStage.Uploaded,
            success = state.audioStage == CreateRoleAudioStage.Uploaded,
            onClick = if (state.audioStage == CreateRoleAudioStage.Idle) {
                onPickFileClick
            } else {
                onUploadAudioClick
            }
        )
        Spacer(modifier = Modifier.height(scaler.pxToDp(CreateRoleTokens.uploadButtonBottomGapPx)))
    }
}

/**
 * The label line appears when fromDenoise or uploaded is true. If both are true, the denoise text
 * wins because it is tested first.
 */
@Composable
private fun SelectedAudioContent(
    fileName: String,
    fromDenoise: Boolean,
    uploaded: Boolean,
    onCancelFileClick: () -> Unit
) {
    val scaler = rememberDesignScaler()

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (fromDenoise || uploaded) {
            Text(
                text = if (fromDenoise) "已选择降噪音频" else "已上传声音样本",
                color = Color.White.copy(alpha = 0.65f),
                fontSize = scaler.pxToSp(20f),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(scaler.pxToDp(12f)))
        }

        Row(
            modifier = Modifier.width(scaler.pxToDp(CreateRoleTokens.selectedFileRowWidthPx)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, fill = false) lets a long name shrink to leave room for the cross without
            // stretching a short one. Overflow is cut to one ellipsized line while the row stays
            // centred.
            Text(
                text = fileName,
                modifier = Modifier.weight(1f, fill = false),
                color = Color.White,
                fontSize = scaler.pxToSp(24f),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.width(scaler.pxToDp(12f)))
            // The cross has no ripple. It is composed in every non-Idle stage, so cancelling stays
            // available during Uploading and after Uploaded.
            val closeInteraction = remember { MutableInteractionSource() }
            VipCrossIcon(
                modifier = Modifier
                    .size(scaler.pxToDp(CreateRoleTokens.selectedFileCancelSizePx))
                    .clickable(
                        interactionSource = closeInteraction,
                        indication = null,
                        onClick = onCancelFileClick
                    )
            )
        }
    }
}

/**
 * The background colour is chosen by priority: success first, then enabled, otherwise a dim white.
 * The text keeps its full colour when success is set, even though the button is then disabled.
 */
@Composable
private fun CreateRoleUploadButton(
    text: String,
    loading: Boolean,
    enabled: Boolean,
    success: Boolean,
    onClick: () -> Unit
) {
    val scaler = rememberDesignScaler()
    val buttonShape = RoundedCornerShape(scaler.pxToDp(CreateRoleTokens.uploadHintCapsuleRadiusPx))

    // clickable is placed before padding, so the whole capsule, padding included, is the tap
    // target, and a disabled capsule ignores taps entirely.
    Box(
        modifier = Modifier
            .width(scaler.pxToDp(CreateRoleTokens.uploadHintCapsuleWidthPx))
            .height(scaler.pxToDp(CreateRoleTokens.uploadHintCapsuleHeightPx))
            .background(
                color = when {
                    success -> CreateRoleTokens.uploadSuccessCapsuleColor
                    enabled -> CreateRoleTokens.uploadHintCapsuleColor
                    else -> Color.White.copy(alpha = 0.16f)
                },
                shape = buttonShape
            )
            .clickable(
                enabled = enabled,
                onClick = onClick
            )
            .padding(horizontal = scaler.pxToDp(CreateRoleTokens.uploadHintCapsuleHorizontalPaddingPx)),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                color = when {
                    enabled || success -> CreateRoleTokens.uploadHintTextColor
                    else -> Color.White.copy(alpha = 0.55f)
                },
                fontSize = scaler.pxToSp(CreateRoleTokens.uploadHintTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            // The spinner and its gap are appended after the label only while loading, which
            // widens the centred row.
            if (loading) {
                Spacer(modifier = Modifier.width(scaler.pxToDp(12f)))
                CircularProgressIndicator(
                    modifier = Modifier.size(scaler.pxToDp(28f)),
                    strokeWidth = scaler.pxToDp(3f),
                    color = Color.White.copy(alpha = 0.85f)
                )
            }
        }
    }
}

/**
 * The bullet gets a fixed-width column and the text takes the rest with weight. Wrapped lines
 * therefore align under the first line of text, not under the dot. Both Texts share the same size
 * and line height, so the dot lines up with the first line.
 */
@Composable
private fun UploadBulletItem(
    text: String,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "·",
            color = CreateRoleTokens.uploadBodyTextColor,
            fontSize = scaler.pxToSp(CreateRoleTokens.uploadBodyTextSizePx),
            lineHeight = scaler.pxToSp(CreateRoleTokens.uploadBodyLineHeightPx),
            modifier = Modifier.width(scaler.pxToDp(CreateRoleTokens.uploadBulletWidthPx))
        )
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = CreateRoleTokens.uploadBodyTextColor,
            fontSize = scaler.pxToSp(CreateRoleTokens.uploadBodyTextSizePx),
            textAlign = TextAlign.Left,
            lineHeight = scaler.pxToSp(CreateRoleTokens.uploadBodyLineHeightPx)
        )
    }
}

/**
 * The active gradient, the full text colour and the click all require enabled and not loading.
 * While loading, the button shows the creating label with a spinner and ignores taps even if
 * enabled is true.
 */
@Composable
private fun CreateRolePrimaryButton(
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(CreateRoleTokens.submitButtonCornerRadiusPx))
    val brush = if (enabled && !loading) {
        Brush.horizontalGradient(
            listOf(
                DesignTokens.aiVoiceActiveStart,
                DesignTokens.aiVoiceActiveEnd
            )
        )
    } else {
        // The disabled look repeats one colour at both gradient stops, so background always
        // receives a Brush and still paints a flat fill.
        Brush.horizontalGradient(
            listOf(
                Color.White.copy(alpha = 0.16f),
                Color.White.copy(alpha = 0.16f)
            )
        )
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(scaler.pxToDp(CreateRoleTokens.submitButtonHeightPx))
            .background(brush, shape)
            .border(
                width = scaler.pxToDp(CreateRoleTokens.submitButtonBorderPx),
                color = CreateRoleTokens.submitButtonBorderColor,
                shape = shape
            )
            .clickable(
                enabled = enabled && !loading,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (loading) "创建中..." else "立即创建角色",
                color = if (enabled && !loading) {
                    CreateRoleTokens.submitButtonTextColor
                } else {
                    Color.White.copy(alpha = 0.55f)
                },
                fontSize = scaler.pxToSp(CreateRoleTokens.submitButtonTextSizePx),
                fontWeight = FontWeight.Medium
            )
            if (loading) {
                Spacer(modifier = Modifier.width(scaler.pxToDp(12f)))
                CircularProgressIndicator(
                    modifier = Modifier.size(scaler.pxToDp(30f)),
                    strokeWidth = scaler.pxToDp(3f),
                    color = Color.White.copy(alpha = 0.85f)
                )
            }
        }
    }
}

/**
 * Shared by the page and the upload card. The fixed-size box reserves the same space whether or
 * not a message is present, and the text moves only within that box.
 */
@Composable
internal fun CreateRoleErrorMessage(
    message: String?,
    version: Int
) {
    val scaler = rememberDesignScaler()
    // The Animatable keeps the horizontal offset, in design px, across recompositions. Reading
    // shakeX.value in offset below makes each animation frame recompose the text's position.
    val shakeX = remember { Animatable(0f) }

    // The effect is keyed on version alone. The same message raised again with a bumped version
    // shakes again, while a new message under an unchanged version does not restart the effect. A
    // version change cancels a shake still running.
    LaunchedEffect(version) {
        // A blank or null message snaps the offset back to zero, so a cleared error leaves no
        // stale displacement behind.
        if (message.isNullOrBlank()) {
            shakeX.snapTo(0f)
            return@LaunchedEffect
        }
        // Seven 42 ms steps make roughly 294 ms in total. The swing decays from 10 to 8 to 4 on
        // alternating sides and ends at 0, so the text settles centred.
        listOf(-10f, 10f, -8f, 8f, -4f, 4f, 0f).forEach { offset ->
            shakeX.animateTo(offset, animationSpec = tween(durationMillis = 42))
        }
    }

    Box(
        modifier = Modifier
            .width(scaler.pxToDp(CreateRoleTokens.errorMessageWidthPx))
            .height(scaler.pxToDp(CreateRoleTokens.errorMessageHeightPx)),
        contentAlignment = Alignment.Center
    ) {
        // A blank message draws nothing, but the surrounding box keeps its height, so the layout
        // stays stable.
        if (!message.isNullOrBlank()) {
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(8f))
                    .offset(x = scaler.pxToDp(shakeX.value)),
                color = CreateRoleTokens.errorMessageColor,
                fontSize = scaler.pxToSp(CreateRoleTokens.errorMessageTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = scaler.pxToSp(CreateRoleTokens.errorMessageLineHeightPx),
                maxLines = 2,
                overflow = TextOverflow.Clip,
                style = TextStyle(
                    platformStyle = PlatformTextStyle(
                        includeFontPadding = false
                    )
                )
            )
        }
    }
}
