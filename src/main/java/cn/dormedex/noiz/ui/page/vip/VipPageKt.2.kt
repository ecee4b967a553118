package cn.dormedex.noiz.ui.page.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.vip.VipAlipayPayIcon
import cn.dormedex.noiz.ui.component.vip.VipWeChatPayIcon
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

// Private composables that draw a payment method card (with its icon and
// label) and a payment status message line.
@Composable
private fun VipPaymentMethodItem(
    method: VipPaymentMethod,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scaler = rememberDesignScaler()
    // The same shape is used for clip and border, so the border follows the clipped corners.
    val shape = RoundedCornerShape(scaler.pxToDp(20f))
    // clickable comes after clip, so the press ripple stays inside the rounded corners.
    Box(
        modifier = Modifier
            .size(scaler.pxToDp(335f), scaler.pxToDp(100f))
            .clip(shape)
            .background(
                brush = if (selected) {
                    // The 0x33 alpha is 51/255, about 20% opacity, so the pane behind shows
                    // through the selected tint.
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0x33FAE4D5),
                            Color(0x33F6C8AE),
                        ),
                    )
                } else {
                    // Both stops use the same colour, so the unselected card gets a flat fill
                    // while both branches still pass a Brush to background.
                    Brush.verticalGradient(
                        colors = listOf(
                            VipPageTokens.paymentUnselectedBg,
                            VipPageTokens.paymentUnselectedBg,
                        ),
                    )
                },
            )
            .then(
                if (selected) {
                    Modifier.border(
                        width = scaler.pxToDp(3f),
                        color = VipPageTokens.selectedCardBorderColor,
                        shape = shape,
                    )
                } else {
                    // An empty Modifier adds nothing to then(), so an unselected card has no
                    // border.
                    Modifier
                },
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // The Row sets its own CenterStart alignment, which overrides the Box's TopStart default.
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = scaler.pxToDp(40f)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            when (method) {
                VipPaymentMethod.WeChat -> VipWeChatPayIcon(
                    modifier = Modifier.size(scaler.pxToDp(56f)),
                )

                VipPaymentMethod.Alipay -> VipAlipayPayIcon(
                    modifier = Modifier.size(scaler.pxToDp(56f)),
                )
            }
            Spacer(modifier = Modifier.width(scaler.pxToDp(15f)))
            Text(
                text = method.label,
                color = VipPageTokens.paymentTextColor,
                fontSize = scaler.pxToSp(30f),
                fontWeight = FontWeight.Normal,
                lineHeight = scaler.pxToSp(43f),
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
        }
    }
}

@Composable
private fun VipPaymentMessage(
    message: String?,
    isError: Boolean,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // A null message shows as empty text. minLines = 1 keeps one line of height even when the text
    // is empty, so the layout does not jump when a message appears.
    Text(
        text = message.orEmpty(),
        modifier = modifier,
        color = if (isError) VipPageTokens.paymentErrorColor else VipPageTokens.paymentMessageColor,
        fontSize = scaler.pxToSp(24f),
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        lineHeight = scaler.pxToSp(32f),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        minLines = 1,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
    )
}
