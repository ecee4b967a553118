package cn.dormedex.noiz.ui.page.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

// Product status card on the VIP page: a rounded box holding an optional
// loading spinner, the status text, and an optional action text that can be tapped.
@Composable
private fun VipProductStatus(
    text: String,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null
) {
    // All sizes below are design pixels converted through the scaler.
    val scaler = rememberDesignScaler()

    // The clip comes before the background so the fill takes the rounded corners; with the two
    // swapped, the corners would stay square.
    Box(
        modifier = modifier
            .height(scaler.pxToDp(244f))
            .clip(RoundedCornerShape(scaler.pxToDp(20f)))
            .background(VipPageTokens.unselectedCardColor),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.padding(horizontal = scaler.pxToDp(24f)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(scaler.pxToDp(32f)),
                    color = VipPageTokens.scrollbarThumbColor,
                    strokeWidth = scaler.pxToDp(3f)
                )
                // This gap belongs to the spinner, so when not loading the text has no leading
                // space and stays centered.
                Spacer(modifier = Modifier.width(scaler.pxToDp(16f)))
            }
            // Font padding is off so the 34-px line height alone sets the text height, matching
            // the action text.
            Text(
                text = text,
                color = VipPageTokens.enabledTextColor,
                fontSize = scaler.pxToSp(26f),
                fontWeight = FontWeight.Normal,
                lineHeight = scaler.pxToSp(34f),
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
            // The action shows only when both its text and its handler are given; if either is
            // null, neither the action nor its 20-px gap is drawn.
            if (actionText != null && onActionClick != null) {
                Spacer(modifier = Modifier.width(scaler.pxToDp(20f)))
                Text(
                    text = actionText,
                    modifier = Modifier.clickable(onClick = onActionClick),
                    color = VipPageTokens.scrollbarThumbColor,
                    fontSize = scaler.pxToSp(26f),
                    fontWeight = FontWeight.Medium,
                    lineHeight = scaler.pxToSp(34f),
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )
            }
        }
    }
}
