/*
 * A Compose input step for entering text: a fixed-size page whose scrolling column stacks an
 * editor card, a message line and previous/next buttons, followed by a spacer as tall as the
 * keyboard. The caller owns all state (text, byteCount, maxBytes, message, messageVersion,
 * nextEnabled), and edits go back through onTextChange; this code never computes the byte count
 * itself. Sizes are pixel values from InputTextStepTokens converted through rememberDesignScaler.
 * The editor card keeps its own scroll state, which the text field and the custom scrollbar both
 * read, so the thumb tracks the text position.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import cn.dormedex.noiz.ui.base.rememberDesignScaler

/**
 * The outer Box sets a fixed viewport, and the inner Column scrolls. When the keyboard opens, the
 * trailing IME spacer makes the column taller than the viewport, so the buttons can still be
 * scrolled into view above the keyboard.
 */
@Composable
fun InputTextStepPage(
    text: String,
    placeholder: String,
    byteCount: Int,
    maxBytes: Int,
    message: String,
    messageVersion: Int,
    nextEnabled: Boolean,
    onTextChange: (String) -> Unit,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // This scroll state belongs to the whole page. It is separate from the editor's own scroll
    // state in InputTextEditorCard, so the page and the text field scroll independently.
    val scrollState = rememberScrollState()
    // The Box's height limits what is visible, while the verticalScroll column inside can be
    // taller than that height. The extra content is reached by scrolling rather than being clipped
    // away.
    Box(modifier = modifier.width(scaler.pxToDp(InputTextStepTokens.contentWidthPx)).height(scaler.pxToDp(InputTextStepTokens.pageViewportHeightPx))) {
        Column(
            modifier = Modifier.width(scaler.pxToDp(InputTextStepTokens.contentWidthPx)).verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            InputTextEditorCard(
                text = text,
                placeholder = placeholder,
                byteCount = byteCount,
                maxBytes = maxBytes,
                onTextChange = onTextChange,
            )
            Spacer(modifier = Modifier.height(scaler.pxToDp(InputTextStepTokens.cardToMessageGapPx)))
            // The message and its version are passed through unchanged. InputTextStepMessage only
            // adds this step's size, font and colour tokens.
            InputTextStepMessage(message = message, messageVersion = messageVersion)
            Spacer(modifier = Modifier.height(scaler.pxToDp(InputTextStepTokens.messageToActionsGapPx)))
            InputTextStepActions(
                onPreviousClick = onPreviousClick,
                nextEnabled = nextEnabled,
                onNextClick = onNextClick,
            )
            // 底部留出键盘高度。
            Spacer(modifier = Modifier.windowInsetsBottomHeight(WindowInsets.ime))
        }
    }
}

/**
 * The editor card is a fixed-size rounded box. The text viewport is offset inside it, the byte
 * counter is positioned by its own offsets, and the scrollbar is aligned to the right edge.
 */
@Composable
private fun InputTextEditorCard(
    text: String,
    placeholder: String,
    byteCount: Int,
    maxBytes: Int,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    val scrollState = rememberScrollState()
    // This holds the last maxValue the effect saw, so the next run can tell whether the content
    // grew. It starts at 0.
    val previousMaxScroll = remember { mutableIntStateOf(0) }

    // The effect reruns whenever the text's scrollable range changes. For example, with oldMax 120
    // and value 118 (118 ≥ 116), a new max of 160 scrolls to 160. If the user had scrolled up to
    // 50, the position stays at 50. On the first run oldMax is 0 and value 0 ≥ -4, so any positive
    // range jumps to the bottom.
    LaunchedEffect(scrollState.maxValue) {
        val oldMax = previousMaxScroll.intValue
        val newMax = scrollState.maxValue
        // 内容变高且此前停在底部附近时，滚动到新的底部。
        if (newMax > oldMax && scrollState.value >= oldMax - 4) {
            scrollState.scrollTo(newMax)
        }
        // This is updated even when the range shrinks or no scroll happens. That way the next
        // comparison starts from the latest range rather than a stale one.
        previousMaxScroll.intValue = newMax
    }

    Box(
        modifier = modifier
            .width(scaler.pxToDp(InputTextStepTokens.cardWidthPx))
            .height(scaler.pxToDp(InputTextStepTokens.cardHeightPx))
            .background(InputTextStepTokens.cardColor, RoundedCornerShape(scaler.pxToDp(InputTextStepTokens.cardRadiusPx))),
    ) {
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(InputTextStepTokens.textViewportWidthPx))
                .height(scaler.pxToDp(InputTextStepTokens.textViewportHeightPx))
                .offset(x = scaler.pxToDp(InputTextStepTokens.textViewportLeftPx), y = scaler.pxToDp(InputTextStepTokens.textViewportTopPx)),
        ) {
            // The field has a fixed size and scrolls its content with the same scrollState handed
            // to InputTextEditorScrollbar. That shared state is what ties the thumb to the text.
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .width(scaler.pxToDp(InputTextStepTokens.textViewportWidthPx))
                    .height(scaler.pxToDp(InputTextStepTokens.textViewportHeightPx))
                    .verticalScroll(scrollState),
                textStyle = TextStyle(
                    color = InputTextStepTokens.inputTextColor,
                    fontSize = scaler.pxToSp(InputTextStepTokens.inputTextSizePx),
                    lineHeight = scaler.pxToSp(InputTextStepTokens.inputLineHeightPx),
                    fontWeight = FontWeight.Normal,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
                cursorBrush = SolidColor(Color.White),
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder is shown only while the text is empty. It sits in the
                        // same Box before innerTextField, so the cursor and any typed text draw on
                        // top of it.
                        if (text.isEmpty()) {
                            Text(
                                text = placeholder,
                                modifier = Modifier.width(scaler.pxToDp(InputTextStepTokens.placeholderWidthPx)).height(scaler.pxToDp(InputTextStepTokens.placeholderHeightPx)),
                                color = InputTextStepTokens.placeholderColor,
                                fontSize = scaler.pxToSp(InputTextStepTokens.placeholderTextSizePx),
                                lineHeight = scaler.pxToSp(InputTextStepTokens.placeholderLineHeightPx),
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Left,
                                maxLines = 2,
                                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                            )
                        }
                        innerTextField()
                    }
                },
            )
        }
        // The counter reads "byteCount/maxBytes". For example, "130/120" turns the error colour
        // because 130 > 120, while "120/120" keeps the normal counter colour.
        Text(
            text = "$byteCount/$maxBytes",
            modifier = Modifier
                .width(scaler.pxToDp(InputTextStepTokens.counterWidthPx))
                .height(scaler.pxToDp(InputTextStepTokens.counterHeightPx))
                .offset(x = scaler.pxToDp(InputTextStepTokens.counterLeftPx), y = scaler.pxToDp(InputTextStepTokens.counterTopPx)),
            color = if (byteCount > maxBytes) {
                InputTextStepTokens.errorTextColor
            } else {
                InputTextStepTokens.counterTextColor
            },
            fontSize = scaler.pxToSp(InputTextStepTokens.counterTextSizePx),
            lineHeight = scaler.pxToSp(InputTextStepTokens.counterLineHeightPx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Right,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
        // The scrollbar is aligned to the card's end and fills the card's height minus equal top
        // and bottom padding. Its width is the wider touch width; the narrower track and thumb are
        // drawn inside it.
        InputTextEditorScrollbar(
            state = scrollState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .padding(top = scaler.pxToDp(InputTextStepTokens.scrollbarVerticalPaddingPx), bottom = scaler.pxToDp(InputTextStepTokens.scrollbarVerticalPaddingPx))
                .width(scaler.pxToDp(InputTextStepTokens.scrollbarTouchWidthPx)),
        )
    }
}

@Composable
private fun InputTextStepMessage(
    message: String,
    messageVersion: Int,
    modifier: Modifier = Modifier,
) {
    // Errors in this step are always shown in the error text colour, with the message's box and
    // text sizes taken from this step's tokens.
    AiVoiceShakingMessage(
        message = message,
        messageVersion = messageVersion,
        widthPx = InputTextStepTokens.messageWidthPx,
        heightPx = InputTextStepTokens.messageHeightPx,
        fontSizePx = InputTextStepTokens.messageTextSizePx,
        lineHeightPx = InputTextStepTokens.messageLineHeightPx,
        textColor = InputTextStepTokens.errorTextColor,
        modifier = modifier,
    )
}

@Composable
private fun InputTextStepActions(
    onPreviousClick: () -> Unit,
    nextEnabled: Boolean,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(modifier = modifier.width(scaler.pxToDp(InputTextStepTokens.actionsWidthPx)).height(scaler.pxToDp(InputTextStepTokens.actionHeightPx))) {
        InputTextActionButton(
            text = "上一步",
            brush = null,
            backgroundColor = InputTextStepTokens.previousButtonColor,
            onClick = onPreviousClick,
            modifier = Modifier.offset(x = scaler.pxToDp(InputTextStepTokens.previousButtonLeftPx)),
        )
        // When enabled, the next button uses the gradient brush and no fill colour. When disabled,
        // it uses a flat disabled colour. Because clickableWhenDisabled is true, taps still reach
        // onNextClick while it looks disabled, so the caller decides how to respond.
        InputTextActionButton(
            text = "下一步",
            brush = if (nextEnabled) InputTextStepTokens.nextButtonBrush else null,
            backgroundColor = if (nextEnabled) null else InputTextStepTokens.disabledButtonColor,
            enabled = nextEnabled,
            clickableWhenDisabled = true,
            onClick = onNextClick,
            modifier = Modifier.offset(x = scaler.pxToDp(InputTextStepTokens.nextButtonLeftPx)),
        )
    }
}

@Composable
private fun InputTextActionButton(
    text: String,
    brush: Brush?,
    backgroundColor: Color?,
    enabled: Boolean = true,
    clickableWhenDisabled: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    val buttonShape = RoundedCornerShape(scaler.pxToDp(InputTextStepTokens.actionRadiusPx))
    // A brush takes priority over backgroundColor. If both are null, the background is
    // transparent. Both branches apply the same action size before the background.
    val buttonBackground = if (brush != null) {
        modifier
            .width(scaler.pxToDp(InputTextStepTokens.actionWidthPx))
            .height(scaler.pxToDp(InputTextStepTokens.actionHeightPx))
            .background(brush, buttonShape)
    } else {
        modifier
            .width(scaler.pxToDp(InputTextStepTokens.actionWidthPx))
            .height(scaler.pxToDp(InputTextStepTokens.actionHeightPx))
            .background(backgroundColor ?: Color.Transparent, buttonShape)
    }
    // The click handler is attached only when the button is enabled or explicitly allowed to be
    // clicked while disabled. The previous button uses the defaults, so it is always clickable.
    val buttonModifier = if (enabled || clickableWhenDisabled) {
        buttonBackground.clickable(onClick = onClick)
    } else {
        buttonBackground
    }
    Box(
        modifier = buttonModifier,
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = InputTextStepTokens.actionTextColor,
            fontSize = scaler.pxToSp(InputTextStepTokens.actionTextSizePx),
            lineHeight = scaler.pxToSp(InputTextStepTokens.actionLineHeightPx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}

@Composable
private fun InputTextEditorScrollbar(
    state: ScrollState,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    val maxScroll = state.maxValue
    // This returns before drawing anything when the text fits without scrolling, so no track or
    // thumb appears.
    if (maxScroll <= 0) return

    Canvas(modifier = modifier) {
        val trackWidth = scaler.pxToDp(InputTextStepTokens.scrollbarTrackWidthPx).toPx()
        val thumbWidth = scaler.pxToDp(InputTextStepTokens.scrollbarThumbWidthPx).toPx()
        val minThumbHeight = scaler.pxToDp(InputTextStepTokens.scrollbarMinThumbHeightPx).toPx()
        // The x positions are measured back from the right edge. This keeps both the track and the
        // thumb flush right, whichever of the two is wider.
        val trackX = size.width - trackWidth
        val thumbX = size.width - thumbWidth
        // The visible fraction is the canvas height over the canvas height plus the scroll range.
        // For example, a height of 300 with maxScroll 600 gives 1/3, so the thumb is 100 tall
        // unless minThumbHeight is larger.
        val visibleRatio = (size.height / (size.height + maxScroll)).coerceIn(0f, 1f)
        val thumbHeight = (size.height * visibleRatio).coerceAtLeast(minThumbHeight)
        // The scroll fraction is mapped onto the track space left over after the thumb. For
        // example, value 300 of 600 with height 300 and thumb 100 gives thumbTop = 0.5 × 200 =
        // 100.
        val thumbTop = (state.value.toFloat() / maxScroll.toFloat()) * (size.height - thumbHeight)

        // The track is drawn first so the thumb paints over it. A corner radius of half the width
        // gives both shapes pill-shaped ends.
        drawRoundRect(
            color = InputTextStepTokens.scrollbarTrackColor,
            topLeft = Offset(trackX, 0f),
            size = Size(trackWidth, size.height),
            cornerRadius = CornerRadius(trackWidth / 2f, trackWidth / 2f),
        )
        drawRoundRect(
            color = InputTextStepTokens.scrollbarThumbColor,
            topLeft = Offset(thumbX, thumbTop),
            size = Size(thumbWidth, thumbHeight),
            cornerRadius = CornerRadius(thumbWidth / 2f, thumbWidth / 2f),
        )
    }
}
