package cn.dormedex.noiz.ui.page.vip

import android.app.Activity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import cn.dormedex.noiz.data.vip.VipViewModel
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.model.vip.VipProductUi
import cn.dormedex.noiz.ui.base.rememberDesignScaler

// No-op callback.
private fun vipPageLambda1Lambda0() {
}

private fun vipPageLambda3(paymentMethod: MutableState<VipPaymentMethod>): VipPaymentMethod {
    return paymentMethod.value
}

private fun vipPageLambda6(selectedProductIndex: MutableIntState): Int {
    return selectedProductIndex.intValue
}

private fun vipPageLambda9(selectedProductIndex: MutableIntState): Int {
    return selectedProductIndex.intValue
}

private fun vipPageLambda30Lambda29Lambda17Lambda15Lambda14(
    state: MutableIntState,
    it: Int,
) {
    vipPageLambda10(state, it)
}

private fun vipPageLambda30Lambda29Lambda20Lambda19(
    state: MutableIntState,
    it: Int,
) {
    vipPageLambda7(state, it)
}

private fun vipPageLambda30Lambda29Lambda24Lambda23Lambda22Lambda21(
    viewModel: VipViewModel,
    product: VipProductUi,
) {
    viewModel.selectProduct(product.id)
}

private fun vipPageLambda30Lambda29Lambda26Lambda25(
    paymentMethod: MutableState<VipPaymentMethod>,
    it: VipPaymentMethod,
) {
    vipPageLambda4(paymentMethod, it)
}

private fun vipPageLambda30Lambda29Lambda28Lambda27(
    activity: Activity?,
    viewModel: VipViewModel,
    currentOrderProductId: () -> String?,
) {
    // With no Activity, payment is never started and the tap does nothing.
    if (activity != null) {
        viewModel.startAlipayPayment(activity, currentOrderProductId)
    }
}

// Paints the page background for the given VIP level: a base color, a top image that
// fades out, and a mask gradient on top.
@Composable
private fun VipPageBackground(
    level: VipLevel,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    val visual =
        when (level) {
            VipLevel.Enterprise -> VipPageBackgroundColors.enterprise
            VipLevel.NonVip, VipLevel.Vip, VipLevel.Svip -> VipPageBackgroundColors.default
        }

    Box(modifier = modifier.background(visual.baseColor)) {
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .graphicsLayer {
                        // Offscreen gives the image and the DstIn rectangle their own layer, so
                        // the mask only cuts the image's alpha. Without it, DstIn would also erase
                        // the base color drawn behind.
                        compositingStrategy = CompositingStrategy.Offscreen
                    },
        ) {
            Image(
                painter = painterResource(id = visual.imageRes),
                contentDescription = null,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(scaler.pxToDp(visual.imageHeightPx))
                        .align(Alignment.TopCenter)
                        .offset(y = scaler.pxToDp(visual.imageOffsetYPx)),
                contentScale = ContentScale.FillWidth,
            )

            Canvas(modifier = Modifier.matchParentSize()) {
                // DstIn keeps the image only where this gradient is opaque: fully shown down to
                // fadeStartStop, fading out by fadeEndStop, then gone. The stops must rise within
                // 0..1.
                drawRect(
                    brush =
                        Brush.verticalGradient(
                            0f to Color.White,
                            visual.fadeStartStop to Color.White,
                            visual.fadeEndStop to Color.Transparent,
                            1f to Color.Transparent,
                        ),
                    blendMode = BlendMode.DstIn,
                )
            }
        }

        // This draws after the faded image, so the mask color fully covers the top down to
        // maskHoldStop. It then thins to nothing by maskTransparentStop.
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .background(
                        brush =
                            Brush.verticalGradient(
                                0f to visual.maskColor,
                                visual.maskHoldStop to visual.maskColor,
                                visual.maskTransparentStop to Color.Transparent,
                                1f to Color.Transparent,
                            ),
                    ),
        )
    }
}
