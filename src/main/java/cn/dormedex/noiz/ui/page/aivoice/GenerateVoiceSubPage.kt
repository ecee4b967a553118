/*
 * Renders the AI voice generation wizard and its progress header. GenerateVoiceSubPage holds no
 * state of its own: it reads uiState from the generation view model and the role list view model,
 * picks one step body from the current step, and forwards every user action back to
 * AiVoiceGenerateViewModel, passing vipLevel along where permissions depend on it.
 * AiVoiceGenerateSteps draws the header by placing a Canvas of connector bars, a circle for each
 * step and a label for each step at absolute offsets. Those offsets are design-pixel values from
 * GenerateVoiceTokens, converted through the design scaler.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateStep
import cn.dormedex.noiz.data.aivoice.AiVoiceGenerateViewModel
import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.aivoice.AiVoiceStepDoneIcon

/**
 * Recomposes whenever either view model's uiState changes. vipLevel is passed into each gating
 * call at call time, so a change of level is picked up on the next recomposition without resetting
 * the wizard.
 */
@Composable
fun GenerateVoiceSubPage(
    isLoggedIn: Boolean,
    vipLevel: VipLevel,
    viewModel: AiVoiceGenerateViewModel,
    roleListViewModel: RoleListViewModel,
    onCreateRoleClick: () -> Unit,
    onShowLoginDialog: () -> Unit,
    onGenerateSuccess: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    val uiState = viewModel.uiState
    val roleUiState = roleListViewModel.uiState
    // The roles are remapped on each recomposition. displayRoles is whatever the generation view
    // model chooses to show for this mapped list, and both the role selector and the selection
    // sync below use it.
    val mappedRoles = roleUiState.items.map { role -> role.toAiVoiceRoleUi() }
    val displayRoles = viewModel.displayRoles(mappedRoles)
    // Example roles are only needed once the user's own role list has loaded empty without error.
    val shouldLoadExample = roleUiState.hasLoaded &&
        mappedRoles.isEmpty() &&
        !roleUiState.isLoading &&
        roleUiState.errorMessage == null
    // Keyed on hasLoaded as well, so the list loads again after a reset for a changed account.
    LaunchedEffect(roleListViewModel, roleUiState.hasLoaded) {
        roleListViewModel.loadRolesIfNeeded()
    }
    // Restarts only when the flag changes value, and loads only on the change to true, so a later
    // change back to false does not clear anything.
    LaunchedEffect(shouldLoadExample) {
        if (shouldLoadExample) {
            viewModel.loadExampleRolesIfNeeded()
        }
    }
    // LaunchedEffect compares keys with equals, so a freshly mapped list that equals the previous
    // one does not restart it. The selection is synced only when the shown roles actually differ.
    LaunchedEffect(displayRoles) {
        viewModel.syncRoleSelection(displayRoles)
    }
    // On the first step the handler is disabled, so system back falls through to whatever handler
    // sits outside this page. On every other step, back moves the wizard one step back.
    BackHandler(enabled = uiState.currentStep != AiVoiceGenerateStep.SelectVoiceRole) {
        viewModel.goPrevious()
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The progress header sits above every step body. Each branch then adds the same gap
        // before its own content.
        AiVoiceGenerateSteps(currentStep = uiState.currentStep)
        when (uiState.currentStep) {
            AiVoiceGenerateStep.SelectVoiceRole -> {
                Spacer(modifier = Modifier.height(scaler.pxToDp(GenerateVoiceTokens.stepsToContentGapPx)))
                SelectVoiceRoleStepPage(
                    roles = displayRoles,
                    selectedRoleId = uiState.selectedRoleId,
                    isLoading = roleUiState.isLoading || (
                        mappedRoles.isEmpty() && uiState.isLoadingExampleRoles
                    ),
                    errorMessage = roleUiState.errorMessage
                        ?: if (mappedRoles.isEmpty()) uiState.exampleRoleErrorMessage else null,
                    useExampleRoles = viewModel.shouldUseExampleRoles(mappedRoles),
                    message = uiState.message,
                    onRoleSelected = viewModel::selectRole,
                    onRetryClick = {
                        if (roleUiState.errorMessage != null) {
                            roleListViewModel.refreshRoles()
                        } else {
                            viewModel.refreshExampleRoles()
                        }
                    },
                    onCreateRoleClick = onCreateRoleClick,
                    nextEnabled = !uiState.selectedRoleId.isNullOrBlank(),
                    onNextClick = { viewModel.goNext(vipLevel) },
                )
            }

            AiVoiceGenerateStep.InputText -> {
                Spacer(modifier = Modifier.height(scaler.pxToDp(GenerateVoiceTokens.stepsToContentGapPx)))
                // Next is enabled exactly when the validation for the current VIP level returns
                // null. Both the byte limit and the placeholder are also taken from that level.
                InputTextStepPage(
                    text = uiState.inputText,
                    placeholder = viewModel.inputTextPlaceholder(vipLevel),
                    byteCount = viewModel.inputTextByteCount(),
                    maxBytes = viewModel.inputTextMaxBytes(vipLevel),
                    message = uiState.message.orEmpty(),
                    messageVersion = uiState.messageVersion,
                    nextEnabled = viewModel.inputTextValidationMessage(vipLevel) == null,
                    onTextChange = viewModel::updateInputText,
                    onPreviousClick = viewModel::goPrevious,
                    onNextClick = { viewModel.goNext(vipLevel) },
                )
            }

            AiVoiceGenerateStep.SelectModel -> {
                Spacer(modifier = Modifier.height(scaler.pxToDp(GenerateVoiceTokens.stepsToContentGapPx)))
                // Visibility and usability of each model are asked per model through lambdas, so
                // this page does not decide which models a level may use. The index-tts2
                // configuration shown is the confirmed one held in uiState.
                SelectModelStepPage(
                    isLoggedIn = isLoggedIn,
                    selectedModel = uiState.selectedModel,
                    confirmedIndexTts2Config = uiState.indexTts2Config,
                    message = uiState.message,
                    messageVersion = uiState.messageVersion,
                    canUseModel = { model -> viewModel.canUseModel(model, vipLevel) },
                    showModel = { model -> viewModel.shouldShowModel(model, vipLevel) },
                    onModelSelected = { model -> viewModel.selectModel(model, vipLevel) },
                    onRequireLogin = onShowLoginDialog,
                    onIndexTts2ConfigConfirmed = viewModel::updateIndexTts2Config,
                    onPreviousClick = viewModel::goPrevious,
                    onNextClick = { viewModel.goNext(vipLevel) },
                )
            }

            AiVoiceGenerateStep.SelectSpeed -> {
                Spacer(modifier = Modifier.height(scaler.pxToDp(GenerateVoiceTokens.stepsToContentGapPx)))
                // The generate button hands onGenerateSuccess to submitGeneration, which is where
                // the success callback reaches this page. isSubmitting is passed down so the step
                // page can reflect a submission that is in progress.
                SelectSpeedStepPage(
                    speed = uiState.speed,
                    speedEnabled = viewModel.canUseSpeed(vipLevel),
                    agreedToTerms = uiState.agreedToTerms,
                    message = uiState.message.orEmpty(),
                    messageVersion = uiState.messageVersion,
                    isSubmitting = uiState.isSubmitting,
                    onSpeedChange = { speed -> viewModel.updateSpeed(speed, vipLevel) },
                    onAgreementChange = viewModel::updateTermsAgreement,
                    onUnavailableSpeedClick = viewModel::showSpeedPermissionMessage,
                    onPreviousClick = viewModel::goPrevious,
                    onGenerateClick = { viewModel.submitGeneration(vipLevel, onGenerateSuccess) },
                )
            }
        }
    }
}

/**
 * Every child is placed by offset from the top-left of a fixed-size Box. stepCirclePositionsPx is
 * indexed by enum position, so it needs at least one entry per AiVoiceGenerateStep entry, or the
 * lookup throws IndexOutOfBoundsException.
 */
@Composable
fun AiVoiceGenerateSteps(
    currentStep: AiVoiceGenerateStep,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(GenerateVoiceTokens.contentWidthPx))
            .height(scaler.pxToDp(GenerateVoiceTokens.stepsHeightPx)),
        contentAlignment = Alignment.TopStart,
    ) {
        AiVoiceStepLines(
            modifier = Modifier.offset(
                x = scaler.pxToDp(GenerateVoiceTokens.stepLineGroupLeftPx),
                y = scaler.pxToDp(0f),
            ),
        )
        AiVoiceGenerateStep.entries.forEachIndexed { index, step ->
            val circleOffset = GenerateVoiceTokens.stepCirclePositionsPx[index]
            // Circle positions are relative to the line group, so the group's left offset is added
            // to put them in the same frame as the Canvas, which is shifted by that same amount.
            val circleLeftX = circleOffset + GenerateVoiceTokens.stepLineGroupLeftPx
            val labelWidth = step.labelWidthPx
            // Adding 25, half the 50-wide circle, turns the circle's left edge into its center.
            // With circleLeftX 62 and a label 100 wide, the center is 87 and the label starts at 37.
            val circleCenterX = 25f + circleLeftX
            val labelX = circleCenterX - (labelWidth / 2f)
            // Relies on the enum's declaration order matching the wizard order. Steps before the
            // current one show the done icon, while the current step and later ones show their
            // number.
            if (step.ordinal < currentStep.ordinal) {
                AiVoiceStepDoneIcon(
                    modifier = Modifier
                        .size(scaler.pxToDp(GenerateVoiceTokens.stepCircleSizePx))
                        .offset(
                            x = scaler.pxToDp(circleLeftX),
                            y = scaler.pxToDp(GenerateVoiceTokens.stepCircleTopPx),
                        ),
                )
            } else {
                AiVoiceStepNumber(
                    number = step.number,
                    modifier = Modifier.offset(
                        x = scaler.pxToDp(circleLeftX),
                        y = scaler.pxToDp(GenerateVoiceTokens.stepCircleTopPx),
                    ),
                )
            }
            // The label's width comes from the step itself, so centring it under its circle
            // depends on labelX being computed with that same width. maxLines = 1 keeps a long
            // label from growing taller than stepLabelHeightPx.
            Text(
                text = step.label,
                modifier = Modifier
                    .width(scaler.pxToDp(labelWidth))
                    .height(scaler.pxToDp(GenerateVoiceTokens.stepLabelHeightPx))
                    .offset(
                        x = scaler.pxToDp(labelX),
                        y = scaler.pxToDp(GenerateVoiceTokens.stepLabelTopPx),
                    ),
                color = GenerateVoiceTokens.stepLabelColor,
                fontSize = scaler.pxToSp(GenerateVoiceTokens.stepLabelTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = scaler.pxToSp(GenerateVoiceTokens.stepLabelLineHeightPx),
                maxLines = 1,
            )
        }
    }
}

/**
 * The bars are drawn in the Canvas's own coordinates, so stepLineLeftPositionsPx are measured from
 * the line group's left edge rather than from the header.
 */
@Composable
private fun AiVoiceStepLines(
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Canvas(
        modifier = modifier
            .width(scaler.pxToDp(GenerateVoiceTokens.stepLineGroupWidthPx))
            .height(scaler.pxToDp(50f)),
    ) {
        // Design pixels are converted to dp and then to device pixels, because DrawScope works in
        // pixels. This keeps the bars scaled the same way as the circles and labels laid out
        // beside them.
        val lineWidth = scaler.pxToDp(GenerateVoiceTokens.stepLineWidthPx).toPx()
        val lineHeight = scaler.pxToDp(GenerateVoiceTokens.stepLineHeightPx).toPx()
        val lineTop = scaler.pxToDp(GenerateVoiceTokens.stepLineTopPx).toPx()
        GenerateVoiceTokens.stepLineLeftPositionsPx.forEach { lineLeft ->
            drawRoundRect(
                color = GenerateVoiceTokens.stepLineColor,
                topLeft = Offset(
                    x = scaler.pxToDp(lineLeft).toPx(),
                    y = lineTop,
                ),
                size = Size(width = lineWidth, height = lineHeight),
                cornerRadius = CornerRadius(lineHeight / 2f),
            )
        }
    }
}

/**
 * Used for the current step and any later step. It draws a filled circle of the token size with
 * the step number centred inside it.
 */
@Composable
private fun AiVoiceStepNumber(
    number: Int,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .size(scaler.pxToDp(GenerateVoiceTokens.stepCircleSizePx))
            .background(
                color = GenerateVoiceTokens.stepCircleColor,
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = number.toString(),
            color = GenerateVoiceTokens.stepNumberColor,
            fontSize = scaler.pxToSp(GenerateVoiceTokens.stepNumberTextSizePx),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(GenerateVoiceTokens.stepNumberLineHeightPx),
            maxLines = 1,
        )
    }
}
