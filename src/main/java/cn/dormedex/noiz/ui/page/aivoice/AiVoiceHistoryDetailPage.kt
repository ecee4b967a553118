/*
 * Shows one AI voice history record as a detail screen with a fixed layout. The screen has a back
 * control, a title, a two-by-two grid of the record's role name, creation time, status and
 * duration, a scrollable and selectable box holding its content, and a button that copies that
 * content to the clipboard. Each element is placed by an absolute offset from the page's top-left
 * corner. Those offsets and all sizes are design-pixel tokens converted through
 * rememberDesignScaler. The text box and its custom scrollbar share one ScrollState, so the thumb
 * follows the text as it scrolls.
 */
package cn.dormedex.noiz.ui.page.aivoice

import android.content.ClipData
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import cn.dormedex.noiz.model.aivoice.AiVoiceHistoryRecordUi
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import kotlinx.coroutines.launch

/**
 * Both the drawn back button and the system back gesture call the same onBack, so the caller alone
 * decides how to leave the page.
 */
@Composable
fun AiVoiceHistoryDetailPage(
    item: AiVoiceHistoryRecordUi,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    BackHandler { onBack() }

    // Children are stacked in a TopStart Box and positioned only by offset, so later children draw
    // over earlier ones wherever their design rectangles overlap.
    Box(
        modifier = modifier.width(scaler.pxToDp(AiVoiceHistoryDetailTokens.pageWidthPx)).fillMaxHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        AiVoiceHistoryBackButton(
            onClick = onBack,
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.backLeftPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.backTopPx))
        )
        Text(
            text = "详情页",
            modifier = Modifier.width(scaler.pxToDp(AiVoiceHistoryDetailTokens.titleWidthPx)).height(scaler.pxToDp(AiVoiceHistoryDetailTokens.titleHeightPx))
                .offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.titleLeftPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.titleTopPx)),
            color = AiVoiceHistoryDetailTokens.titleColor,
            fontSize = scaler.pxToSp(AiVoiceHistoryDetailTokens.titleTextSizePx),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(AiVoiceHistoryDetailTokens.titleLineHeightPx),
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
        // No offset is passed here; the grid's own Box sits at the page origin and each cell
        // offsets itself in page coordinates.
        AiVoiceHistoryDetailInfoGrid(
            item = item
        )
        AiVoiceHistoryDetailTextBox(
            text = item.content,
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.detailBoxLeftPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.detailBoxTopPx))
        )
        // setClipEntry is a suspend call, so it runs in the composition-scoped coroutine; the
        // copied text is the same item.content shown in the box above.
        AiVoiceHistoryCopyButton(
            onClick = { scope.launch { clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("AI语音历史详情", item.content))) } },
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.copyButtonLeftPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.copyButtonTopPx))
        )
    }
}

@Composable
private fun AiVoiceHistoryBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier.width(scaler.pxToDp(AiVoiceHistoryDetailTokens.backSizePx)).height(scaler.pxToDp(AiVoiceHistoryDetailTokens.backSizePx)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The chevron is three points drawn as fractions of the box size: it starts at the upper
        // right, goes to the left middle, and ends at the lower right, so it points left at any
        // scaled size.
        Canvas(Modifier.matchParentSize()) {
            // The stroke width goes from design px to dp and then to device pixels, because
            // drawPath needs raw pixels.
            val stroke = scaler.pxToDp(AiVoiceHistoryDetailTokens.backStrokeWidthPx).toPx()
            val path = Path().apply {
                moveTo(size.width * 0.62f, size.height * 0.24f)
                lineTo(size.width * 0.34f, size.height * 0.50f)
                lineTo(size.width * 0.62f, size.height * 0.76f)
            }
            drawPath(
                path = path,
                color = AiVoiceHistoryDetailTokens.backIconColor,
                style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
        }
    }
}

@Composable
private fun AiVoiceHistoryDetailInfoGrid(
    item: AiVoiceHistoryRecordUi,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Two columns at x 65 and 314; the left one is 249 wide so it ends where the right one
        // starts, and the right one is 300 wide, so it ends at 614, inside the 750 width.
        AiVoiceHistoryInfoText(
            text = "数字人：" + item.roleName,
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoLeftColumnPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoFirstRowTopPx)).width(scaler.pxToDp(249f))
        )
        AiVoiceHistoryInfoText(
            text = "创建时间：" + item.createdAt,
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoRightColumnPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoFirstRowTopPx))
        )
        AiVoiceHistoryInfoText(
            text = "状态：" + item.status.detailLabel(),
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoLeftColumnPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoSecondRowTopPx)).width(scaler.pxToDp(249f))
        )
        AiVoiceHistoryInfoText(
            text = "时长：" + item.durationText,
            modifier = Modifier.offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoRightColumnPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.infoSecondRowTopPx))
        )
    }
}

/**
 * When a caller already passes a width, as the left grid column does with 249, that outer width
 * constraint wins over the token width applied here. The right column gets only the token width.
 * With maxLines = 1, a long value is cut off rather than wrapped.
 */
@Composable
private fun AiVoiceHistoryInfoText(text: String, modifier: Modifier = Modifier) {
    val scaler = rememberDesignScaler()
    Text(
        text = text,
        modifier = modifier.width(scaler.pxToDp(AiVoiceHistoryDetailTokens.infoTextWidthPx)).height(scaler.pxToDp(AiVoiceHistoryDetailTokens.infoTextHeightPx)),
        color = AiVoiceHistoryDetailTokens.infoTextColor,
        fontSize = scaler.pxToSp(AiVoiceHistoryDetailTokens.infoTextSizePx),
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Left,
        lineHeight = scaler.pxToSp(AiVoiceHistoryDetailTokens.infoLineHeightPx),
        maxLines = 1,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    )
}

/**
 * The outer Box fixes the rounded background. The text viewport inside it is inset by the detail
 * text offsets.
 */
@Composable
private fun AiVoiceHistoryDetailTextBox(text: String, modifier: Modifier = Modifier) {
    val scaler = rememberDesignScaler()
    val scrollState = rememberScrollState()
    Box(
        modifier = modifier.width(scaler.pxToDp(AiVoiceHistoryDetailTokens.detailBoxWidthPx)).height(scaler.pxToDp(AiVoiceHistoryDetailTokens.detailBoxHeightPx)).background(
            color = AiVoiceHistoryDetailTokens.detailBoxColor,
            shape = RoundedCornerShape(scaler.pxToDp(AiVoiceHistoryDetailTokens.detailBoxRadiusPx))
        ),
        contentAlignment = Alignment.TopStart
    ) {
        // Size and offset come before verticalScroll, so the viewport keeps a fixed height. The
        // Text has no maxLines, so it wraps and grows freely, and the overflow becomes scroll
        // range.
        SelectionContainer(
            modifier = Modifier
                .width(scaler.pxToDp(AiVoiceHistoryDetailTokens.detailTextWidthPx))
                .height(scaler.pxToDp(AiVoiceHistoryDetailTokens.detailTextViewportHeightPx))
                .offset(x = scaler.pxToDp(AiVoiceHistoryDetailTokens.detailTextLeftPx), y = scaler.pxToDp(AiVoiceHistoryDetailTokens.detailTextTopPx))
                .verticalScroll(scrollState)
        ) {
            Text(
                text = text,
                color = AiVoiceHistoryDetailTokens.detailTextColor,
                fontSize = scaler.pxToSp(AiVoiceHistoryDetailTokens.detailTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Left,
                lineHeight = scaler.pxToSp(AiVoiceHistoryDetailTokens.detailLineHeightPx),
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
        // This is declared after the text, so it draws on top at the box's right edge. The padding
        // shortens it from both ends, and it reads the same scrollState the text scrolls with.
        AiVoiceHistoryDetailScrollbar(
            scrollState = scrollState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .padding(top = scaler.pxToDp(AiVoiceHistoryDetailTokens.scrollbarVerticalPaddingPx), bottom = scaler.pxToDp(AiVoiceHistoryDetailTokens.scrollbarVerticalPaddingPx))
                .width(scaler.pxToDp(AiVoiceHistoryDetailTokens.scrollbarTouchWidthPx))
        )
    }
}


/**
 * Reading maxValue during composition makes this recompose when the content's scroll range
 * changes. A range of zero means the text fits, and then no track or thumb is drawn.
 */
@Composable
private fun AiVoiceHistoryDetailScrollbar(
    scrollState: ScrollState,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val maxValue = scrollState.maxValue
    if (maxValue <= 0) return

    Canvas(modifier = modifier) {
        val trackWidth = scaler.pxToDp(AiVoiceHistoryDetailTokens.scrollbarTrackWidthPx).toPx()
        val thumbWidth = scaler.pxToDp(AiVoiceHistoryDetailTokens.scrollbarThumbWidthPx).toPx()
        val minThumbHeight = scaler.pxToDp(AiVoiceHistoryDetailTokens.scrollbarMinThumbHeightPx).toPx()

        // Both rectangles are flush with the canvas's right edge. If the thumb is wider than the
        // track, it extends further left.
        val trackX = size.width - trackWidth
        val thumbX = size.width - thumbWidth

        val visibleHeight = size.height
        // The content height is rebuilt as viewport plus scroll range, so the thumb's share of the
        // track equals the visible share of the text. For example, a 400 px viewport with maxValue
        // 600 gives 400/1000 = 0.4, which is a 160 px thumb unless the minimum height is larger.
        val totalHeight = size.height + maxValue.toFloat()
        val thumbHeightRatio = (visibleHeight / totalHeight).coerceIn(0f, 1f)
        val thumbHeight = (size.height * thumbHeightRatio).coerceAtLeast(minThumbHeight)

        // The scroll fraction maps onto the track length left over after the thumb. Continuing the
        // example, value 300 gives 0.5 × (400 − 160) = 120 px. At the end of scrolling, the
        // thumb's bottom meets the track's bottom.
        val thumbTop = (scrollState.value / maxValue.toFloat()) * (size.height - thumbHeight)

        drawRoundRect(
            color = AiVoiceHistoryDetailTokens.scrollbarTrackColor,
            topLeft = Offset(trackX, 0f),
            size = Size(trackWidth, size.height),
            cornerRadius = CornerRadius(trackWidth / 2f)
        )

        // The thumb is drawn after the track, so it paints over it. Each corner radius is half the
        // width, which gives pill-shaped ends.
        drawRoundRect(
            color = AiVoiceHistoryDetailTokens.scrollbarThumbColor,
            topLeft = Offset(thumbX, thumbTop),
            size = Size(thumbWidth, thumbHeight),
            cornerRadius = CornerRadius(thumbWidth / 2f)
        )
    }
}

/**
 * The gradient background is applied before clickable, so the tappable area is exactly the sized,
 * rounded button.
 */
@Composable
private fun AiVoiceHistoryCopyButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(AiVoiceHistoryDetailTokens.copyButtonRadiusPx))
    Box(
        modifier = modifier.width(scaler.pxToDp(AiVoiceHistoryDetailTokens.copyButtonWidthPx)).height(scaler.pxToDp(AiVoiceHistoryDetailTokens.copyButtonHeightPx)).background(
            brush = AiVoiceHistoryDetailTokens.copyButtonBrush,
            shape = shape
        ).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "复制文本",
            color = AiVoiceHistoryDetailTokens.copyTextColor,
            fontSize = scaler.pxToSp(AiVoiceHistoryDetailTokens.copyTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(AiVoiceHistoryDetailTokens.copyLineHeightPx),
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}
