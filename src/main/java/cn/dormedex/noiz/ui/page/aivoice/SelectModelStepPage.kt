/*
 * Builds the model-choice step of AI voice generation as a Compose screen. SelectModelStepPage
 * keeps the models that pass showModel and splits a fixed content width into equal buttons. Each
 * button click goes through login, permission and model checks before it reaches one of the
 * caller's callbacks. Below the buttons sit the selected model's description, a message area and
 * the previous/next actions. The selection and message live with the caller; the page itself only
 * remembers whether the IndexTts2 config sheet is open.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import cn.dormedex.noiz.model.aivoice.AiVoiceGenerationModel
import cn.dormedex.noiz.model.aivoice.IndexTts2Config
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.aivoice.AiVoiceVipBadge
import cn.dormedex.noiz.ui.component.aivoice.AiVoiceVipBadgeEdge
import cn.dormedex.noiz.ui.component.aivoice.AiVoiceVipBadgeType

/**
 * Model selection step of AI voice generation.
 */
@Composable
fun SelectModelStepPage(
    isLoggedIn: Boolean,
    selectedModel: AiVoiceGenerationModel?,
    confirmedIndexTts2Config: IndexTts2Config,
    message: String?,
    messageVersion: Int,
    canUseModel: (AiVoiceGenerationModel) -> Boolean,
    onModelSelected: (AiVoiceGenerationModel) -> Boolean,
    onRequireLogin: () -> Unit,
    onIndexTts2ConfigConfirmed: (IndexTts2Config) -> Unit,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
    showModel: (AiVoiceGenerationModel) -> Boolean,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    var showConfigSheet by remember { mutableStateOf(false) }
    // Buttons appear in enum declaration order, minus any model that showModel rejects.
    val models = AiVoiceGenerationModel.entries.filter(showModel)
    // Each button gets an equal share of the width left after the gaps between buttons. For
    // example, a 600px width with a 20px gap and three models gives (600 - 40) / 3 ≈ 186.67px per
    // button.
    val buttonWidth = (
        SelectModelStepTokens.contentWidthPx -
            SelectModelStepTokens.modelButtonGapPx * (models.size - 1)
        ) / models.size

    Column(
        modifier = modifier.width(scaler.pxToDp(SelectModelStepTokens.contentWidthPx)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.width(scaler.pxToDp(SelectModelStepTokens.contentWidthPx)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A gap is added only between neighbours, so there are models.size - 1 gaps, which
            // matches the subtraction in buttonWidth.
            models.forEachIndexed { index, model ->
                AiVoiceModelOptionButton(
                    model = model,
                    selected = model == selectedModel,
                    enabled = canUseModel(model),
                    buttonWidthPx = buttonWidth,
                    onClick = {
                        if (!isLoggedIn) {
                            // Login is checked first, so a logged-out user never reaches selection
                            // or the config sheet.
                            onRequireLogin()
                        } else if (!canUseModel(model)) {
                            // A model the user cannot use is still handed to onModelSelected,
                            // which leaves the response to the caller; the Boolean it returns is
                            // ignored here.
                            onModelSelected(model)
                        } else if (model == AiVoiceGenerationModel.IndexTts2) {
                            // A usable IndexTts2 is never passed to onModelSelected by this page;
                            // the page only reports the config confirmed in the sheet.
                            showConfigSheet = true
                        } else {
                            onModelSelected(model)
                        }
                    }
                )
                if (index != models.lastIndex) {
                    Spacer(Modifier.width(scaler.pxToDp(SelectModelStepTokens.modelButtonGapPx)))
                }
            }
        }

        Spacer(Modifier.height(scaler.pxToDp(SelectModelStepTokens.buttonsToDescriptionGapPx)))
        // Shows the description of the current selection; with no selection the text is empty.
        SelectModelDescription(model = selectedModel)
        Spacer(Modifier.height(scaler.pxToDp(SelectModelStepTokens.descriptionToMessageGapPx)))
        SelectModelMessage(
            message = message,
            messageVersion = messageVersion
        )
        Spacer(Modifier.height(scaler.pxToDp(SelectModelStepTokens.messageToActionsGapPx)))
        // Next is styled as enabled only once a model is selected.
        SelectModelStepActions(
            nextEnabled = selectedModel != null,
            onPreviousClick = onPreviousClick,
            onNextClick = onNextClick
        )
    }

    // The sheet is composed outside the Column so that it is not laid out inside the fixed-width
    // content. It opens with the last confirmed config, and dismissing it closes it without
    // reporting anything.
    if (showConfigSheet) {
        IndexTts2ConfigSheet(
            initialConfig = confirmedIndexTts2Config,
            onConfirm = {
                onIndexTts2ConfigConfirmed(it)
                showConfigSheet = false
            },
            onDismiss = { showConfigSheet = false }
        )
    }
}

/**
 * Draws one model choice. When the model is both selected and enabled it gets a model-specific
 * gradient. Otherwise it gets the flat unselected brush plus a thin outline, grey when the model
 * is disabled. An optional VIP badge sits on its right edge.
 */
@Composable
private fun AiVoiceModelOptionButton(
    model: AiVoiceGenerationModel,
    selected: Boolean,
    enabled: Boolean,
    buttonWidthPx: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(SelectModelStepTokens.modelButtonRadiusPx))
    val selectedColors = getSelectedColors(model)
    // The button stays clickable even when disabled, so the page's onClick decides what a tap on
    // an unusable model does.
    val buttonModifier = modifier
        .width(scaler.pxToDp(buttonWidthPx))
        .height(scaler.pxToDp(SelectModelStepTokens.modelButtonHeightPx))
        .background(
            brush = if (selected && enabled) {
                // An end of Offset.Infinite makes the gradient run from the top-left corner to the
                // far corner of the drawing area, whatever size the button has.
                Brush.linearGradient(
                    colors = selectedColors,
                    start = Offset(0f, 0f),
                    end = Offset.Infinite
                )
            } else {
                SelectModelStepTokens.unselectedButtonBrush
            },
            shape = shape
        )
        .clickable(onClick = onClick)

    Box(modifier = buttonModifier) {
        // The outline is drawn only when the gradient is not shown, so a selected and enabled
        // button has no border.
        if (!selected || !enabled) {
            Canvas(modifier = Modifier.matchParentSize()) {
                // The stroke width is in raw pixels, not design units, so the line stays one
                // device pixel thick at any scale.
                val strokeWidth = 1f
                val borderColor =
                    if (enabled) {
                        SelectModelStepTokens.unselectedBorderColor
                    } else {
                        SelectModelStepTokens.disabledBorderColor
                    }
                // The rectangle is inset by half the stroke on each side because a stroke is
                // centred on its path. With a 1px stroke, the offset is 0.5 and the size shrinks
                // by 1, so the whole line stays inside the canvas instead of being half clipped.
                drawRoundRect(
                    color = borderColor,
                    topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                    size = Size(size.width - strokeWidth, size.height - strokeWidth),
                    cornerRadius = CornerRadius(
                        x = scaler.pxToDp(SelectModelStepTokens.modelButtonRadiusPx).toPx(),
                        y = scaler.pxToDp(SelectModelStepTokens.modelButtonRadiusPx).toPx()
                    ),
                    style = Stroke(width = strokeWidth)
                )
            }
        }

        Box(
            modifier = Modifier.matchParentSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = model.label,
                color =
                    if (enabled) {
                        SelectModelStepTokens.modelTextColor
                    } else {
                        SelectModelStepTokens.disabledModelTextColor
                    },
                fontSize = scaler.pxToSp(SelectModelStepTokens.modelTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = scaler.pxToSp(SelectModelStepTokens.modelLineHeightPx),
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }

        // The badge's x is the button width minus the badge width, which pins the badge to the
        // right edge. A model whose badge type is null shows no badge.
        model.badgeType()?.let { badgeType ->
            AiVoiceVipBadge(
                type = badgeType,
                edge = AiVoiceVipBadgeEdge.PillOnLeft,
                modifier = Modifier.offset(
                    x = scaler.pxToDp(buttonWidthPx - SelectModelStepTokens.badgeWidthPx),
                    y = scaler.pxToDp(SelectModelStepTokens.badgeTopPx)
                )
            )
        }
    }
}

@Composable
private fun SelectModelDescription(
    model: AiVoiceGenerationModel?,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // The fixed width and height keep the message and actions in the same place whether the
    // description is empty, short or cut off with an ellipsis.
    Text(
        text = model?.description.orEmpty(),
        modifier = modifier
            .width(scaler.pxToDp(SelectModelStepTokens.descriptionWidthPx))
            .height(scaler.pxToDp(SelectModelStepTokens.descriptionHeightPx)),
        color = SelectModelStepTokens.descriptionTextColor,
        fontSize = scaler.pxToSp(SelectModelStepTokens.descriptionTextSizePx),
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Left,
        lineHeight = scaler.pxToSp(SelectModelStepTokens.descriptionLineHeightPx),
        overflow = TextOverflow.Ellipsis,
        maxLines = SelectModelStepTokens.descriptionMaxLines,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    )
}

@Composable
private fun SelectModelMessage(
    message: String?,
    messageVersion: Int,
    modifier: Modifier = Modifier
) {
    // Passes the message, its version and the step's sizing and error colour to the shared message
    // component.
    AiVoiceShakingMessage(
        message = message,
        messageVersion = messageVersion,
        widthPx = SelectModelStepTokens.messageWidthPx,
        heightPx = SelectModelStepTokens.messageHeightPx,
        fontSizePx = SelectModelStepTokens.messageTextSizePx,
        lineHeightPx = SelectModelStepTokens.messageLineHeightPx,
        textColor = SelectModelStepTokens.errorTextColor,
        modifier = modifier
    )
}

@Composable
private fun SelectModelStepActions(
    nextEnabled: Boolean,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // The two action buttons are placed by explicit x offsets inside a top-start Box rather than
    // by a Row, so their positions come straight from the tokens.
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectModelStepTokens.actionsWidthPx))
            .height(scaler.pxToDp(SelectModelStepTokens.actionHeightPx)),
        contentAlignment = Alignment.TopStart
    ) {
        SelectModelActionButton(
            text = "上一步",
            brush = null,
            backgroundColor = SelectModelStepTokens.previousButtonColor,
            onClick = onPreviousClick,
            modifier = Modifier.offset(x = scaler.pxToDp(SelectModelStepTokens.previousButtonLeftPx))
        )

        // Next stays clickable while disabled, so onNextClick still fires without a selection;
        // only its look changes to the disabled colour.
        SelectModelActionButton(
            text = "下一步",
            brush = if (nextEnabled) SelectModelStepTokens.nextButtonBrush else null,
            backgroundColor = if (nextEnabled) null else SelectModelStepTokens.disabledButtonColor,
            enabled = nextEnabled,
            clickableWhenDisabled = true,
            onClick = onNextClick,
            modifier = Modifier.offset(x = scaler.pxToDp(SelectModelStepTokens.nextButtonLeftPx))
        )
    }
}

/**
 * Draws an action button whose background is the brush if one is given, else the colour, else
 * transparent. It is clickable when enabled or when clickableWhenDisabled is set.
 */
@Composable
private fun SelectModelActionButton(
    text: String,
    brush: Brush?,
    backgroundColor: Color?,
    enabled: Boolean = true,
    clickableWhenDisabled: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(SelectModelStepTokens.actionRadiusPx))
    val buttonModifier = modifier
        .width(scaler.pxToDp(SelectModelStepTokens.actionWidthPx))
        .height(scaler.pxToDp(SelectModelStepTokens.actionHeightPx))
        .then(
            if (brush != null) {
                Modifier.background(brush, shape)
            } else {
                Modifier.background(backgroundColor ?: Color.Transparent, shape)
            }
        )
    // If neither flag is set, the plain Modifier adds no click handling, so taps do nothing.
    val clickModifier =
        if (enabled || clickableWhenDisabled) {
            Modifier.clickable(onClick = onClick)
        } else {
            Modifier
        }

    Box(
        modifier = buttonModifier.then(clickModifier),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = SelectModelStepTokens.actionTextColor,
            fontSize = scaler.pxToSp(SelectModelStepTokens.actionTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(SelectModelStepTokens.actionLineHeightPx),
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * The when is exhaustive over the enum, so a new model will not compile until its badge is chosen
 * here.
 */
private fun AiVoiceGenerationModel.badgeType(): AiVoiceVipBadgeType? =
    when (this) {
        AiVoiceGenerationModel.IndexTts15 -> null
        AiVoiceGenerationModel.IndexTts2 -> AiVoiceVipBadgeType.Svip
        AiVoiceGenerationModel.MultiVoice -> AiVoiceVipBadgeType.Enterprise
    }

/**
 * Chooses the gradient colours for a selected button by model; like badgeType, a new enum entry
 * must be added here.
 */
private fun getSelectedColors(model: AiVoiceGenerationModel): List<Color> =
    when (model) {
        AiVoiceGenerationModel.IndexTts15 -> SelectModelStepTokens.indexTts15Colors
        AiVoiceGenerationModel.IndexTts2 -> SelectModelStepTokens.indexTts24Colors
        AiVoiceGenerationModel.MultiVoice -> SelectModelStepTokens.multiVoiceColors
    }
