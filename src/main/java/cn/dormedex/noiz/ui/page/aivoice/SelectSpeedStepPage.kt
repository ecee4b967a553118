/*
 * Renders one step of a flow as a fixed-width column: a card holding a title, an AiVoiceVipBadge
 * and a speed slider, then a message line, an agreement checkbox row and two action buttons. The
 * caller owns every value except one local flag, passing in speed, enabled state, agreement,
 * message and submitting state, and getting changes back through callbacks. A press or drag on the
 * track is turned into x positions by detectSpeedSliderDrag, then into a 0..1 ratio, then by
 * toSpeedValue into a stepped, clamped speed sent to onSpeedChange. The caller feeds that speed
 * back in, which redraws the track and moves the current-speed label. Every size and position is a
 * SelectSpeedStepTokens design-pixel value converted through rememberDesignScaler.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.aivoice.AiVoiceVipBadge
import cn.dormedex.noiz.ui.component.aivoice.AiVoiceVipBadgeEdge
import cn.dormedex.noiz.ui.component.aivoice.AiVoiceVipBadgeType

import kotlin.math.round

/**
 * The page keeps no speed, agreement or submitting state of its own and only reports user actions
 * through the callbacks. When speedEnabled is false, the track cannot be dragged, and a tap on it
 * calls onUnavailableSpeedClick instead.
 */
@Composable
fun SelectSpeedStepPage(
    speed: Float,
    speedEnabled: Boolean,
    agreedToTerms: Boolean,
    message: String,
    messageVersion: Int,
    isSubmitting: Boolean,
    onSpeedChange: (Float) -> Unit,
    onAgreementChange: (Boolean) -> Unit,
    onUnavailableSpeedClick: () -> Unit,
    onPreviousClick: () -> Unit,
    onGenerateClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // A plain remember keeps this flag across recompositions but clears it when the page leaves
    // composition. Nothing here sets it back to false, so once set, the edge labels stay hidden
    // for as long as the page stays on screen.
    var hasInteractedWithSpeed by remember { mutableStateOf(false) }
    // 首次调整速度后隐藏轨道两端的速度标签。
    val handleSpeedChange = remember(onSpeedChange) {
        { newSpeed: Float ->
            hasInteractedWithSpeed = true
            // A bare tap also sets the flag, because detectSpeedSliderDrag reports the press
            // position before any movement. The wrapper is rebuilt only when onSpeedChange
            // changes, so the track's handler, which is remembered on this lambda, is not rebuilt
            // on every recomposition.
            onSpeedChange(newSpeed)
        }
    }

    // Children are laid out in a fixed order, card, message, agreement and actions, with
    // token-sized spacers between them. They are centered within contentWidthPx.
    Column(
        modifier = modifier.width(scaler.pxToDp(SelectSpeedStepTokens.contentWidthPx)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // showEdgeLabels is the inverse of the interaction flag, so the 0.5X and 1.5X labels show
        // only until the first speed change.
        SelectSpeedCard(
            speed = speed,
            speedEnabled = speedEnabled,
            showEdgeLabels = !hasInteractedWithSpeed,
            onSpeedChange = handleSpeedChange,
            onUnavailableSpeedClick = onUnavailableSpeedClick,
        )

        Spacer(modifier = Modifier.height(scaler.pxToDp(SelectSpeedStepTokens.cardToMessageGapPx)))

        SelectSpeedMessage(
            message = message,
            messageVersion = messageVersion,
        )

        Spacer(modifier = Modifier.height(scaler.pxToDp(SelectSpeedStepTokens.messageToAgreementGapPx)))

        SelectSpeedAgreementRow(
            agreed = agreedToTerms,
            onAgreementChange = onAgreementChange,
        )

        Spacer(modifier = Modifier.height(scaler.pxToDp(SelectSpeedStepTokens.agreementToActionsGapPx)))

        SelectSpeedStepActions(
            isSubmitting = isSubmitting,
            onPreviousClick = onPreviousClick,
            onGenerateClick = onGenerateClick,
        )
    }
}

@Composable
private fun SelectSpeedAgreementRow(
    agreed: Boolean,
    onAgreementChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // The lambda is keyed on agreed so that it always sends the opposite of the current value.
    // Without that key, the lambda captured at first composition would keep sending the same value
    // on every tap.
    val toggleAgreement = remember(agreed, onAgreementChange) {
        { onAgreementChange(!agreed) }
    }

    // 协议勾选区整块可点。
    Row(
        modifier = modifier
            .width(scaler.pxToDp(SelectSpeedStepTokens.agreementRowWidthPx))
            .clickable(onClick = toggleAgreement),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The box always draws its border but is filled only when agreed, and the mark inside is
        // also drawn only when agreed. Both background and border use the same radius, so the fill
        // stays inside the outline.
        Box(
            modifier = Modifier
                .padding(top = scaler.pxToDp(SelectSpeedStepTokens.agreementCheckTopInsetPx))
                .width(scaler.pxToDp(SelectSpeedStepTokens.agreementCheckSizePx))
                .height(scaler.pxToDp(SelectSpeedStepTokens.agreementCheckSizePx))
                .background(
                    color = if (agreed) SelectSpeedStepTokens.agreementCheckFillColor else Color.Transparent,
                    shape = RoundedCornerShape(scaler.pxToDp(SelectSpeedStepTokens.agreementCheckRadiusPx)),
                )
                .border(
                    width = scaler.pxToDp(SelectSpeedStepTokens.agreementCheckBorderPx),
                    color = SelectSpeedStepTokens.agreementCheckBorderColor,
                    shape = RoundedCornerShape(scaler.pxToDp(SelectSpeedStepTokens.agreementCheckRadiusPx)),
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (agreed) {
                Text(
                    text = "\u2713",
                    color = SelectSpeedStepTokens.agreementCheckMarkColor,
                    fontSize = scaler.pxToSp(SelectSpeedStepTokens.agreementCheckMarkTextSizePx),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = scaler.pxToSp(SelectSpeedStepTokens.agreementCheckMarkLineHeightPx),
                )
            }
        }

        Spacer(modifier = Modifier.width(scaler.pxToDp(SelectSpeedStepTokens.agreementCheckToTextGapPx)))

        // The fixed width makes the text wrap inside agreementTextWidthPx. Turning
        // includeFontPadding off lets the token line height alone set the spacing between lines.
        Text(
            text = "\u786E\u8BA4\u4E0D\u5C06\u672C\u4EA7\u54C1\u7528\u4E8E\u975E\u6CD5\u76EE\u7684\uFF0C\u52FE\u9009\u5373\u4EE3\u8868\u540C\u610F\u300A\u670D\u52A1\u6761\u6B3E\u300B\uFF0C\u627F\u8BFA\u5408\u6CD5\u4F7F\u7528\u4E14\u7248\u6743\u8D23\u4EFB\u81EA\u62C5\u3002",
            modifier = Modifier.width(scaler.pxToDp(SelectSpeedStepTokens.agreementTextWidthPx)),
            color = SelectSpeedStepTokens.agreementTextColor,
            fontSize = scaler.pxToSp(SelectSpeedStepTokens.agreementTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Left,
            lineHeight = scaler.pxToSp(SelectSpeedStepTokens.agreementLineHeightPx),
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}

@Composable
private fun SelectSpeedCard(
    speed: Float,
    speedEnabled: Boolean,
    showEdgeLabels: Boolean,
    onSpeedChange: (Float) -> Unit,
    onUnavailableSpeedClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()

    // The card has a fixed size and places its children by absolute design-pixel offsets from the
    // top-left corner. As a result, the title group and the slider do not push each other, and
    // neither changes the card's size.
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectSpeedStepTokens.cardWidthPx))
            .height(scaler.pxToDp(SelectSpeedStepTokens.cardHeightPx))
            .background(
                color = SelectSpeedStepTokens.cardColor,
                shape = RoundedCornerShape(scaler.pxToDp(SelectSpeedStepTokens.cardRadiusPx)),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .width(scaler.pxToDp(SelectSpeedStepTokens.titleGroupWidthPx))
                .height(scaler.pxToDp(SelectSpeedStepTokens.titleGroupHeightPx))
                .offset(x = scaler.pxToDp(SelectSpeedStepTokens.titleGroupLeftPx), y = scaler.pxToDp(SelectSpeedStepTokens.titleGroupTopPx)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed width with maxLines 1 keeps the title on one line, so the badge after it
            // stays at the same x position.
            Text(
                text = "\u8BF7\u9009\u62E9\u8BED\u901F",
                modifier = Modifier
                    .width(scaler.pxToDp(SelectSpeedStepTokens.titleTextVisualWidthPx))
                    .height(scaler.pxToDp(SelectSpeedStepTokens.titleTextHeightPx)),
                color = SelectSpeedStepTokens.titleColor,
                fontSize = scaler.pxToSp(SelectSpeedStepTokens.titleTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Left,
                lineHeight = scaler.pxToSp(SelectSpeedStepTokens.titleLineHeightPx),
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
            AiVoiceVipBadge(
                type = AiVoiceVipBadgeType.Svip,
                edge = AiVoiceVipBadgeEdge.PillOnRight,
            )
        }

        SelectSpeedSlider(
            speed = speed,
            speedEnabled = speedEnabled,
            showEdgeLabels = showEdgeLabels,
            onSpeedChange = onSpeedChange,
            onUnavailableSpeedClick = onUnavailableSpeedClick,
            modifier = Modifier.offset(x = scaler.pxToDp(SelectSpeedStepTokens.sliderLeftPx), y = scaler.pxToDp(SelectSpeedStepTokens.sliderTopPx)),
        )
    }
}

/**
 * The track fills the full slider width at touch height. The edge labels and the current label are
 * stacked over it at labelTopPx, inside the same Box.
 */
@Composable
private fun SelectSpeedSlider(
    speed: Float,
    speedEnabled: Boolean,
    showEdgeLabels: Boolean,
    onSpeedChange: (Float) -> Unit,
    onUnavailableSpeedClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // 当前速度标签以滑块位置居中，并限制在轨道宽度内。
    val labelLeftPx = (((speed - SelectSpeedStepTokens.minSpeed) / 1f).coerceIn(0f, 1f) * SelectSpeedStepTokens.sliderWidthPx - 25.5f)
        .coerceIn(SelectSpeedStepTokens.minLabelLeftPx, SelectSpeedStepTokens.maxLabelLeftPx)

    // labelLeftPx takes ratio = (speed − minSpeed) / 1, clamps it to 0..1 and multiplies it by
    // sliderWidthPx. It then subtracts 25.5 and clamps the result to [minLabelLeftPx,
    // maxLabelLeftPx], the same x positions the edge labels use, so the current label never goes
    // past either of them. For example, if sliderWidthPx were 300 and minSpeed 0.5, a speed of 1.0
    // gives ratio 0.5, then 150 − 25.5 = 124.5 before the clamp.
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectSpeedStepTokens.sliderWidthPx))
            .height(scaler.pxToDp(SelectSpeedStepTokens.sliderHeightPx)),
        contentAlignment = Alignment.TopStart,
    ) {
        SelectSpeedTrack(
            speed = speed,
            enabled = speedEnabled,
            onSpeedChange = onSpeedChange,
            onUnavailableClick = onUnavailableSpeedClick,
            modifier = Modifier
                .width(scaler.pxToDp(SelectSpeedStepTokens.sliderWidthPx))
                .height(scaler.pxToDp(SelectSpeedStepTokens.trackTouchHeightPx)),
        )

        // The edge labels are left- and right-aligned boxes placed at the two clamp bounds of the
        // current label.
        if (showEdgeLabels) {
            Text(
                text = "0.5X",
                modifier = Modifier
                    .width(scaler.pxToDp(SelectSpeedStepTokens.labelWidthPx))
                    .height(scaler.pxToDp(SelectSpeedStepTokens.labelHeightPx))
                    .offset(x = scaler.pxToDp(SelectSpeedStepTokens.minLabelLeftPx), y = scaler.pxToDp(SelectSpeedStepTokens.labelTopPx)),
                color = SelectSpeedStepTokens.edgeLabelColor,
                fontSize = scaler.pxToSp(SelectSpeedStepTokens.labelTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Left,
                lineHeight = scaler.pxToSp(SelectSpeedStepTokens.labelLineHeightPx),
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
        }

        if (showEdgeLabels) {
            Text(
                text = "1.5X",
                modifier = Modifier
                    .width(scaler.pxToDp(SelectSpeedStepTokens.labelWidthPx))
                    .height(scaler.pxToDp(SelectSpeedStepTokens.labelHeightPx))
                    .offset(
                        x = scaler.pxToDp(SelectSpeedStepTokens.maxLabelLeftPx),
                        y = scaler.pxToDp(SelectSpeedStepTokens.labelTopPx),
                    ),
                color = SelectSpeedStepTokens.edgeLabelColor,
                fontSize = scaler.pxToSp(SelectSpeedStepTokens.labelTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Right,
                lineHeight = scaler.pxToSp(SelectSpeedStepTokens.labelLineHeightPx),
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
        }

        // The speed is shown with one decimal place, so a stepped float such as 0.90000004 is
        // displayed as 0.9X. String.format uses the default locale.
        Text(
            text = String.format("%.1fX", speed),
            modifier = Modifier
                .width(scaler.pxToDp(SelectSpeedStepTokens.labelWidthPx))
                .height(scaler.pxToDp(SelectSpeedStepTokens.labelHeightPx))
                .offset(x = scaler.pxToDp(labelLeftPx), y = scaler.pxToDp(SelectSpeedStepTokens.labelTopPx)),
            color = SelectSpeedStepTokens.currentLabelColor,
            fontSize = scaler.pxToSp(SelectSpeedStepTokens.labelTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(SelectSpeedStepTokens.labelLineHeightPx),
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}

/**
 * Input and drawing are kept apart: the modifier chosen from enabled handles touch, while the
 * Canvas only reads speed and enabled.
 */
@Composable
private fun SelectSpeedTrack(
    speed: Float,
    enabled: Boolean,
    onSpeedChange: (Float) -> Unit,
    onUnavailableClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // The track width is kept in Dp and converted to pixels inside the pointer scope, because
    // pointer positions arrive in pixels.
    val trackWidth = scaler.pxToDp(SelectSpeedStepTokens.sliderWidthPx)

    // 轨道区域负责拖动速度；禁用态只吃点击提示，不触发可拖动的音轨交互。
    val trackModifier = if (enabled) {
        val updateSpeedByPosition = remember(onSpeedChange, trackWidth) {
            PointerInputEventHandler {
                // positionX is in pixels from the track's left edge. It is divided by the full
                // track width and clamped, so a drag past either end gives 0 or 1. For example, on
                // a 300px track, x = 150 gives 0.5 and x = −20 gives 0.
                detectSpeedSliderDrag { positionX ->
                    val ratio = (positionX / trackWidth.toPx()).coerceIn(0f, 1f)
                    onSpeedChange(ratio.toSpeedValue())
                }
            }
        }
        Modifier.pointerInput(Unit, updateSpeedByPosition)
    } else {
        // When disabled, a tap anywhere on the track calls onUnavailableClick, and onSpeedChange
        // is never called.
        Modifier.clickable(onClick = onUnavailableClick)
    }

    // The lambda is rebuilt when scaler, speed or enabled changes. size is read at draw time, so
    // the drawing follows the Canvas's actual size.
    val drawTrack = remember<DrawScope.() -> Unit>(scaler, speed, enabled) {
        {
            val ratio = ((speed - SelectSpeedStepTokens.minSpeed) / 1f).coerceIn(0f, 1f)
            val trackHeight = scaler.pxToDp(SelectSpeedStepTokens.trackHeightPx).toPx()
            val trackTop = scaler.pxToDp(SelectSpeedStepTokens.trackTopPx).toPx()
            val thumbDiameter = scaler.pxToDp(SelectSpeedStepTokens.thumbSizePx).toPx()
            val thumbRadius = thumbDiameter / 2f
            // The thumb center moves over the width minus one diameter and is shifted by one
            // radius, which keeps the whole thumb inside the canvas. With a 300px width and a 20px
            // thumb, ratio 0 gives 10, 0.5 gives 150 and 1 gives 290.
            val thumbCenterX = ratio * (size.width - thumbDiameter) + thumbRadius
            val activeColor = if (enabled) {
                SelectSpeedStepTokens.activeTrackColor
            } else {
                SelectSpeedStepTokens.disabledActiveTrackColor
            }

            // Draw order decides what overlaps what: the full inactive track first, then the
            // active segment from 0 to the thumb center, then the thumb on top.
            drawRoundRect(
                color = SelectSpeedStepTokens.trackColor,
                topLeft = Offset(0f, trackTop),
                size = Size(size.width, trackHeight),
                cornerRadius = CornerRadius(trackHeight / 2f),
            )
            drawRoundRect(
                color = activeColor,
                topLeft = Offset(0f, trackTop),
                size = Size(thumbCenterX, trackHeight),
                cornerRadius = CornerRadius(trackHeight / 2f),
            )
            // The circle's center y is thumbRadius, so the thumb's top meets the canvas top. The
            // track sits at trackTop, so how the two line up vertically depends only on the
            // tokens.
            drawCircle(
                color = activeColor,
                radius = thumbRadius,
                center = Offset(thumbCenterX, thumbRadius),
            )
        }
    }

    Box(
        modifier = modifier.then(trackModifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // matchParentSize makes the Canvas take the Box's size, set by the caller's modifier,
        // without affecting that size.
        Canvas(modifier = Modifier.matchParentSize(), onDraw = drawTrack)
    }
}

/**
 * awaitEachGesture starts over after each gesture ends, so this suspends for as long as the
 * pointer input is active. For each gesture it reports the press x, then every move x, until the
 * pointer with the same id lifts or is cancelled.
 */
internal suspend fun PointerInputScope.detectSpeedSliderDrag(
    onPositionChange: (Float) -> Unit,
) {
    awaitEachGesture {
        val down = awaitFirstDown()
        // 按下和拖动共用同一份位置换算逻辑。
        onPositionChange(down.position.x)
        drag(down.id) { change ->
            onPositionChange(change.position.x)
            // Only move events are consumed, and the press itself is left unconsumed. Consuming
            // the moves stops other pointer handlers, such as a scroll container, from acting on
            // the same drag.
            change.consume()
        }
    }
}

/**
 * Maps a 0..1 ratio to a speed: ratio × 1 + minSpeed, rounded to the nearest multiple of speedStep
 * and clamped to [minSpeed, maxSpeed]. kotlin.math.round rounds ties to even, so 8.5 steps become
 * 8. For example, if minSpeed were 0.5 and speedStep 0.1, a ratio of 0.37 gives 0.87, which is 8.7
 * steps, rounds to 9 and returns about 0.9.
 */
private fun Float.toSpeedValue(): Float {
    val rawSpeed = this * 1f + SelectSpeedStepTokens.minSpeed
    val steppedSpeed = round(rawSpeed / SelectSpeedStepTokens.speedStep) * SelectSpeedStepTokens.speedStep
    return steppedSpeed.coerceIn(SelectSpeedStepTokens.minSpeed, SelectSpeedStepTokens.maxSpeed)
}

@Composable
private fun SelectSpeedMessage(
    message: String,
    messageVersion: Int,
    modifier: Modifier = Modifier,
) {
    // The message and messageVersion are passed through unchanged, with token sizes and the error
    // text color.
    AiVoiceShakingMessage(
        message = message,
        messageVersion = messageVersion,
        widthPx = SelectSpeedStepTokens.messageWidthPx,
        heightPx = SelectSpeedStepTokens.messageHeightPx,
        fontSizePx = SelectSpeedStepTokens.messageTextSizePx,
        lineHeightPx = SelectSpeedStepTokens.messageLineHeightPx,
        textColor = SelectSpeedStepTokens.errorTextColor,
        modifier = modifier,
    )
}

@Composable
private fun SelectSpeedStepActions(
    isSubmitting: Boolean,
    onPreviousClick: () -> Unit,
    onGenerateClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // The box has a fixed size and places both buttons by x offsets only, so they share the same
    // top edge and height.
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectSpeedStepTokens.actionsWidthPx))
            .height(scaler.pxToDp(SelectSpeedStepTokens.actionHeightPx)),
        contentAlignment = Alignment.TopStart,
    ) {
        SelectSpeedActionButton(
            text = "\u4E0A\u4E00\u6B65",
            brush = null,
            backgroundColor = SelectSpeedStepTokens.previousButtonColor,
            onClick = onPreviousClick,
            modifier = Modifier.offset(x = scaler.pxToDp(SelectSpeedStepTokens.previousButtonLeftPx)),
        )
        // While submitting, the generate button shows different text, loses its gradient and is
        // disabled. It then uses the disabled color and has no click handler, so onGenerateClick
        // cannot fire again until isSubmitting turns false.
        SelectSpeedActionButton(
            text = if (isSubmitting) "\u63D0\u4EA4\u4E2D..." else "\u7ACB\u5373\u751F\u6210\u8BED\u97F3",
            brush = if (isSubmitting) null else SelectSpeedStepTokens.generateButtonBrush,
            enabled = !isSubmitting,
            backgroundColor = null,
            onClick = onGenerateClick,
            modifier = Modifier.offset(x = scaler.pxToDp(SelectSpeedStepTokens.generateButtonLeftPx)),
        )
    }
}

/**
 * The background is chosen in this order: a brush, if present, wins whatever the enabled state;
 * otherwise an enabled button uses backgroundColor or transparent, and a disabled one uses
 * disabledGenerateButtonColor.
 */
@Composable
private fun SelectSpeedActionButton(
    text: String,
    brush: Brush?,
    enabled: Boolean = true,
    backgroundColor: Color?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // 有渐变时使用渐变背景，否则按启用状态选择背景色。
    val buttonShape = RoundedCornerShape(scaler.pxToDp(SelectSpeedStepTokens.actionRadiusPx))
    val backgroundModifier = if (brush != null) {
        Modifier.background(brush = brush, shape = buttonShape)
    } else {
        Modifier.background(
            color = if (enabled) backgroundColor ?: Color.Transparent else SelectSpeedStepTokens.disabledGenerateButtonColor,
            shape = buttonShape,
        )
    }
    // A disabled button gets no clickable at all, so taps on it do nothing.
    val clickModifier = if (enabled) Modifier.clickable(onClick = onClick) else Modifier

    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectSpeedStepTokens.actionWidthPx))
            .height(scaler.pxToDp(SelectSpeedStepTokens.actionHeightPx))
            .then(backgroundModifier)
            .then(clickModifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = SelectSpeedStepTokens.actionTextColor,
            fontSize = scaler.pxToSp(SelectSpeedStepTokens.actionTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(SelectSpeedStepTokens.actionLineHeightPx),
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}
