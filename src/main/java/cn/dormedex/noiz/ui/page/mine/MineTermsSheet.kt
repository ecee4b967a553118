/*
 * Shows terms-of-service text in a bottom sheet inside a focusable popup with a dimmed full-screen
 * overlay behind it. On first composition a flag flips to true, which fades the overlay in and
 * slides the sheet up into place. A tap on the overlay, the back key or the confirm button each
 * call onDismiss, while the sheet absorbs its own taps. The body scrolls inside a fixed-height
 * viewport. Its measured height and the scroll state feed a private indicator that draws a track
 * and a thumb sized in proportion to the visible content. All sizes are design-pixel tokens
 * converted through the scaler.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import cn.dormedex.noiz.ui.base.rememberDesignScaler

@Composable
fun MineTermsSheet(onDismiss: () -> Unit) {
    val scaler = rememberDesignScaler()
    val scrollState = rememberScrollState()
    // Stays 0 until onSizeChanged on the body viewport reports a height, and the indicator is not
    // drawn while it is 0.
    val viewportHeight = remember { mutableIntStateOf(0) }
    // Starts false so the first frame composes with both animation targets at their hidden values,
    // giving the animations a start point.
    val entered = remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once after the first composition; flipping the flag starts both
    // animations together.
    LaunchedEffect(Unit) { entered.value = true }

    // Goes from 0 to 1 over 240 ms. The alpha is applied to the outer overlay box, so the sheet
    // drawn inside it fades in as well.
    val alpha by animateFloatAsState(
        targetValue = if (entered.value) 1f else 0f,
        animationSpec = tween(durationMillis = 240),
        label = "mine_terms_overlay_alpha"
    )
    // Starts at the enter offset and settles at 0 over 320 ms, so the slide runs longer than the
    // fade.
    val sheetOffset by animateDpAsState(
        targetValue = if (entered.value) 0.dp else scaler.pxToDp(MineTermsSheetTokens.enterOffsetYPx),
        animationSpec = tween(durationMillis = 320),
        label = "mine_terms_sheet_offset"
    )

    // Focusable, so the popup takes key input, including the back key handled below.
    Popup(
        alignment = Alignment.TopCenter,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        BackHandler(onBack = onDismiss)
        // Fills the popup and dismisses on any tap that the sheet does not consume. BottomCenter
        // alignment pins the sheet to the bottom, so a positive animated offset starts it lower
        // and it slides up.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(alpha)
                .background(MineTermsSheetTokens.overlayColor)
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Only the top corners are rounded. The clip comes before the background so the colour
            // follows the rounded shape.
            Box(
                modifier = Modifier
                    .width(scaler.pxToDp(MineTermsSheetTokens.sheetWidthPx))
                    .height(scaler.pxToDp(MineTermsSheetTokens.sheetHeightPx))
                    .offset(y = sheetOffset)
                    .clip(
                        RoundedCornerShape(
                        topStart = scaler.pxToDp(MineTermsSheetTokens.sheetTopRadiusPx),
                        topEnd = scaler.pxToDp(MineTermsSheetTokens.sheetTopRadiusPx)
                        )
                    )
                    .background(MineTermsSheetTokens.sheetColor)
                    // Consumes taps so they don't reach the dismissing overlay.
                    .clickable(onClick = {}),
                contentAlignment = Alignment.TopStart
            ) {
                // The content area is placed by explicit x and y offsets from the sheet's top-left
                // corner rather than by padding.
                Box(
                    modifier = Modifier
                        .offset(x = scaler.pxToDp(MineTermsSheetTokens.contentLeftPx), y = scaler.pxToDp(MineTermsSheetTokens.contentTopPx))
                        .width(scaler.pxToDp(MineTermsSheetTokens.contentWidthPx))
                        .height(scaler.pxToDp(MineTermsSheetTokens.contentHeightPx)),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The width of 636 design px matches the body width below, so the centred
                    // title lines up over the text. Turning off font padding lets the line-height
                    // token alone set the text box height.
                    Text(
                        text = "Indextts2 服务条款",
                        modifier = Modifier.width(scaler.pxToDp(636f)),
                        color = MineTermsSheetTokens.titleColor,
                        fontSize = scaler.pxToSp(MineTermsSheetTokens.titleTextSizePx),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = scaler.pxToSp(MineTermsSheetTokens.titleLineHeightPx),
                        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    )
                    // The fixed height bounds verticalScroll and gives it a scrollable range.
                    // onSizeChanged sits before verticalScroll, so it records the viewport's own
                    // height in pixels, not the height of the scrolled content.
                    Box(
                        modifier = Modifier
                            .offset(y = scaler.pxToDp(MineTermsSheetTokens.bodyTopOffsetPx))
                            .width(scaler.pxToDp(636f))
                            .height(scaler.pxToDp(MineTermsSheetTokens.bodyHeightPx))
                            .onSizeChanged { viewportHeight.intValue = it.height }
                            .verticalScroll(scrollState),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = MineTermsSheetContent.body,
                            modifier = Modifier.fillMaxWidth(),
                            color = MineTermsSheetTokens.contentColor,
                            fontSize = scaler.pxToSp(MineTermsSheetTokens.contentTextSizePx),
                            fontWeight = FontWeight.Normal,
                            lineHeight = scaler.pxToSp(MineTermsSheetTokens.contentLineHeightPx),
                            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                    }
                    // Draws the indicator only after the viewport has been measured and only when
                    // the text overflows, that is when maxValue is greater than 0.
                    if (viewportHeight.intValue > 0 && scrollState.maxValue > 0) {
                        // Uses the same height and vertical offset as the body viewport, so the
                        // track sits beside the text at the TopEnd edge.
                        MineTermsVerticalIndicator(
                            scrollState = scrollState,
                            viewportHeightPx = viewportHeight.intValue,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .width(scaler.pxToDp(MineTermsSheetTokens.scrollbarWidthPx))
                                .height(scaler.pxToDp(MineTermsSheetTokens.bodyHeightPx))
                                .offset(y = scaler.pxToDp(MineTermsSheetTokens.bodyTopOffsetPx))
                        )
                    }
                }
                // Anchored to the sheet's bottom edge, with bottom padding as the gap. The
                // gradient holds the start colour until 4% of the width. Tapping it dismisses the
                // sheet the same way the overlay does.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = scaler.pxToDp(MineTermsSheetTokens.confirmBottomPx))
                        .width(scaler.pxToDp(MineTermsSheetTokens.confirmWidthPx))
                        .height(scaler.pxToDp(MineTermsSheetTokens.confirmHeightPx))
                        .clip(RoundedCornerShape(scaler.pxToDp(MineTermsSheetTokens.confirmRadiusPx)))
                        .background(
                            Brush.horizontalGradient(
                                0.04f to MineTermsSheetTokens.confirmStartColor,
                                1f to MineTermsSheetTokens.confirmEndColor
                            )
                        )
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "确认",
                        color = MineTermsSheetTokens.confirmTextColor,
                        fontSize = scaler.pxToSp(MineTermsSheetTokens.confirmTextSizePx),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = scaler.pxToSp(MineTermsSheetTokens.confirmLineHeightPx),
                        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    )
                }
            }
        }
    }
}

/**
 * Draws a track plus a thumb. Size and position come from the scroll state and the viewport height
 * in pixels, and are converted back to dp by dividing by density.
 */
@Composable
private fun MineTermsVerticalIndicator(
    scrollState: androidx.compose.foundation.ScrollState,
    viewportHeightPx: Int,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    // maxValue is how far the content extends beyond the viewport, so adding the viewport gives
    // the full content height; for example, 1400 + 600 = 2000 px.
    val contentHeightPx = scrollState.maxValue + viewportHeightPx
    // Six physical pixels expressed in dp, so the bar keeps the same pixel width on any screen.
    // The radius is half the width, which gives pill-shaped ends.
    val barWidth = (6f / density.density).dp
    val radius = barWidth / 2f

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radius))
            .background(MineTermsSheetTokens.scrollbarTrackColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Thumb size follows the visible share of the content, never below 12% of the track.
        val thumbFraction = (viewportHeightPx.toFloat() / contentHeightPx).coerceIn(0.12f, 1f)
        // Guards the division below. Maps the scroll position to 0..1; for example, a value of 700
        // with a maxValue of 1400 gives 0.5.
        val scrollFraction = if (scrollState.maxValue == 0) {
            0f
        } else {
            scrollState.value.toFloat() / scrollState.maxValue.toFloat()
        }
        // Treats the viewport height as the track length, which holds because the caller gives the
        // indicator the same height as the body.
        val trackHeightPx = viewportHeightPx.toFloat()
        // The space the thumb can travel, as a share of the track. With thumbFraction at or below
        // 1 this is never negative.
        val travelRatio = maxOf(0f, 1f - thumbFraction)
        // Worked example with viewport 600 and content 2000: thumbFraction is 0.3 and travel is
        // 0.7. At half scroll the offset is 0.5 × 0.7 × 600 = 210 px. At full scroll it is 420 px,
        // and 420 plus the 180 px thumb ends exactly at the 600 px track end.
        val thumbOffsetPx = scrollFraction * travelRatio * trackHeightPx
        // Short content gives a tall thumb and long content a short one, down to the floor. For
        // example, a 100 px view of 2000 px content gives 0.05, which is raised to 0.12, so the
        // thumb is 12 px.
        val thumbHeightPx = trackHeightPx * thumbFraction
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (thumbOffsetPx / density.density).dp)
                .width(barWidth)
                .height((thumbHeightPx / density.density).dp)
                .clip(RoundedCornerShape(radius))
                .background(MineTermsSheetTokens.scrollbarThumbColor)
        )
    }
}
