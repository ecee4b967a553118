package cn.dormedex.noiz.ui.page.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import cn.dormedex.noiz.model.vip.VipProductUi
import cn.dormedex.noiz.ui.base.rememberDesignScaler

// Purchase option card of the VIP page: a clickable tile that shows a title, a price and a
// unit description; the selected card gets a gradient fill and a border.
@Composable
private fun VipPurchaseOptionCard(
    ui: VipProductUi,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Every size below is a design-pixel value passed through the scaler.
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(20f))
    val background =
        if (selected) {
            Brush.verticalGradient(
                colors = listOf(Color(0x33FAE4D5), Color(0x33F6C8AE)),
            )
        } else {
            // The unselected fill is a two-stop gradient of one colour, so both branches yield a
            // Brush and the same background overload is used.
            Brush.verticalGradient(
                colors =
                    listOf(
                        VipPageTokens.unselectedCardColor,
                        VipPageTokens.unselectedCardColor,
                    ),
            )
        }

    // The modifier order matters. Clip comes first so the fill and the click ripple follow the
    // rounded shape, and the border is drawn after the fill so it sits on top.
    Box(
        modifier =
            Modifier
                .size(scaler.pxToDp(236f), scaler.pxToDp(244f))
                .clip(shape)
                .background(background)
                .then(
                    if (selected) {
                        // The border takes the same shape as the clip so its corners match the
                        // card.
                        Modifier.border(
                            width = scaler.pxToDp(3f),
                            color = VipPageTokens.selectedCardBorderColor,
                            shape = shape,
                        )
                    } else {
                        // An empty Modifier leaves the chain unchanged for unselected cards.
                        Modifier
                    },
                ).clickable(onClick = onClick),
    ) {
        // Font padding is turned off so the fixed top offsets (30, 102, 190 px in a 244 px card)
        // alone set the vertical layout. The 20 px side padding leaves 196 of 236 px before the
        // ellipsis.
        Text(
            text = ui.title,
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(
                        start = scaler.pxToDp(20f),
                        top = scaler.pxToDp(30f),
                        end = scaler.pxToDp(20f),
                    ),
            color = VipPageTokens.cardPrimaryTextColor,
            fontSize = scaler.pxToSp(28f),
            lineHeight = scaler.pxToSp(41f),
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
        Row(
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = scaler.pxToDp(102f)),
            verticalAlignment = Alignment.Top,
        ) {
            // The Row aligns tops, so the 15 px offset lowers the 40-high symbol within the
            // 58-high price line.
            Text(
                text = "¥",
                modifier =
                    Modifier
                        .padding(top = scaler.pxToDp(15f)),
                color = VipPageTokens.cardPriceColor,
                fontSize = scaler.pxToSp(30f),
                lineHeight = scaler.pxToSp(40f),
                fontWeight = FontWeight.Medium,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
            Spacer(modifier = Modifier.width(scaler.pxToDp(4f)))
            Text(
                text = ui.priceText,
                color = VipPageTokens.cardPriceColor,
                fontSize = scaler.pxToSp(44f),
                lineHeight = scaler.pxToSp(58f),
                fontWeight = FontWeight.Medium,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
        }
        // The 14 px side padding leaves 208 of 236 px for this single line.
        Text(
            text = ui.unitDescription,
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(
                        start = scaler.pxToDp(14f),
                        top = scaler.pxToDp(190f),
                        end = scaler.pxToDp(14f),
                    ),
            color = VipPageTokens.cardSecondaryTextColor,
            fontSize = scaler.pxToSp(20f),
            lineHeight = scaler.pxToSp(22f),
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}
