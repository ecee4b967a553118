package cn.dormedex.noiz.ui.page.vip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import cn.dormedex.noiz.ui.base.rememberDesignScaler

// Payment method section: a heading and a row of selectable payment options.
@Composable
private fun VipPaymentSection(
    selectedPaymentMethod: VipPaymentMethod,
    onPaymentSelected: (VipPaymentMethod) -> Unit,
    modifier: Modifier = Modifier
) {
    // Sizes are design-pixel values converted by the scaler.
    val scaler = rememberDesignScaler()
    Column(modifier = modifier) {
        // Font padding is turned off so the heading's height follows the 46px line height alone.
        Text(
            text = "请选择支付方式",
            color = Color.White,
            fontSize = scaler.pxToSp(32f),
            fontWeight = FontWeight.Medium,
            lineHeight = scaler.pxToSp(46f),
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
        Spacer(modifier = Modifier.height(scaler.pxToDp(30f)))
        Row(
            horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(13f)),
            verticalAlignment = Alignment.Top
        ) {
            // Only the methods in this list are shown. An item is highlighted when it equals
            // selectedPaymentMethod, so a selection outside the list highlights nothing. Taps are
            // reported to the caller, which holds the selection.
            listOf(
                VipPaymentMethod.Alipay
            ).forEach { item ->
                VipPaymentMethodItem(
                    item,
                    item == selectedPaymentMethod,
                    { onPaymentSelected(item) }
                )
            }
        }
    }
}
