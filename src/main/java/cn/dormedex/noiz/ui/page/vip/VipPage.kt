package cn.dormedex.noiz.ui.page.vip

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.dormedex.noiz.data.vip.VipViewModel
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.ui.base.rememberDesignScaler

@Composable
fun VipPage(
    modifier: Modifier = Modifier,
    isLoggedIn: Boolean,
    vipLevel: VipLevel,
    sessionToken: String,
    onPaymentSuccess: () -> Unit = {}
) {
    val scaler = rememberDesignScaler()
    val activity = findActivity(LocalContext.current)
    val vipViewModel: VipViewModel = viewModel()
    val uiState = vipViewModel.uiState
    val products = uiState.products
    val paymentState = uiState.payment
    // The chosen method lives only in this composable and starts as Alipay. Because it uses
    // remember, it is lost when the page leaves composition.
    var paymentMethod by remember { mutableStateOf(VipPaymentMethod.Alipay) }
    var optionsScrollState = rememberScrollState()
    val benefitsScrollState = rememberScrollState()
    var optionsViewportWidth by remember { mutableIntStateOf(0) }
    var benefitsViewportHeight by remember { mutableIntStateOf(0) }
    // The indicator shows only once the row has been laid out (a width above 0), there is at least
    // one card, and the content overflows (maxValue > 0). On the first frame the width is still 0,
    // so it stays hidden.
    val canSlideOptions = products.isNotEmpty() && optionsViewportWidth > 0 && optionsScrollState.maxValue > 0
    // The same rule applies to the benefits list: it needs a measured height and content taller
    // than that height.
    val canSlideBenefits = benefitsViewportHeight > 0 && benefitsScrollState.maxValue > 0

    // This runs on first composition and again whenever the session token or VIP level changes, so
    // the offered products follow login and level.
    LaunchedEffect(sessionToken, vipLevel) {
        vipViewModel.refreshProducts()
    }

    // If no product matches the stored id, for example when it is null or stale after a refresh,
    // the first product is used. The result is null only when the list is empty.
    val selectedProduct = products.firstOrNull { it.id == uiState.selectedProductId }
        ?: products.firstOrNull()
    // With no product the benefit list renders empty rather than failing.
    val benefits = selectedProduct?.let { product ->
        benefitsForProduct(product, vipLevel)
    }.orEmpty()

    Box(modifier = modifier.fillMaxSize()) {
        VipPageBackground(vipLevel = vipLevel, modifier = Modifier.fillMaxSize())

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 顶部透明导航
            Spacer(modifier = Modifier.height(scaler.pxToDp(96f)))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(30f)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 标题
                Text(
                    text = "加入会员开启创作",
                    color = VipPageTokens.titleColor,
                    fontSize = scaler.pxToSp(50f),
                    fontWeight = FontWeight.Medium,
                    lineHeight = scaler.pxToSp(80f),
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )

                Spacer(modifier = Modifier.height(scaler.pxToDp(18f)))

                // 副标题
                Text(
                    text = "无自动扣费、续费，真诚无套路",
                    color = VipPageTokens.subtitleColor,
                    fontSize = scaler.pxToSp(26f),
                    fontWeight = FontWeight.Normal,
                    lineHeight = scaler.pxToSp(26f),
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )

                Spacer(modifier = Modifier.height(scaler.pxToDp(46f)))

                // 权益列表（标题下方，可纵向滑动）
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = scaler.pxToDp(30f))
                        .height(scaler.pxToDp(480f))
                        .recordViewportHeight { benefitsViewportHeight = it }
                ) {
                    VipBenefitList(
                        benefits = benefits,
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(benefitsScrollState)
                            .padding(end = if (canSlideBenefits) scaler.pxToDp(14f) else scaler.pxToDp(0f))
                    )
                    if (canSlideBenefits) {
                        VerticalIndicator(
                            scrollState = benefitsScrollState,
                            viewportHeight = benefitsViewportHeight,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .width(scaler.pxToDp(6f))
                                .height(scaler.pxToDp(480f))
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(scaler.pxToDp(22f)))

            // 购买选项卡片（同一水平线，可滑动）
            when {
                // The order of these branches matters. The loading and error states replace the
                // cards only while no products are held, so a refresh that fails or is still
                // running keeps the previous list on screen. An empty list with no load or error
                // falls through to the "no products" text.
                uiState.isLoading && products.isEmpty() -> {
                    VipProductStatus(
                        text = "套餐加载中...",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = scaler.pxToDp(30f)),
                        isLoading = true
                    )
                }

                uiState.errorMessage != null && products.isEmpty() -> {
                    VipProductStatus(
                        text = uiState.errorMessage.orEmpty(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = scaler.pxToDp(30f)),
                        actionText = "重试",
                        onActionClick = { vipViewModel.refreshProducts() }
                    )
                }

                products.isEmpty() -> {
                    VipProductStatus(
                        text = "暂无可购买套餐",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = scaler.pxToDp(30f))
                    )
                }

                else -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(optionsScrollState)
                            .padding(horizontal = scaler.pxToDp(30f))
                            .recordViewportWidth { optionsViewportWidth = it },
                        horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(20f)),
                        verticalAlignment = Alignment.Top
                    ) {
                        products.forEach { option ->
                            VipPurchaseOptionCard(
                                option = option,
                                selected = option.id == selectedProduct?.id,
                                onClick = {
                                    onPurchaseOptionClick(vipViewModel, option)
                                }
                            )
                        }
                    }
                }
            }

            // The spacer is inside this branch too, so when nothing overflows the gap collapses
            // together with the indicator.
            if (canSlideOptions) {
                Spacer(modifier = Modifier.height(scaler.pxToDp(18f)))
                HorizontalIndicator(
                    scrollState = optionsScrollState,
                    viewportWidth = optionsViewportWidth,
                    modifier = Modifier
                        .padding(horizontal = scaler.pxToDp(30f))
                        .fillMaxWidth()
                        .height(scaler.pxToDp(8f))
                )
            }

            Spacer(modifier = Modifier.height(scaler.pxToDp(44f)))

            VipPaymentSection(
                selectedMethod = paymentMethod,
                onMethodSelected = { paymentMethod = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(30f))
            )

            Spacer(modifier = Modifier.height(scaler.pxToDp(38f)))
            // An error takes priority over the normal message, and isError is derived from the
            // same field, so the text and its styling always agree.
            VipPaymentMessage(
                text = paymentState.errorMessage ?: paymentState.message,
                isError = paymentState.errorMessage != null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(30f))
            )

            Spacer(modifier = Modifier.height(scaler.pxToDp(14f)))

            // 支付按钮（底部上方）
            VipBuyButton (
                priceText = selectedProduct?.priceText ?: "--",
                enabled = isLoggedIn && selectedProduct != null && !paymentState.isBusy,
                busy = paymentState.isBusy,
                onClick = {
                    onBuyClick(activity = activity, vipViewModel = vipViewModel, onPaymentSuccess = onPaymentSuccess)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(30f))
            )

            // 底部留空
            Spacer(modifier = Modifier.height(scaler.pxToDp(220f)))
        }
    }
}
