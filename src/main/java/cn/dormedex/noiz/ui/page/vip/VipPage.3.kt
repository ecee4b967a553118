package cn.dormedex.noiz.ui.page.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.vip.VipCheckIcon
import cn.dormedex.noiz.ui.component.vip.VipCrossIcon

@Composable
private fun VipBenefitList(
    benefits: List<VipBenefitUi>,
    modifier: Modifier = Modifier,
) {
    // Sizes below are design pixel values converted through the scaler.
    val s = rememberDesignScaler()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(s.pxToDp(7f)),
        horizontalAlignment = Alignment.Start
    ) {
        benefits.forEach { benefit ->
            VipBenefitRow(benefit = benefit)
        }
    }
}

@Composable
private fun VipBenefitRow(
    benefit: VipBenefitUi,
) {
    val s = rememberDesignScaler()
    // Benefits not included are shown greyed out and struck through.
    val isCross = benefit.type == VipBenefitType.Cross

    Row(
        verticalAlignment = Alignment.Top,
    ) {
        // 34 matches the text's line height, so the centred icon lines up with the first line of
        // text. This holds with Top alignment even when the text wraps.
        Box(
            modifier = Modifier
                .width(s.pxToDp(30f))
                .height(s.pxToDp(34f)),
            contentAlignment = Alignment.Center,
        ) {
            when (benefit.type) {
                VipBenefitType.Check -> {
                    VipCheckIcon(
                        modifier = Modifier.size(s.pxToDp(22f)),
                    )
                }
                VipBenefitType.Cross -> {
                    VipCrossIcon(
                        modifier = Modifier.size(s.pxToDp(22f)),
                    )
                }
                // The dot always uses the enabled colour, since only Cross rows are greyed.
                VipBenefitType.Dot -> {
                    Box(
                        modifier = Modifier
                            .size(s.pxToDp(8f))
                            .background(VipPageTokens.enabledTextColor, CircleShape),
                    )
                }
            }
        }

        Spacer(modifier = Modifier.width(s.pxToDp(12f)))

        Text(
            text = benefit.text,
            modifier = Modifier.weight(1f),
            color = if (isCross) {
                VipPageTokens.disabledTextColor
            } else {
                VipPageTokens.enabledTextColor
            },
            fontSize = s.pxToSp(26f),
            fontWeight = FontWeight.Normal,
            textDecoration = if (isCross) {
                TextDecoration.LineThrough
            } else {
                TextDecoration.None
            },
            lineHeight = s.pxToSp(34f),
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
    }
}
