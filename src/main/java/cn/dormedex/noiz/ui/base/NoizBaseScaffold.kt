/*
 * Draws the app's base screen: a scaled, faded background texture, the caller's content, and a
 * custom-drawn bottom navigation bar with four small tabs and one larger AI voice button. Sizes
 * and positions are given in design pixels and turned into dp or sp by a single DesignScaler built
 * from the screen width. NoizBaseScaffold creates that scaler once and passes it to the background
 * and the bar, so every layer uses the same factor. Each tab glyph is drawn on a Canvas in a fixed
 * 44- or 42-unit box and then scaled to the size it is laid out at. A tab's active state only
 * chooses gradient or flat colours; which tab is active and what a click does are left to the
 * caller.
 */
package cn.dormedex.noiz.ui.base

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

/**
 * Reads LocalConfiguration, so the factor is worked out again whenever the configuration, and with
 * it the screen width, changes.
 */
@Composable
fun rememberDesignScaler(): DesignScaler {
    val configuration = LocalConfiguration.current
    // Design drafts are laid out for a 375dp wide screen.
    return DesignScaler(
        configuration.screenWidthDp / DesignTokens.designBaseWidthDp,
    )
}

@Composable
fun NoizBaseScaffold(
    modifier: Modifier = Modifier,
    activeTab: BottomTab = BottomTab.AiVoice,
    onTabClick: (BottomTab) -> Unit = {},
    content: @Composable BoxScope.() -> Unit = {},
) {
    // One scaler is passed to both children, so the background and the bar scale alike.
    val scaler = rememberDesignScaler()
    // Box stacks its children in call order: the background is drawn first, the content over it,
    // and the nav bar last, so the bar stays on top and gets touches where it overlaps the
    // content.
    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        NoizBaseBackground(
            modifier = Modifier.fillMaxSize(),
            scaler = scaler,
        )

        content()

        // The bar is pinned to the bottom edge. Its height comes from the same token
        // NoizBottomGrayBar uses for its vertical scale, so the drawn shape fills the bar exactly.
        NoizBottomNavBar(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(scaler.pxToDp(DesignTokens.bottomBarHeightPx)),
            scaler = scaler,
            activeTab = activeTab,
            onTabClick = onTabClick,
        )
    }
}

@Composable
fun NoizBottomNavBar(
    modifier: Modifier = Modifier,
    scaler: DesignScaler = rememberDesignScaler(),
    activeTab: BottomTab,
    onTabClick: (BottomTab) -> Unit = {},
) {
    // The gray bar fills the box first, and each tab is then placed by an absolute offset from the
    // bar's top-left corner rather than by a Row.
    Box(modifier = modifier) {
        NoizBottomGrayBar(
            modifier = Modifier.fillMaxSize(),
            scaler = scaler,
        )

        // The four small tabs share one top offset and differ only in their X token. Each one is
        // active only when activeTab equals its own enum value.
        NoizBottomTabIcon(
            tab = BottomTab.Discover,
            isActive = activeTab == BottomTab.Discover,
            modifier = Modifier.offset(
                x = scaler.pxToDp(DesignTokens.tabDiscoverX),
                y = scaler.pxToDp(DesignTokens.tabTopOffsetPx),
            ),
            scaler = scaler,
            onClick = { onTabClick(BottomTab.Discover) },
        )

        NoizBottomTabIcon(
            tab = BottomTab.Role,
            isActive = activeTab == BottomTab.Role,
            modifier = Modifier.offset(
                x = scaler.pxToDp(DesignTokens.tabRoleX),
                y = scaler.pxToDp(DesignTokens.tabTopOffsetPx),
            ),
            scaler = scaler,
            onClick = { onTabClick(BottomTab.Role) },
        )

        NoizBottomTabIcon(
            tab = BottomTab.Vip,
            isActive = activeTab == BottomTab.Vip,
            modifier = Modifier.offset(
                x = scaler.pxToDp(DesignTokens.tabVipX),
                y = scaler.pxToDp(DesignTokens.tabTopOffsetPx),
            ),
            scaler = scaler,
            onClick = { onTabClick(BottomTab.Vip) },
        )

        NoizBottomTabIcon(
            tab = BottomTab.Mine,
            isActive = activeTab == BottomTab.Mine,
            modifier = Modifier.offset(
                x = scaler.pxToDp(DesignTokens.tabMineX),
                y = scaler.pxToDp(DesignTokens.tabTopOffsetPx),
            ),
            scaler = scaler,
            onClick = { onTabClick(BottomTab.Mine) },
        )

        // The AI voice button is drawn last, so it sits above the gray bar and any tab it
        // overlaps. It uses its own X and top offsets, which can lift it above the bar's shape.
        NoizAiVoiceTabIcon(
            style = if (activeTab == BottomTab.AiVoice) {
                AiVoiceTabStyle.Active
            } else {
                AiVoiceTabStyle.Inactive
            },
            modifier = Modifier
                .offset(
                    x = scaler.pxToDp(DesignTokens.aiVoiceX),
                    y = scaler.pxToDp(DesignTokens.aiVoiceTopOffsetPx),
                )
                .clickable { onTabClick(BottomTab.AiVoice) },
            scaler = scaler,
        )
    }
}

@Composable
fun NoizBottomTabIcon(
    tab: BottomTab,
    isActive: Boolean,
    modifier: Modifier = Modifier,
    scaler: DesignScaler = rememberDesignScaler(),
    onClick: () -> Unit = {},
) {
    // The AI voice tab has its own dedicated icon.
    if (tab == BottomTab.AiVoice) return

    // The clickable box is sized to the full tab cell, so taps on the label or the padding around
    // the glyph also count.
    Box(
        modifier = modifier
            .size(
                width = scaler.pxToDp(DesignTokens.tabItemWidthPx),
                height = scaler.pxToDp(DesignTokens.tabItemHeightPx),
            )
            .clickable { onClick() },
    ) {
        when (tab) {
            // Discover, Role and Vip place a 44-unit glyph at (53, 30) inside the cell.
            BottomTab.Discover -> NoizDiscoverIconGlyph(
                isActive = isActive,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(
                        x = scaler.pxToDp(53f),
                        y = scaler.pxToDp(30f),
                    )
                    .size(scaler.pxToDp(44f)),
            )

            BottomTab.Role -> NoizRoleIconGlyph(
                isActive = isActive,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(
                        x = scaler.pxToDp(53f),
                        y = scaler.pxToDp(30f),
                    )
                    .size(scaler.pxToDp(44f)),
            )

            BottomTab.Vip -> NoizVipIconGlyph(
                isActive = isActive,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(
                        x = scaler.pxToDp(53f),
                        y = scaler.pxToDp(30f),
                    )
                    .size(scaler.pxToDp(44f)),
            )

            // Mine uses a 42-unit glyph moved one unit further right, which fits its 42-unit
            // drawing box.
            BottomTab.Mine -> NoizMineIconGlyph(
                isActive = isActive,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(
                        x = scaler.pxToDp(54f),
                        y = scaler.pxToDp(30f),
                    )
                    .size(scaler.pxToDp(42f)),
            )

            // This branch cannot run because of the early return above. It is there so the when
            // covers every enum value.
            BottomTab.AiVoice -> Unit
        }

        // Mine takes its own label top (mineTextTopPx). Every other tab uses smallIconTextTopPx,
        // so labels line up even though the Mine glyph is smaller.
        Text(
            text = title(tab),
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(
                    x = scaler.pxToDp(DesignTokens.smallIconTextX),
                    y = scaler.pxToDp(if (tab == BottomTab.Mine) DesignTokens.mineTextTopPx else DesignTokens.smallIconTextTopPx),
                )
                .width(scaler.pxToDp(DesignTokens.smallIconTextWidthPx))
                .height(scaler.pxToDp(DesignTokens.smallIconTextHeightPx)),
            color = if (isActive) DesignTokens.tabActiveTextColor else DesignTokens.tabInactiveTextColor,
            fontSize = scaler.pxToSp(DesignTokens.smallIconTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
    }
}

@Composable
private fun NoizDiscoverIconGlyph(
    isActive: Boolean,
    modifier: Modifier = Modifier,
) {
    // The glyph's design coordinates sit in a 44×44 box.
    Canvas(modifier = modifier) {
        withTransform({
            // Scaling from Offset.Zero lets the coordinates below run from the top-left corner.
            // For example, on an 88 px canvas the factor is 2, so the radius-20 circle is drawn at
            // 40 px.
            scale(size.width / 44f, size.height / 44f, Offset.Zero)
        }) {
            if (isActive) {
                val activeBrush = Brush.horizontalGradient(
                    listOf(
                        DesignTokens.aiVoiceActiveStart,
                        DesignTokens.aiVoiceActiveEnd,
                    ),
                )
                // The active state fills a radius-20 disc and then draws a 2.2-wide ring centred
                // on radius 19, covering 17.9 to 20.1. Both use the same gradient, so the ring
                // runs 0.1 past the fill's edge.
                drawCircle(
                    brush = activeBrush,
                    radius = 20f,
                    center = Offset(22f, 22f),
                )
                drawCircle(
                    brush = activeBrush,
                    radius = 19f,
                    center = Offset(22f, 22f),
                    style = Stroke(width = 2.2f),
                )
            } else {
                // The inactive state is only a 3-wide ring on radius 19, spanning 17.5 to 20.5,
                // with no fill.
                drawCircle(
                    color = DesignTokens.tabInactiveIconColor,
                    radius = 19f,
                    center = Offset(22f, 22f),
                    style = Stroke(width = 3f),
                )
            }

            // Moves the accent path's origin to (14, 14), eight units up and left of the circle
            // centre at (22, 22).
            withTransform({ translate(left = 22f - 8f, top = 22f - 8f) }) {
                drawPath(
                    path = DiscoverAccentPath.path,
                    color = if (isActive) Color.White.copy(alpha = 0.95f) else DesignTokens.tabInactiveIconColor,
                )
            }
        }
    }
}

@Composable
private fun NoizRoleIconGlyph(
    isActive: Boolean,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        withTransform({
            scale(size.width / 44f, size.height / 44f, Offset.Zero)
        }) {
            // The body is shifted to (3, 7) in the 44-unit box. The active state adds the inner
            // path under the same gradient, while the inactive state draws only the outer body in
            // flat colour.
            withTransform({ translate(left = 3f, top = 7f) }) {
                if (isActive) {
                    // The gradient is laid out in the translated space, so it runs from (0, 4.4)
                    // to (44, 39.6) relative to the body's new origin.
                    val brush = tabActiveBrush(Size(44f, 44f))
                    drawPath(RoleBodyPath.path, brush)
                    drawPath(RoleBodyInnerPath.path, brush)
                } else {
                    drawPath(RoleBodyPath.path, DesignTokens.tabInactiveIconColor)
                }
            }

            // The line path always uses the inactive colour, whatever the tab state. It is drawn
            // after the body, so it sits on top of it.
            withTransform({ translate(left = 8f, top = 24f) }) {
                drawPath(RoleLinePath.path, DesignTokens.tabInactiveIconColor)
            }
        }
    }
}

@Composable
private fun NoizVipIconGlyph(
    isActive: Boolean,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        withTransform({
            scale(size.width / 44f, size.height / 44f, Offset.Zero)
        }) {
            // Same layout as the Role glyph: the body sits at (3, 4), with the inner path added
            // only when active.
            withTransform({ translate(left = 3f, top = 4f) }) {
                if (isActive) {
                    val brush = tabActiveBrush(Size(44f, 44f))
                    drawPath(VipBodyPath.path, brush)
                    drawPath(VipBodyInnerPath.path, brush)
                } else {
                    drawPath(VipBodyPath.path, DesignTokens.tabInactiveIconColor)
                }
            }

            // The heart at (15, 24) is always drawn in the inactive colour, on top of the body.
            withTransform({ translate(left = 15f, top = 24f) }) {
                drawPath(VipHeartPath.path, DesignTokens.tabInactiveIconColor)
            }
        }
    }
}

@Composable
private fun NoizMineIconGlyph(
    isActive: Boolean,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        withTransform({
            // This glyph is designed in a 42-unit box, which matches the 42-unit size its caller
            // gives it.
            scale(size.width / 42f, size.height / 42f, Offset.Zero)
        }) {
            withTransform({ translate(left = 2.96f, top = 2.11f) }) {
                // The active state draws head and body as both rings and inner shapes with one
                // gradient. The inactive state draws only the two rings.
                if (isActive) {
                    val brush = tabActiveBrush(Size(42f, 42f))
                    drawPath(MineHeadRingPath.path, brush)
                    drawPath(MineHeadInnerPath.path, brush)
                    drawPath(MineBodyRingPath.path, brush)
                    drawPath(MineBodyInnerPath.path, brush)
                } else {
                    drawPath(MineHeadRingPath.path, DesignTokens.tabInactiveIconColor)
                    drawPath(MineBodyRingPath.path, DesignTokens.tabInactiveIconColor)
                }
            }
        }
    }
}

/**
 * Builds a diagonal gradient from 10% down the left edge to 90% down the right edge. For a 44-unit
 * box that is (0, 4.4) to (44, 39.6).
 */
private fun tabActiveBrush(size: Size) = Brush.linearGradient(
    colors = listOf(
        DesignTokens.tabActiveStart,
        DesignTokens.tabActiveEnd,
    ),
    start = Offset(0f, size.height * 0.1f),
    end = Offset(size.width, size.height * 0.9f),
)

@Composable
fun NoizBaseBackground(
    modifier: Modifier = Modifier,
    scaler: DesignScaler = rememberDesignScaler(),
) {
    // The base colour goes on the outer box, so it shows wherever the texture fades to
    // transparent.
    Box(
        modifier = modifier.background(DesignTokens.backgroundBaseColor),
    ) {
        // Offscreen compositing renders the texture into its own layer. Without it, the DstIn
        // blend below would also mask the base colour drawn underneath.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
        ) {
            // The offset moves where the image is drawn without changing its measured height, so
            // the texture can start above or below the top edge.
            Image(
                painter = painterResource(DesignTokens.backgroundImageRes),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(scaler.pxToDp(DesignTokens.backgroundTextureHeightPx))
                    .offset(y = scaler.pxToDp(DesignTokens.backgroundTextureOffsetYPx)),
                contentScale = ContentScale.FillWidth,
            )

            Canvas(modifier = Modifier.fillMaxSize()) {
                // DstIn keeps what is already drawn only where this rect has alpha. The texture
                // stays full strength up to the fade start stop, fades out by the fade end stop,
                // and is gone below that.
                drawRect(
                    brush = Brush.verticalGradient(
                        0.00f to Color.White,
                        DesignTokens.backgroundFadeStartStop to Color.White,
                        DesignTokens.backgroundFadeEndStop to Color.Transparent,
                        1.00f to Color.Transparent,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            }
        }

        // This layer sits over everything else in the background. It holds the mask colour solid
        // down to the hold stop and then fades to transparent by the transparent stop.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.00f to DesignTokens.backgroundMaskColor,
                        DesignTokens.backgroundMaskHoldStop to DesignTokens.backgroundMaskColor,
                        DesignTokens.backgroundMaskTransparentStop to Color.Transparent,
                        1.00f to Color.Transparent,
                    ),
                ),
        )
    }
}

@Composable
fun NoizBottomGrayBar(
    modifier: Modifier = Modifier,
    scaler: DesignScaler = rememberDesignScaler(),
) {
    // The height is set again here, so the bar keeps its design height even if the caller's
    // modifier does not set one.
    Canvas(
        modifier = modifier.height(scaler.pxToDp(DesignTokens.bottomBarHeightPx)),
    ) {
        withTransform({
            // X and Y are scaled separately, so the design-width path is stretched to the real
            // width while its height maps onto the bar height. This can change the shape's aspect
            // ratio on wider or narrower screens.
            scale(scaleX = size.width / DesignTokens.designCanvasWidthPx, scaleY = size.height / DesignTokens.bottomBarHeightPx, pivot = Offset.Zero)
        }) {
            drawPath(
                path = BottomBarPathShape.path,
                color = DesignTokens.bottomBarColor,
            )
        }
    }
}

@Composable
fun NoizAiVoiceTabIcon(
    style: AiVoiceTabStyle,
    modifier: Modifier = Modifier,
    scaler: DesignScaler = rememberDesignScaler(),
) {
    // The button's size comes from one token used for both sides, so the circle clip below gives a
    // true circle. The caller supplies the click handling.
    Box(
        modifier = modifier
            .size(scaler.pxToDp(DesignTokens.aiVoiceCircleSizePx)),
    ) {
        // The active button is filled with the same horizontal gradient as the active Discover
        // glyph. The inactive button uses a single flat colour.
        if (style == AiVoiceTabStyle.Active) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                DesignTokens.aiVoiceActiveStart,
                                DesignTokens.aiVoiceActiveEnd,
                            ),
                        ),
                    ),
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(DesignTokens.aiVoiceInactiveColor),
            )
        }

        // The glyph canvas is centred horizontally and pushed down by its own offset. Its path is
        // scaled from the glyph's design size to whatever size the canvas gets.
        Canvas(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = scaler.pxToDp(DesignTokens.aiVoiceGlyphTopOffsetPx))
                .size(
                    width = scaler.pxToDp(DesignTokens.aiVoiceGlyphWidthPx),
                    height = scaler.pxToDp(DesignTokens.aiVoiceGlyphHeightPx),
                ),
        ) {
            withTransform({
                scale(scaleX = size.width / DesignTokens.aiVoiceGlyphWidthPx, scaleY = size.height / DesignTokens.aiVoiceGlyphHeightPx, pivot = Offset.Zero)
            }) {
                drawPath(
                    path = AiVoiceGlyphPath.path,
                    color = Color.White,
                )
            }
        }

        // The label spans the button's full width and is centred. It is placed by offset, so it is
        // not measured against the glyph above it.
        Text(
            text = "音色克隆",
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(scaler.pxToDp(DesignTokens.aiVoiceTextBoxHeightPx))
                .offset(y = scaler.pxToDp(DesignTokens.aiVoiceTextTopOffsetPx)),
            color = Color.White,
            fontSize = scaler.pxToSp(DesignTokens.aiVoiceTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
        )
    }
}

/**
 * Maps each tab to its label. The AiVoice entry matches the literal used in NoizAiVoiceTabIcon,
 * though NoizBottomTabIcon returns before it would ask for it.
 */
private fun title(tab: BottomTab): String {
    return when (tab) {
        BottomTab.Discover -> "发现"
        BottomTab.Role -> "角色"
        BottomTab.Vip -> "会员"
        BottomTab.Mine -> "我的"
        BottomTab.AiVoice -> "音色克隆"
    }
}

@Preview
@Composable
private fun NoizBaseScaffoldPreview() {
    // Uses all the defaults, so the preview shows AiVoice as the active tab over empty content.
    NoizBaseScaffold()
}
