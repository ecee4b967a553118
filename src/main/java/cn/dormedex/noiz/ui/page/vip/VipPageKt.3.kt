package cn.dormedex.noiz.ui.page.vip

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import kotlin.math.max

@Composable
private fun VipBuyButton(
    priceText: String,
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val buttonHeight = scaler.pxToDp(100f)
    val brush = if (enabled) {
        Brush.horizontalGradient(
            0.04f to VipPageTokens.buyButtonStartColor,
            1f to VipPageTokens.buyButtonEndColor
        )
    } else {
        // Two equal stops give a flat fill, so one background(brush) call serves both states.
        Brush.horizontalGradient(
            listOf(
                VipPageTokens.disabledBuyButtonColor,
                VipPageTokens.disabledBuyButtonColor
            )
        )
    }

    Box(
        modifier = modifier
            .height(buttonHeight)
            .clip(RoundedCornerShape(scaler.pxToDp(251f)))
            .background(brush)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (loading) "支付中..." else "¥$priceText 立即购买",
            color = VipPageTokens.buyButtonTextColor,
            fontSize = scaler.pxToSp(32f),
            fontWeight = FontWeight.Medium,
            lineHeight = scaler.pxToSp(32f),
            style = TextStyle(
                platformStyle = PlatformTextStyle(
                    includeFontPadding = false
                )
            )
        )
    }
}

@Composable
private fun HorizontalIndicator(
    state: ScrollState,
    viewportWidthPx: Int,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    // ScrollState.maxValue is the overflow beyond the viewport, so adding the viewport width gives
    // the full content width.
    val contentWidth = viewportWidthPx + state.maxValue
    // Track is 8 physical pixels high
    val trackHeight = Dp(8f / density.density)
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(trackHeight / 2))
            .background(VipPageTokens.scrollbarTrackColor),
        contentAlignment = Alignment.TopStart
    ) {
        // A zero width before layout, or content that fits, draws only the track. This also keeps
        // the divisions below away from zero.
        if (viewportWidthPx > 0 && contentWidth > viewportWidthPx) {
            // The 0.18 floor keeps the thumb grabbable on very long content.
            val thumbFraction = (viewportWidthPx.toFloat() / contentWidth).coerceIn(0.18f, 1f)
            val progress = if (state.maxValue == 0) 0f else state.value.toFloat() / state.maxValue
            val travelFraction = max(0f, 1f - thumbFraction)
            // With a 1000px viewport and maxValue 3000, the thumb is 0.25 wide. At value 1500 it
            // moves 0.5 × 0.75 × 1000 = 375px.
            val travelPx = progress * travelFraction * viewportWidthPx.toFloat()
            Box(
                modifier = Modifier
                    .fillMaxWidth(thumbFraction)
                    .align(Alignment.CenterStart)
                    .offset(x = Dp(travelPx / density.density))
                    .height(trackHeight)
                    .clip(RoundedCornerShape(trackHeight / 2))
                    .background(VipPageTokens.scrollbarThumbColor)
            )
        }
    }
}
