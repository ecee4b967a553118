package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import cn.dormedex.noiz.ui.base.rememberDesignScaler

/**
 * Message line of the generate steps that shakes each time messageVersion changes. It keeps its
 * size whether a message is shown or not.
 */
@Composable
internal fun AiVoiceShakingMessage(
    message: String?,
    messageVersion: Int,
    widthPx: Float,
    heightPx: Float,
    fontSizePx: Float,
    lineHeightPx: Float,
    textColor: Color,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val shakeX = remember { Animatable(0f) }

    LaunchedEffect(messageVersion) {
        if (message.isNullOrBlank()) {
            shakeX.snapTo(0f)
            return@LaunchedEffect
        }
        listOf(-10f, 10f, -8f, 8f, -4f, 4f, 0f).forEach { offset ->
            shakeX.animateTo(offset, animationSpec = tween(durationMillis = 42))
        }
    }

    Box(
        modifier = modifier
            .width(scaler.pxToDp(widthPx))
            .height(scaler.pxToDp(heightPx)),
        contentAlignment = Alignment.Center
    ) {
        if (!message.isNullOrBlank()) {
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(x = scaler.pxToDp(shakeX.value)),
                color = textColor,
                fontSize = scaler.pxToSp(fontSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = scaler.pxToSp(lineHeightPx),
                maxLines = 1,
                overflow = TextOverflow.Clip,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
    }
}
