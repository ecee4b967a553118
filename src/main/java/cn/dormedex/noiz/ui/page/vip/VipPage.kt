/*
 * Builds the VIP purchase screen as one composable tree that reads products, selection, loading,
 * error and payment state from VipViewModel and sends user actions back to it. VipPage asks the
 * view model for fresh products whenever the session token or VIP level changes, then derives the
 * selected product and its benefit list. It draws a level-dependent background, a fixed-height
 * benefit list, a product card row, a payment section, a payment message and a buy button, top to
 * bottom. Two custom layout modifiers record measured sizes into remembered state, and the scroll
 * indicators use those sizes to size and place their thumbs. Card taps go to selectProduct and the
 * buy button goes to startAlipayPayment with the current Activity.
 */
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
import android.app.Activity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import cn.dormedex.noiz.model.vip.VipProductUi
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.style.TextDecoration
import cn.dormedex.noiz.ui.component.vip.VipCheckIcon
import cn.dormedex.noiz.ui.component.vip.VipCrossIcon
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.CircularProgressIndicator
import cn.dormedex.noiz.ui.component.vip.VipAlipayPayIcon
import cn.dormedex.noiz.ui.component.vip.VipWeChatPayIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlin.math.max
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp

/**
 * Entry composable for the purchase screen. isLoggedIn and paymentState gate the buy button,
 * vipLevel picks the background and part of the benefit list, and sessionToken only acts as a
 * refresh trigger. onPaymentSuccess is not called here; it is handed to the view model when a
 * purchase starts.
 */
@Composable
fun VipPage(
    modifier: Modifier = Modifier,
    isLoggedIn: Boolean,
    vipLevel: VipLevel,
    sessionToken: String,
    onPaymentSuccess: () -> Unit = {}
) {
    // Every size on this page is a design-pixel token, turned into dp or sp through this scaler's
    // pxToDp and pxToSp.
    val scaler = rememberDesignScaler()
    // May be null when the composition's context chain holds no Activity; the buy action then does
    // nothing.
    val activity = LocalContext.current.findActivity()
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so it outlives
    // recomposition and this composable's leaving and re-entering.
    val vipViewModel: VipViewModel = viewModel()
    val uiState = vipViewModel.uiState
    val products = uiState.products
    val paymentState = uiState.payment
    // Kept only with remember, so the chosen method returns to the default when this composable
    // leaves the composition or the configuration changes.
    var paymentMethod by remember { mutableStateOf(VipPaymentMethod.Alipay) }
    val optionsScrollState = rememberScrollState()
    val benefitsScrollState = rememberScrollState()
    // Both sizes start at 0 and are written by the measuring modifiers during layout, so neither
    // indicator can show on the first frame; the state write makes the next frame recompose with
    // the real size.
    var optionsViewportWidth by remember { mutableIntStateOf(0) }
    var benefitsViewportHeight by remember { mutableIntStateOf(0) }
    // True only when there are products, a width has been recorded and the scroll state has room
    // to move (maxValue above 0).
    val canSlideOptions = products.isNotEmpty() && optionsViewportWidth > 0 && optionsScrollState.maxValue > 0
    // The benefit box has a fixed height, so maxValue goes above 0 only when the benefit rows are
    // taller than that box.
    val canSlideBenefits = benefitsViewportHeight > 0 && benefitsScrollState.maxValue > 0

    // Runs on first composition and again each time the token or level changes; a new key cancels
    // the running effect before the new one starts.
    LaunchedEffect(sessionToken, vipLevel) {
        vipViewModel.refreshProducts()
    }

    // Falls back to the first product when the stored id matches nothing or is null. For example,
    // products with ids a and b and a stored id c give a; an empty list gives null.
    val selectedProduct = products.firstOrNull { it.id == uiState.selectedProductId }
        ?: products.firstOrNull()
    // With no product there is nothing to look benefits up for, so the list is empty and the
    // benefit box stays blank.
    val benefits = selectedProduct?.let { product ->
        benefitsForProduct(product, vipLevel)
    }.orEmpty()

    // The background is the first child, so it paints underneath the scrolling content column.
    Box(modifier = modifier.fillMaxSize()) {
        VipPageBackground(level = vipLevel, modifier = Modifier.fillMaxSize())

        // The whole page scrolls vertically; the benefit list inside has its own scroll state and
        // keeps working because its box has a fixed height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 顶部透明导航
            Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.topSpacingPx)))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 标题
                Text(
                    text = "加入会员开启创作",
                    color = VipPageTokens.titleColor,
                    fontSize = scaler.pxToSp(VipPageTokens.titleFontSizePx),
                    fontWeight = FontWeight.Medium,
                    lineHeight = scaler.pxToSp(VipPageTokens.titleLineHeightPx),
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )

                Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.titleToSubtitleGapPx)))

                // 副标题
                Text(
                    text = "无自动扣费、续费，真诚无套路",
                    color = VipPageTokens.subtitleColor,
                    fontSize = scaler.pxToSp(VipPageTokens.subtitleFontSizePx),
                    fontWeight = FontWeight.Normal,
                    lineHeight = scaler.pxToSp(VipPageTokens.subtitleLineHeightPx),
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )

                Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.subtitleToBenefitGapPx)))

                // 权益列表（标题下方，可纵向滑动）
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = scaler.pxToDp(VipPageTokens.benefitSideInsetPx))
                        .height(scaler.pxToDp(VipPageTokens.benefitBlockHeightPx))
                        .recordViewportHeight { benefitsViewportHeight = it }
                ) {
                    // Padding comes after verticalScroll, so it belongs to the scrolled content
                    // and keeps the text clear of the indicator only while the indicator is shown.
                    VipBenefitList(
                        benefits = benefits,
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(benefitsScrollState)
                            .padding(end = if (canSlideBenefits) scaler.pxToDp(VipPageTokens.benefitScrollbarReservedPx) else scaler.pxToDp(0f))
                    )
                    // Drawn over the list, pinned to the box's right edge and given the full block
                    // height as its track.
                    if (canSlideBenefits) {
                        VerticalIndicator(
                            state = benefitsScrollState,
                            viewportHeightPx = benefitsViewportHeight,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .width(scaler.pxToDp(VipPageTokens.benefitScrollbarWidthPx))
                                .height(scaler.pxToDp(VipPageTokens.benefitBlockHeightPx))
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.benefitToCardsGapPx)))

            // 购买选项卡片（同一水平线，可滑动）
            when {
                // First load with nothing to show yet, so a spinner plus the loading text.
                uiState.isLoading && products.isEmpty() -> {
                    VipProductStatus(
                        text = "套餐加载中...",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx)),
                        loading = true
                    )
                }

                // A failed load with nothing cached; the retry action calls refreshProducts again
                // directly, outside the LaunchedEffect.
                uiState.errorMessage != null && products.isEmpty() -> {
                    VipProductStatus(
                        text = uiState.errorMessage.orEmpty(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx)),
                        actionText = "重试",
                        onActionClick = { vipViewModel.refreshProducts() }
                    )
                }

                // Loading has finished without error but the list is empty.
                products.isEmpty() -> {
                    VipProductStatus(
                        text = "暂无可购买套餐",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx))
                    )
                }

                else -> {
                    // horizontalScroll sits before padding, so the side padding scrolls with the
                    // cards. The width reported by recordViewportWidth is what HorizontalIndicator
                    // treats as its viewport width.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(optionsScrollState)
                            .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx))
                            .recordViewportWidth { optionsViewportWidth = it },
                        horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(VipPageTokens.cardGapPx)),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Highlighting compares against selectedProduct, so when the stored id is
                        // missing the first card shows as selected.
                        products.forEach { option ->
                            VipPurchaseOptionCard(
                                product = option,
                                selected = option.id == selectedProduct?.id,
                                onClick = {
                                    onPurchaseOptionClick(vipViewModel, option)
                                }
                            )
                        }
                    }
                }
            }

            // The spacer and indicator are added together, so the gap above the payment section
            // shrinks when the cards fit without scrolling.
            if (canSlideOptions) {
                Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.cardsToScrollbarGapPx)))
                HorizontalIndicator(
                    state = optionsScrollState,
                    viewportWidthPx = optionsViewportWidth,
                    modifier = Modifier
                        .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx))
                        .fillMaxWidth()
                        .height(scaler.pxToDp(VipPageTokens.scrollbarHeightPx))
                )
            }

            Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.cardsToPaymentGapPx)))

            // Selection is held in this composable's paymentMethod state; the section only reports
            // taps through onPaymentSelected.
            VipPaymentSection(
                selectedPaymentMethod = paymentMethod,
                onPaymentSelected = { paymentMethod = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx))
            )

            // A fixed 38 design-pixel gap between the payment section and the message line.
            Spacer(modifier = Modifier.height(scaler.pxToDp(38f)))
            // An error message takes priority over a normal message, and isError is true only in
            // that case, which switches the text color.
            VipPaymentMessage(
                message = paymentState.errorMessage ?: paymentState.message,
                isError = paymentState.errorMessage != null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx))
            )

            Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.paymentMessageToBuyGapPx)))

            // 支付按钮（底部上方）
            VipBuyButton (
                priceText = selectedProduct?.priceText ?: "--",
                enabled = isLoggedIn && selectedProduct != null && !paymentState.isBusy,
                loading = paymentState.isBusy,
                onClick = {
                    onBuyClick(activity = activity, viewModel = vipViewModel, onPaymentSuccess = onPaymentSuccess)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaler.pxToDp(VipPageTokens.pageHorizontalPaddingPx))
            )

            // 底部留空
            Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.bottomSpacingPx)))
        }
    }
}

/**
 * Only the product id is passed; the view model keeps the selection, and VipPage reads it back
 * through uiState.selectedProductId.
 */
private fun onPurchaseOptionClick(
    viewModel: VipViewModel,
    product: VipProductUi,
) {
    viewModel.selectProduct(product.id)
}

/**
 * Only the activity and the success callback are passed to the view model; neither the selected
 * product nor the chosen payment method appears in this call.
 */
private fun onBuyClick(
    activity: Activity?,
    viewModel: VipViewModel,
    onPaymentSuccess: () -> Unit,
) {
    // A null activity makes the tap do nothing, with no message shown.
    if (activity != null) {
        viewModel.startAlipayPayment(activity, onPaymentSuccess)
    }
}

// Paints the page background for the given VIP level: a base color, a top image that
// fades out, and a mask gradient on top.
@Composable
private fun VipPageBackground(
    level: VipLevel,
    modifier: Modifier = Modifier,
) {
    // Enterprise has its own visuals and the other three levels share the default set. The when is
    // used as an expression with no else, so each new VipLevel value needs a branch here before it
    // compiles.
    val scaler = rememberDesignScaler()
    val visual =
        when (level) {
            VipLevel.Enterprise -> VipPageBackgroundColors.Enterprise
            VipLevel.NonVip, VipLevel.Vip, VipLevel.Svip -> VipPageBackgroundColors.Default
        }

    Box(modifier = modifier.background(visual.baseColor)) {
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .graphicsLayer {
                        // Offscreen compositing renders the image and the fade mask into their own
                        // layer, so the DstIn blend below cuts only the image's alpha and leaves
                        // the base color behind it untouched.
                        compositingStrategy = CompositingStrategy.Offscreen
                    },
        ) {
            // The image spans the full width, keeps its aspect ratio through FillWidth and is
            // clipped to the level's height token. The offset shifts it vertically after it has
            // been aligned to the top.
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
                // With DstIn the image keeps its pixels only where this gradient is opaque. It is
                // fully visible from the top to fadeStartStop, fades out by fadeEndStop and is
                // gone below. For example, stops 0.3 and 0.6 on a 1000 px tall box give a fade
                // from 300 px to 600 px.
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

        // Lies outside the offscreen layer, so this mask tints both the faded image and the base
        // color. It holds maskColor down to maskHoldStop and becomes transparent by
        // maskTransparentStop.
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

@Composable
private fun VipBenefitList(
    benefits: List<VipBenefitUi>,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()

    // Rows are stacked with a fixed gap and left-aligned; an empty list produces an empty column
    // of zero height.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(scaler.pxToDp(VipPageTokens.rowGapPx)),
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
    val scaler = rememberDesignScaler()
    // Benefits not included are shown greyed out and struck through.
    val isCross = benefit.type == VipBenefitType.Cross

    Row(
        verticalAlignment = Alignment.Top,
    ) {
        // A fixed-size slot keeps the text column lined up however large each icon or dot is
        // drawn.
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(VipPageTokens.iconSlotWidthPx))
                .height(scaler.pxToDp(VipPageTokens.iconSlotHeightPx)),
            contentAlignment = Alignment.Center,
        ) {
            // The when covers all three benefit types; a Dot draws a small filled circle in the
            // enabled text color instead of an icon.
            when (benefit.type) {
                VipBenefitType.Check -> {
                    VipCheckIcon(
                        modifier = Modifier.size(scaler.pxToDp(VipPageTokens.iconSizePx)),
                    )
                }
                VipBenefitType.Cross -> {
                    VipCrossIcon(
                        modifier = Modifier.size(scaler.pxToDp(VipPageTokens.iconSizePx)),
                    )
                }
                VipBenefitType.Dot -> {
                    Box(
                        modifier = Modifier
                            .size(scaler.pxToDp(VipPageTokens.dotSizePx))
                            .background(VipPageTokens.enabledTextColor, CircleShape),
                    )
                }
            }
        }

        Spacer(modifier = Modifier.width(scaler.pxToDp(VipPageTokens.iconToTextGapPx)))

        // weight(1f) gives the text all width left after the icon slot and gap, so long benefit
        // text wraps instead of pushing past the row.
        Text(
            text = benefit.text,
            modifier = Modifier.weight(1f),
            color = if (isCross) {
                VipPageTokens.disabledTextColor
            } else {
                VipPageTokens.enabledTextColor
            },
            fontSize = scaler.pxToSp(VipPageTokens.textSizePx),
            fontWeight = FontWeight.Normal,
            textDecoration = if (isCross) {
                TextDecoration.LineThrough
            } else {
                TextDecoration.None
            },
            lineHeight = scaler.pxToSp(VipPageTokens.lineHeightPx),
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
    }
}

// Purchase option card of the VIP page: a clickable tile that shows a title, a price and a
// unit description; the selected card gets a gradient fill and a border.
@Composable
private fun VipPurchaseOptionCard(
    product: VipProductUi,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(VipPageTokens.cardRadiusPx))
    // Both branches build a Brush so that one background(brush) call serves either case; the
    // unselected fill is a two-stop gradient of a single color, which looks flat.
    val background =
        if (selected) {
            Brush.verticalGradient(
                colors = listOf(Color(0x33FAE4D5), Color(0x33F6C8AE)),
            )
        } else {
            Brush.verticalGradient(
                colors =
                    listOf(
                        VipPageTokens.unselectedCardColor,
                        VipPageTokens.unselectedCardColor,
                    ),
            )
        }

    // clip comes before background and clickable, so the fill and the touch ripple both follow the
    // rounded shape; the border is added only for the selected card.
    Box(
        modifier =
            Modifier
                .size(scaler.pxToDp(VipPageTokens.cardWidthPx), scaler.pxToDp(VipPageTokens.cardHeightPx))
                .clip(shape)
                .background(background)
                .then(
                    if (selected) {
                        Modifier.border(
                            width = scaler.pxToDp(VipPageTokens.cardBorderPx),
                            color = VipPageTokens.selectedCardBorderColor,
                            shape = shape,
                        )
                    } else {
                        Modifier
                    },
                ).clickable(onClick = onClick),
    ) {
        // Title, price row and unit text are each aligned to the top center and placed only by
        // their own top padding, not stacked, so their vertical positions depend entirely on the
        // top tokens.
        Text(
            text = product.title,
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(
                        start = scaler.pxToDp(20f),
                        top = scaler.pxToDp(VipPageTokens.cardTitleTopPx),
                        end = scaler.pxToDp(20f),
                    ),
            color = VipPageTokens.cardPrimaryTextColor,
            fontSize = scaler.pxToSp(VipPageTokens.cardTitleSizePx),
            lineHeight = scaler.pxToSp(VipPageTokens.cardTitleLineHeightPx),
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
        Row(
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = scaler.pxToDp(VipPageTokens.cardPriceGroupTopPx)),
            verticalAlignment = Alignment.Top,
        ) {
            // The currency sign uses a smaller size token than the amount; the 15 design-pixel top
            // padding lowers it next to the larger amount text.
            Text(
                text = "¥",
                modifier =
                    Modifier
                        .padding(top = scaler.pxToDp(15f)),
                color = VipPageTokens.cardPriceColor,
                fontSize = scaler.pxToSp(VipPageTokens.cardCurrencySizePx),
                lineHeight = scaler.pxToSp(VipPageTokens.cardCurrencyLineHeightPx),
                fontWeight = FontWeight.Medium,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
            Spacer(modifier = Modifier.width(scaler.pxToDp(4f)))
            Text(
                text = product.priceText,
                color = VipPageTokens.cardPriceColor,
                fontSize = scaler.pxToSp(VipPageTokens.cardAmountSizePx),
                lineHeight = scaler.pxToSp(VipPageTokens.cardAmountLineHeightPx),
                fontWeight = FontWeight.Medium,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
        }
        // Limited to one line with an ellipsis, like the title, so a long description cannot grow
        // the fixed-size card.
        Text(
            text = product.unitDescription,
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(
                        start = scaler.pxToDp(VipPageTokens.cardSubHorizontalPaddingPx),
                        top = scaler.pxToDp(VipPageTokens.cardSubTopPx),
                        end = scaler.pxToDp(VipPageTokens.cardSubHorizontalPaddingPx),
                    ),
            color = VipPageTokens.cardSecondaryTextColor,
            fontSize = scaler.pxToSp(VipPageTokens.cardSubSizePx),
            lineHeight = scaler.pxToSp(VipPageTokens.cardSubLineHeightPx),
            fontWeight = FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}

// Payment method section: a heading and a row of selectable payment options.
@Composable
private fun VipPaymentSection(
    selectedPaymentMethod: VipPaymentMethod,
    onPaymentSelected: (VipPaymentMethod) -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Column(modifier = modifier) {
        Text(
            text = "请选择支付方式",
            color = Color.White,
            fontSize = scaler.pxToSp(VipPageTokens.paymentTitleSizePx),
            fontWeight = FontWeight.Medium,
            lineHeight = scaler.pxToSp(VipPageTokens.paymentTitleLineHeightPx),
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
        // Items are spaced by the item-gap token; with one item the gap has no visible effect.
        Spacer(modifier = Modifier.height(scaler.pxToDp(VipPageTokens.paymentTitleToItemsGapPx)))
        Row(
            horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(VipPageTokens.paymentItemGapPx)),
            verticalAlignment = Alignment.Top
        ) {
            // Only one method is listed, so the WeChat branch in VipPaymentMethodItem is never
            // reached from this section.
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
    val scaler = rememberDesignScaler()

    // The status box has a fixed 244 design-pixel height with rounded corners and the unselected
    // card color, and centers its single row.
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
            // The spinner and its trailing gap are added only while loading, so other status texts
            // stay centered on their own.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(scaler.pxToDp(32f)),
                    color = VipPageTokens.scrollbarThumbColor,
                    strokeWidth = scaler.pxToDp(3f)
                )
                Spacer(modifier = Modifier.width(scaler.pxToDp(16f)))
            }
            Text(
                text = text,
                color = VipPageTokens.enabledTextColor,
                fontSize = scaler.pxToSp(26f),
                fontWeight = FontWeight.Normal,
                lineHeight = scaler.pxToSp(34f),
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
            // The action appears only when both the text and the callback are given, so passing
            // just one of them shows nothing clickable.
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

// Private composables that draw a payment method card (with its icon and
// label) and a payment status message line.
@Composable
private fun VipPaymentMethodItem(
    method: VipPaymentMethod,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scaler = rememberDesignScaler()
    val shape = RoundedCornerShape(scaler.pxToDp(VipPageTokens.paymentItemRadiusPx))
    // Same layering as the purchase card: clipped shape, gradient or flat fill, border only when
    // selected, and clickable last so the ripple stays inside the shape.
    Box(
        modifier = Modifier
            .size(scaler.pxToDp(VipPageTokens.paymentItemWidthPx), scaler.pxToDp(VipPageTokens.paymentItemHeightPx))
            .clip(shape)
            .background(
                brush = if (selected) {
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0x33FAE4D5),
                            Color(0x33F6C8AE),
                        ),
                    )
                } else {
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
                        width = scaler.pxToDp(VipPageTokens.paymentBorderPx),
                        color = VipPageTokens.selectedCardBorderColor,
                        shape = shape,
                    )
                } else {
                    Modifier
                },
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = scaler.pxToDp(VipPageTokens.paymentIconLeftPx)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The when names both enum values, so adding a method means adding its icon here too.
            when (method) {
                VipPaymentMethod.WeChat -> VipWeChatPayIcon(
                    modifier = Modifier.size(scaler.pxToDp(VipPageTokens.paymentIconBoxPx)),
                )

                VipPaymentMethod.Alipay -> VipAlipayPayIcon(
                    modifier = Modifier.size(scaler.pxToDp(VipPageTokens.paymentIconBoxPx)),
                )
            }
            Spacer(modifier = Modifier.width(scaler.pxToDp(VipPageTokens.paymentIconToTextGapPx)))
            Text(
                text = method.label,
                color = VipPageTokens.paymentTextColor,
                fontSize = scaler.pxToSp(VipPageTokens.paymentTextSizePx),
                fontWeight = FontWeight.Normal,
                lineHeight = scaler.pxToSp(VipPageTokens.paymentTextLineHeightPx),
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
    // A null message becomes empty text; minLines = 1 keeps one line of height reserved, so the
    // button below does not shift when a message appears. Longer text stops at two lines with an
    // ellipsis.
    Text(
        text = message.orEmpty(),
        modifier = modifier,
        color = if (isError) VipPageTokens.paymentErrorColor else VipPageTokens.paymentMessageColor,
        fontSize = scaler.pxToSp(VipPageTokens.paymentMessageTextSizePx),
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        lineHeight = scaler.pxToSp(VipPageTokens.paymentMessageLineHeightPx),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        minLines = 1,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
    )
}

@Composable
private fun VipBuyButton(
    priceText: String,
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    val buttonHeight = scaler.pxToDp(VipPageTokens.buyButtonHeightPx)
    // The enabled gradient holds the start color up to 4 percent of the width before blending to
    // the end color; the disabled state uses a single flat color.
    val brush = if (enabled) {
        Brush.horizontalGradient(
            0.04f to VipPageTokens.buyButtonStartColor,
            1f to VipPageTokens.buyButtonEndColor
        )
    } else {
        Brush.horizontalGradient(
            listOf(
                VipPageTokens.disabledBuyButtonColor,
                VipPageTokens.disabledBuyButtonColor
            )
        )
    }

    // clickable with enabled = false ignores taps, so a disabled button cannot start a second
    // payment while one is busy.
    Box(
        modifier = modifier
            .height(buttonHeight)
            .clip(RoundedCornerShape(scaler.pxToDp(VipPageTokens.buyButtonRadiusPx)))
            .background(brush)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (loading) "支付中..." else "¥$priceText 立即购买",
            color = VipPageTokens.buyButtonTextColor,
            fontSize = scaler.pxToSp(VipPageTokens.buyButtonTextSizePx),
            fontWeight = FontWeight.Medium,
            lineHeight = scaler.pxToSp(VipPageTokens.buyButtonTextLineHeightPx),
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
    // ScrollState.maxValue is content size minus viewport size, so adding the viewport width back
    // gives the full content width.
    val contentWidth = viewportWidthPx + state.maxValue
    // Track is 8 physical pixels high
    val trackHeight = Dp(8f / density.density)
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(trackHeight / 2))
            .background(VipPageTokens.scrollbarTrackColor),
        contentAlignment = Alignment.TopStart
    ) {
        // The thumb is drawn only when the content is wider than the recorded width; otherwise
        // only the track shows.
        if (viewportWidthPx > 0 && contentWidth > viewportWidthPx) {
            // The thumb gets the visible share of the content, but never less than 18 percent of
            // the track. For example, 600 visible px of 2000 content px gives 0.3, and 300 of 3000
            // gives 0.1, raised to 0.18.
            val thumbFraction = (viewportWidthPx.toFloat() / contentWidth).coerceIn(0.18f, 1f)
            val progress = if (state.maxValue == 0) 0f else state.value.toFloat() / state.maxValue
            val travelFraction = max(0f, 1f - thumbFraction)
            // Travel is measured in viewport pixels, not track pixels. For example, width 600,
            // maxValue 1400 and value 700 give progress 0.5, travelFraction 0.7 and an offset of
            // 0.5 × 0.7 × 600 = 210 px, divided by the density for dp.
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

@Composable
private fun VerticalIndicator(
    state: ScrollState,
    viewportHeightPx: Int,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val maxValue = state.maxValue
    val contentHeightPx = maxValue + viewportHeightPx
    // A 6 physical-pixel track width turned into dp, with a shape of half that width so both ends
    // are round.
    val trackWidth = (6f / density.density).dp
    val trackShape = RoundedCornerShape(trackWidth / 2)
    Box(
        modifier = modifier
            .clip(trackShape)
            .background(VipPageTokens.scrollbarTrackColor),
    ) {
        if (viewportHeightPx > 0 && contentHeightPx > viewportHeightPx) {
            // Same rule as the horizontal indicator, with a floor of 16 percent. For example,
            // height 400 and maxValue 600 give content 1000, so the thumb covers 0.4 of the track.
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

/**
 * Measures the wrapped content with the incoming constraints, reports its width, and places it
 * unchanged at the origin. The callback runs on every measure pass and writes state, so it should
 * only store the value.
 */
private fun Modifier.recordViewportWidth(onMeasured: (Int) -> Unit): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        onMeasured(placeable.width)
        layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }

/**
 * Same as recordViewportWidth but reports the measured height; its own size and placement stay the
 * same.
 */
private fun Modifier.recordViewportHeight(onMeasured: (Int) -> Unit): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        onMeasured(placeable.height)
        layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }

/**
 * Follows baseContext through each ContextWrapper until it reaches an Activity; a chain that ends
 * at a context that is not a wrapper yields null.
 */
private fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/**
 * Maps the numeric packageType to a fixed benefit list. Types 2 and 4 also depend on the user's
 * current level, not the product: for a Vip user type 2 gives the professional list, and for Svip
 * or Enterprise it gives the enterprise list. Type 3 builds its list from usedChar, and any
 * unmapped type falls back to the basic list.
 */
private fun benefitsForProduct(
    product: VipProductUi,
    vipLevel: VipLevel,
): List<VipBenefitUi> = when (product.packageType) {
    1 -> VipBenefitTexts.basic
    2, 4 -> {
        val isHighTier = vipLevel == VipLevel.Svip || vipLevel == VipLevel.Enterprise
        if (isHighTier) VipBenefitTexts.enterprise else VipBenefitTexts.professional
    }
    3 -> VipBenefitTexts.characterPack(product.usedChar)
    5, 6 -> VipBenefitTexts.flagship
    else -> VipBenefitTexts.basic
}
