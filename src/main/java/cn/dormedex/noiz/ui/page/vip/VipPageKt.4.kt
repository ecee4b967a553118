package cn.dormedex.noiz.ui.page.vip

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.model.vip.VipProductUi
import kotlin.math.max

@Composable
private fun VerticalIndicator(
    state: ScrollState,
    viewportHeightPx: Int,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val maxValue = state.maxValue
    val contentHeightPx = maxValue + viewportHeightPx
    // Dividing by density makes the track 6 physical pixels wide on any screen. At density 3 that
    // is 2.dp, or 6 px.
    val trackWidth = (6f / density.density).dp
    val trackShape = RoundedCornerShape(trackWidth / 2)
    Box(
        modifier = modifier
            .clip(trackShape)
            .background(VipPageTokens.scrollbarTrackColor),
    ) {
        // No thumb is drawn before the viewport is measured or while the content fits.
        if (viewportHeightPx > 0 && contentHeightPx > viewportHeightPx) {
            // The thumb never shrinks below 16% of the track. A 500 px viewport over 5000 px of
            // content gives 0.1, which is raised to 0.16.
            val thumbFraction = (viewportHeightPx.toFloat() / contentHeightPx).coerceIn(0.16f, 1f)
            val progress = if (maxValue == 0) 0f else state.value.toFloat() / maxValue
            val availableTravel = max(0f, 1f - thumbFraction)
            Box(
                modifier = Modifier
                    .fillMaxHeight(thumbFraction)
                    .align(Alignment.TopCenter)
                    .offset(y = (progress * availableTravel * viewportHeightPx / density.density).dp)
                    .width(trackWidth)
                    .clip(trackShape)
                    .background(VipPageTokens.scrollbarThumbColor),
            )
        }
    }
}

private fun Modifier.recordViewportWidth(onMeasured: (Int) -> Unit): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // This runs on every measure pass, and the size is reported without changing it.
        onMeasured(placeable.width)
        layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }

private fun Modifier.recordViewportHeight(onMeasured: (Int) -> Unit): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        onMeasured(placeable.height)
        layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }

private fun Context.findActivity(): Activity? {
    var current = this
    // This unwraps nested wrappers until it finds an Activity, and returns null if none is found.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

private fun benefitsForProduct(
    product: VipProductUi,
    vipLevel: VipLevel,
): List<VipBenefitUi> = when (product.packageType) {
    1 -> VipBenefitTexts.basic
    2, 4 -> {
        // Packages 2 and 4 show benefits based on the user's current level, not on the package
        // alone.
        val isHighTier = vipLevel == VipLevel.Svip || vipLevel == VipLevel.Enterprise
        if (isHighTier) VipBenefitTexts.enterprise else VipBenefitTexts.professional
    }
    3 -> VipBenefitTexts.characterPack(product.usedChar)
    5, 6 -> VipBenefitTexts.flagship
    else -> VipBenefitTexts.basic
}
