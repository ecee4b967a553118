/*
 * Builds the profile ("mine") screen from one user session: a background image with a fading mask,
 * an avatar header with phone number and VIP countdown, a usage card, and three stacked menu rows.
 * Every size and offset is a design-pixel number passed through the scaler from
 * rememberDesignScaler, so the tokens and the literal numbers here share that pixel space.
 * MinePage owns all the screen's UI flags and passes them down as plain values and callbacks. The
 * child composables keep no state of their own. The terms sheet and the logout dialog are declared
 * last in the root Box, so they draw above everything else.
 */
package cn.dormedex.noiz.ui.page.mine

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import cn.dormedex.noiz.R
import cn.dormedex.noiz.model.auth.UserSession
import cn.dormedex.noiz.model.vip.VipLevel
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.mine.MineChevronIcon
import cn.dormedex.noiz.ui.component.mine.MineDocumentIcon
import cn.dormedex.noiz.ui.component.mine.MineLogoutIcon
import cn.dormedex.noiz.ui.component.mine.MineMenuChevronIcon
import cn.dormedex.noiz.ui.component.mine.MineSupportIcon
import cn.dormedex.noiz.ui.component.mine.QuotaBadgeIcon

/**
 * 我的页面总装配，尺寸按设计稿像素经 scaler 缩放到当前屏幕。
 */
@Composable
fun MinePage(
    modifier: Modifier = Modifier,
    session: UserSession,
    onLogoutClick: () -> Unit,
    onLoginClick: () -> Unit
) {
    // The three flags use remember, so they survive recomposition but reset to false whenever
    // MinePage leaves the composition.
    val designScaler = rememberDesignScaler()
    var isSupportExpanded by remember { mutableStateOf(false) }
    var isTermsVisible by remember { mutableStateOf(false) }
    var isLogoutDialogVisible by remember { mutableStateOf(false) }
    // vipLevel is read once per composition and handed to the header. The header's ring colour and
    // its countdown line then both follow the same level.
    val vipLevel = session.vipLevel()
    val isLoggedIn = session.isLoggedIn
    // wordCount reaches the quota card unformatted; the card prints it with toString.
    val usedCharacters = session.wordCount
    // 主内容区域：所有坐标都基于设计稿像素，再通过统一 scaler 转到当前屏幕。
    Box(modifier = modifier
        .fillMaxSize()
        .clipToBounds()
        .background(MineBackgroundTokens.baseColor)) {
        // 顶部背景图按宽度铺满。
        Image(
            painter = painterResource(R.drawable.mine_profile_header_bg),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(designScaler.pxToDp(1332.8805f))
                .offset(y = designScaler.pxToDp(-115f)),
            contentScale = ContentScale.FillWidth
        )
        // 渐变遮罩从透明过渡到页面底色。
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.43f to MineBackgroundTokens.maskMidColor,
                        1f to MineBackgroundTokens.baseColor
                    )
                )
        )

        // Children of the root Box stack in declaration order, so this header and the blocks after
        // it sit above the image and the mask. The header is centred horizontally and pushed down
        // by a fixed design-pixel offset.
        MineProfileHeader(
            session = session,
            vipLevel = vipLevel,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = designScaler.pxToDp(MineProfileTokens.headerTopOffsetPx))
        )

        // The card carries no align modifier, so it starts at the Box's default top-start corner
        // and is placed only by its x/y offsets.
        MineQuotaCard(
            usedCharacters = usedCharacters,
            modifier = Modifier.offset(x = designScaler.pxToDp(MineQuotaTokens.cardX), y = designScaler.pxToDp(MineQuotaTokens.cardY))
        )

        // The three rows sit in one Column. When the support row expands, the terms and logout
        // rows move down instead of being overlapped.
        Column(
            modifier = Modifier.offset(x = designScaler.pxToDp(MineSupportTokens.sectionX), y = designScaler.pxToDp(MineSupportTokens.sectionY))
        ) {
            MineSupportSection(
                expanded = isSupportExpanded,
                onToggle = { isSupportExpanded = !isSupportExpanded }
            )
            Spacer(modifier = Modifier.height(designScaler.pxToDp(MineSupportTokens.sectionSpacing)))
            MineTermsSection(onClick = { isTermsVisible = true })
            Spacer(modifier = Modifier.height(designScaler.pxToDp(MineSupportTokens.sectionSpacing)))
            // One row serves both states. Its onClick reads the same isLoggedIn captured in this
            // composition, which also chooses the row's label.
            MineLogoutSection(
                isLoggedIn = isLoggedIn,
                onClick = {
                    if (isLoggedIn) {
                        // A logged-in user first sees a confirmation dialog. onLogoutClick is not
                        // called from here.
                        isLogoutDialogVisible = true
                    } else {
                        // A guest goes straight to onLoginClick, with no dialog.
                        onLoginClick()
                    }
                }
            )
        }

        if (isTermsVisible) {
            // The sheet stays in the composition only while the flag is true. Its onDismiss clears
            // the flag, which removes it.
            MineTermsSheet(onDismiss = { isTermsVisible = false })
        }

        if (isLogoutDialogVisible) {
            // Confirm hides the dialog before calling onLogoutClick. Cancel and outside dismissal
            // only hide it, so the caller hears nothing in that case.
            MineLogoutConfirmDialog(
                onCancel = { isLogoutDialogVisible = false },
                onConfirm = {
                    isLogoutDialogVisible = false
                    onLogoutClick()
                }
            )
        }
    }
}

/**
 * Draws the avatar ring, the placeholder avatar, the phone line and an optional remaining-days
 * line, all in one centred column.
 */
@Composable
/**
 * 头像区：外圈渐变随会员等级变化，下方显示手机号与会员剩余天数。
 */
private fun MineProfileHeader(
    session: UserSession,
    vipLevel: VipLevel,
    modifier: Modifier = Modifier
) {
    val designScaler = rememberDesignScaler()
    // This when is used as a value, so it must be exhaustive. Vip and Svip share one gold
    // gradient, Enterprise gets a four-stop gold, and NonVip gets a flat near-white ring.
    val avatarRingBrush = when (vipLevel) {
        VipLevel.NonVip -> Brush.linearGradient(listOf(Color.White.copy(alpha = 0.95f), Color.White.copy(alpha = 0.95f)))
        // The gradient ends at the fixed point (220, 220) in drawing pixels, not at the box's
        // corner. On a larger avatar the colour past that point stays at the last stop.
        VipLevel.Vip, VipLevel.Svip -> Brush.linearGradient(
            colors = listOf(Color(0xFFF9E6C4), Color(0xFFE0B46C)),
            start = Offset.Zero,
            end = Offset(220f, 220f)
        )
        VipLevel.Enterprise -> Brush.linearGradient(
            colors = listOf(Color(0xFFFFF2C6), Color(0xFFF2C978), Color(0xFFD89A3F), Color(0xFFFFE7A6)),
            start = Offset.Zero,
            end = Offset(220f, 220f)
        )
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The ring brush is painted over the whole circle before the padding is applied. The
        // padding then shrinks the inner Box, so the visible ring is exactly avatarBorderPx wide.
        Box(
            modifier = Modifier
                .size(designScaler.pxToDp(MineProfileTokens.avatarSizePx))
                .clip(CircleShape)
                .background(avatarRingBrush)
                .padding(designScaler.pxToDp(MineProfileTokens.avatarBorderPx)),
            contentAlignment = Alignment.Center
        ) {
            // The inner Box fills whatever the padding leaves, so its purple-to-blue disc always
            // sits inside the ring.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(
                            colors = listOf(Color(0xFFA100FF), Color(0xFF3896FC)),
                            start = Offset.Zero,
                            end = Offset(220f, 220f)
                        )
                    )
            ) {
                // Draws a simple person glyph in the canvas's own pixels. With a 100×100 canvas,
                // the head is a circle of radius 19 centred at (50, 32). The body is a 60×28
                // rounded rect from (20, 56), with corner radii equal to its height.
                Canvas(modifier = Modifier.align(Alignment.Center).size(designScaler.pxToDp(MineProfileTokens.avatarInnerSizePx))) {
                    drawCircle(
                        color = Color.White.copy(alpha = 0.85f),
                        radius = size.minDimension * 0.19f,
                        center = Offset(size.width / 2f, size.height * 0.32f)
                    )
                    drawRoundRect(
                        color = Color.White.copy(alpha = 0.85f),
                        topLeft = Offset(size.width * 0.20f, size.height * 0.56f),
                        size = Size(size.width * 0.60f, size.height * 0.28f),
                        cornerRadius = CornerRadius(size.width * 0.28f, size.height * 0.28f)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(designScaler.pxToDp(MineProfileTokens.avatarToPhoneGapPx)))
        // A logged-in user with a blank phone sees a placeholder instead of an empty line. A guest
        // sees the not-logged-in label.
        Text(
            text = if (session.isLoggedIn) session.phone.ifBlank { "未获取手机号" } else "未登录",
            color = Color.White,
            fontSize = designScaler.pxToSp(MineProfileTokens.phoneFontSizePx),
            fontWeight = FontWeight.SemiBold,
            lineHeight = designScaler.pxToSp(MineProfileTokens.phoneLineHeightPx),
            maxLines = 1
        )

        // This does not check isLoggedIn. The line depends only on the level and the expiry
        // fields, and a null result removes both the spacer and the text.
        val vipRemainingText = vipRemainingText(session, vipLevel)
        if (vipRemainingText != null) {
            Spacer(modifier = Modifier.height(designScaler.pxToDp(10f)))
            Text(
                text = vipRemainingText,
                color = Color.White.copy(alpha = 0.86f),
                fontSize = designScaler.pxToSp(26f),
                fontWeight = FontWeight.Normal,
                lineHeight = designScaler.pxToSp(42f),
                maxLines = 1
            )
        }
    }
}

/**
 * The card is a fixed-size rounded box with a horizontal gradient. The icon and title are pinned
 * to its start and the usage text to its end, all vertically centred.
 */
@Composable
/**
 * 用户额度卡，显示本月已消耗的字符数。
 */
private fun MineQuotaCard(
    usedCharacters: Long,
    modifier: Modifier = Modifier
) {
    val designScaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .size(width = designScaler.pxToDp(MineQuotaTokens.cardWidth), height = designScaler.pxToDp(MineQuotaTokens.cardHeight))
            .clip(RoundedCornerShape(designScaler.pxToDp(MineQuotaTokens.cardRadius)))
            .background(
                Brush.horizontalGradient(
                    0.04f to MineQuotaTokens.cardStartColor,
                    1f to MineQuotaTokens.cardEndColor
                )
            )
    ) {
        // The icon's start padding comes from the icon tokens, while the title below starts at a
        // fixed 79 design pixels. Changing the icon position or size without that number can make
        // them overlap.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = designScaler.pxToDp(MineQuotaTokens.iconLeft))
                .size(designScaler.pxToDp(MineQuotaTokens.iconWidth)),
            contentAlignment = Alignment.Center
        ) {
            QuotaBadgeIcon(
                modifier = Modifier.size(designScaler.pxToDp(MineQuotaTokens.iconWidth))
            )
        }

        Text(
            text = "我的额度",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = designScaler.pxToDp(79f)),
            color = MineQuotaTokens.textColor,
            fontSize = designScaler.pxToSp(MineQuotaTokens.titleFontSize),
            fontWeight = FontWeight.Medium,
            lineHeight = designScaler.pxToSp(MineQuotaTokens.titleLineHeight),
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )

        // Only the number takes numberColor. For 12345 the text reads 本月已消耗12345字符, with just
        // 12345 coloured.
        val quotaText = buildAnnotatedString {
            append("本月已消耗")
            withStyle(SpanStyle(color = MineQuotaTokens.numberColor)) {
                append(usedCharacters.toString())
            }
            append("字符")
        }

        // The right-aligned usage text and the left title share one Box and are not measured
        // against each other.
        Text(
            text = quotaText,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = designScaler.pxToDp(MineQuotaTokens.consumeRightPadding)),
            color = MineQuotaTokens.textColor,
            fontSize = designScaler.pxToSp(MineQuotaTokens.consumeFontSize),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            lineHeight = designScaler.pxToSp(MineQuotaTokens.consumeLineHeight),
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}

/**
 * Returns the remaining-days label for a paid level, or null for NonVip and for expired
 * memberships. The expiry field matching the level is compared with the current time in seconds,
 * so those fields are read as epoch seconds.
 */
private fun vipRemainingText(session: UserSession, vipLevel: VipLevel): String? {
    // currentTimeMillis is divided by 1000 to work in seconds, like the expiry fields.
    val now = System.currentTimeMillis() / 1000L
    val expire = when (vipLevel) {
        VipLevel.NonVip -> return null
        VipLevel.Vip -> session.vipExpire
        VipLevel.Svip -> session.svipExpire
        VipLevel.Enterprise -> session.enterpriseExpire
    }

    val remainingSeconds = expire - now
    // Zero or negative means expired, including expiry at exactly this second, and hides the line.
    if (remainingSeconds <= 0L) {
        return null
    }

    // 不足一天按一天计
    val remainingDays = (remainingSeconds + 86399L) / 86400L
    // The NonVip branch is here only to keep this when exhaustive. The first when has already
    // returned for NonVip.
    val packageName = when (vipLevel) {
        VipLevel.NonVip -> return null
        VipLevel.Vip -> "会员"
        VipLevel.Svip -> "专业会员"
        VipLevel.Enterprise -> "企业会员"
    }
    return "${packageName}剩余：${remainingDays}天"
}

/**
 * A tappable header row that toggles expanded, plus a QR panel shown below it only while expanded.
 */
@Composable
/**
 * 客服区默认收起，展开后展示微信二维码。
 */
private fun MineSupportSection(
    expanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    val designScaler = rememberDesignScaler()
    Column(modifier = modifier.width(designScaler.pxToDp(MineSupportTokens.sectionWidth))) {
        // clip comes before background and clickable, so the fill and the touch feedback follow
        // the rounded shape. padding comes after clickable, so the whole row, padding included,
        // takes the tap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(designScaler.pxToDp(MineSupportTokens.sectionRadius)))
                .background(MineSupportTokens.sectionBackgroundColor)
                .height(designScaler.pxToDp(MineSupportTokens.rowHeight))
                .clickable(onClick = onToggle)
                .padding(horizontal = designScaler.pxToDp(MineSupportTokens.rowHorizontalPadding)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MineSupportIcon(
                modifier = Modifier.size(designScaler.pxToDp(MineSupportTokens.supportIconSize))
            )
            Spacer(modifier = Modifier.width(designScaler.pxToDp(MineSupportTokens.iconToTitleGap)))
            Text(
                text = "我的客服",
                color = MineSupportTokens.titleColor,
                fontSize = designScaler.pxToSp(MineSupportTokens.titleFontSize),
                lineHeight = designScaler.pxToSp(MineSupportTokens.titleLineHeight),
                maxLines = 1,
                style = TextStyle(
                    platformStyle = PlatformTextStyle(includeFontPadding = false)
                )
            )
            // The weighted spacer takes all free width and pushes the chevron to the row's end.
            Spacer(modifier = Modifier.weight(1f))
            // Expanded shows the menu chevron turned 90 degrees; collapsed shows the plain
            // chevron.
            if (expanded) {
                MineMenuChevronIcon(
                    modifier = Modifier
                        .size(designScaler.pxToDp(MineSupportTokens.chevronSize))
                        .rotate(90f)
                )
            } else {
                MineChevronIcon(
                    modifier = Modifier.size(designScaler.pxToDp(MineSupportTokens.chevronSize))
                )
            }
        }

        if (expanded) {
            // This gap and the panel exist only while expanded, so collapsing removes their height
            // from the parent Column.
            Spacer(modifier = Modifier.height(designScaler.pxToDp(MineSupportTokens.expandedGap)))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(designScaler.pxToDp(16f)))
                    .background(MineSupportTokens.expandedBackgroundColor)
                    .padding(
                        start = designScaler.pxToDp(MineSupportTokens.expandedHorizontalPadding),
                        top = designScaler.pxToDp(MineSupportTokens.expandedTopPadding),
                        end = designScaler.pxToDp(MineSupportTokens.expandedHorizontalPadding),
                        bottom = designScaler.pxToDp(MineSupportTokens.expandedBottomPadding)
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The QR corners use a fixed 12.dp rather than a scaled value, so their rounding
                // does not follow the screen scale.
                Image(
                    painter = painterResource(R.drawable.connect),
                    contentDescription = "官方客服企业微信二维码",
                    modifier = Modifier
                        .size(designScaler.pxToDp(MineSupportTokens.qrSize))
                        .clip(RoundedCornerShape(12.dp))
                )
                Spacer(modifier = Modifier.height(designScaler.pxToDp(MineSupportTokens.qrToHintGap)))
                // The explicit newline forces two lines, and hintWidth bounds how wide each line
                // may grow.
                Text(
                    text = "截图用微信添加\n官方客服企业微信",
                    modifier = Modifier.width(designScaler.pxToDp(MineSupportTokens.hintWidth)),
                    color = MineSupportTokens.hintColor,
                    fontSize = designScaler.pxToSp(MineSupportTokens.hintFontSize),
                    textAlign = TextAlign.Center,
                    lineHeight = designScaler.pxToSp(MineSupportTokens.hintLineHeight),
                    style = TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false)
                    )
                )
            }
        }
    }
}

/**
 * A row with the same layout as the support header but no expanded state. A tap just calls
 * onClick, which MinePage uses to show the terms sheet.
 */
@Composable
/**
 * 服务条款入口。
 */
private fun MineTermsSection(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val designScaler = rememberDesignScaler()
    // The modifier order matches the support row: clip, background, height, clickable, then
    // padding.
    Row(
        modifier = modifier
            .width(designScaler.pxToDp(MineTermsTokens.sectionWidth))
            .clip(RoundedCornerShape(designScaler.pxToDp(MineTermsTokens.sectionRadius)))
            .background(MineTermsTokens.sectionBackgroundColor)
            .height(designScaler.pxToDp(MineTermsTokens.rowHeight))
            .clickable(onClick = onClick)
            .padding(horizontal = designScaler.pxToDp(MineTermsTokens.rowHorizontalPadding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MineDocumentIcon(
            modifier = Modifier.size(designScaler.pxToDp(MineTermsTokens.documentIconSize))
        )
        Spacer(modifier = Modifier.width(designScaler.pxToDp(MineTermsTokens.iconToTitleGap)))
        Text(
            text = "服务条款",
            color = MineTermsTokens.titleColor,
            fontSize = designScaler.pxToSp(MineTermsTokens.titleFontSize),
            lineHeight = designScaler.pxToSp(MineTermsTokens.titleLineHeight),
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
        Spacer(modifier = Modifier.weight(1f))
        MineChevronIcon(
            modifier = Modifier.size(designScaler.pxToDp(MineTermsTokens.chevronSize))
        )
    }
}

// 退出登录入口
@Composable
private fun MineLogoutSection(
    isLoggedIn: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Reuses MineTermsTokens for width, shape, height and padding, so this row lines up with the
    // terms row above it. Only the icon and colour differ.
    val designScaler = rememberDesignScaler()
    Row(
        modifier = modifier
            .width(designScaler.pxToDp(MineTermsTokens.sectionWidth))
            .clip(RoundedCornerShape(designScaler.pxToDp(MineTermsTokens.sectionRadius)))
            .background(MineTermsTokens.sectionBackgroundColor)
            .height(designScaler.pxToDp(MineTermsTokens.rowHeight))
            .clickable(onClick = onClick)
            .padding(horizontal = designScaler.pxToDp(MineTermsTokens.rowHorizontalPadding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon size is a literal 34 design pixels, not a token. The icon and the label share
        // logoutColor.
        MineLogoutIcon(
            modifier = Modifier.size(designScaler.pxToDp(34f)),
            color = MineTermsTokens.logoutColor
        )
        Spacer(modifier = Modifier.width(designScaler.pxToDp(MineTermsTokens.iconToTitleGap)))
        Text(
            text = if (isLoggedIn) "退出登录" else "登录/注册",
            color = MineTermsTokens.logoutColor,
            fontSize = designScaler.pxToSp(MineTermsTokens.titleFontSize),
            lineHeight = designScaler.pxToSp(MineTermsTokens.titleLineHeight),
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}

// 退出登录确认弹窗
@Composable
private fun MineLogoutConfirmDialog(
    onCancel: () -> Unit,
    onConfirm: () -> Unit
) {
    // A modal with a title and two fixed-size buttons. It calls back only through onCancel and
    // onConfirm.
    val designScaler = rememberDesignScaler()
    // onDismissRequest is onCancel, so a back press or a tap outside behaves like the cancel
    // button.
    Dialog(onDismissRequest = onCancel) {
        // The fixed dialog width less its two horizontal paddings is the room left for the button
        // row below.
        Column(
            modifier = Modifier
                .width(designScaler.pxToDp(MineLogoutDialogTokens.dialogWidthPx))
                .clip(RoundedCornerShape(designScaler.pxToDp(MineLogoutDialogTokens.dialogRadiusPx)))
                .background(MineLogoutDialogTokens.dialogColor)
                .padding(
                    start = designScaler.pxToDp(MineLogoutDialogTokens.horizontalPaddingPx),
                    top = designScaler.pxToDp(MineLogoutDialogTokens.topPaddingPx),
                    end = designScaler.pxToDp(MineLogoutDialogTokens.horizontalPaddingPx),
                    bottom = designScaler.pxToDp(MineLogoutDialogTokens.bottomPaddingPx)
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "你确定现在退出吗",
                color = MineLogoutDialogTokens.titleColor,
                fontSize = designScaler.pxToSp(MineLogoutDialogTokens.titleSizePx),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = designScaler.pxToSp(MineLogoutDialogTokens.titleLineHeightPx),
                style = TextStyle(
                    platformStyle = PlatformTextStyle(includeFontPadding = false)
                )
            )

            Spacer(modifier = Modifier.height(designScaler.pxToDp(MineLogoutDialogTokens.titleToButtonsGapPx)))

            // Cancel sits on the left and confirm on the right. The row needs two button widths
            // plus buttonGapPx.
            Row(verticalAlignment = Alignment.Top) {
                MineLogoutDialogButton(
                    text = "取消",
                    backgroundColor = MineLogoutDialogTokens.cancelButtonColor,
                    textColor = MineLogoutDialogTokens.cancelTextColor,
                    onClick = onCancel,
                    modifier = Modifier
                        .width(designScaler.pxToDp(MineLogoutDialogTokens.buttonWidthPx))
                        .height(designScaler.pxToDp(MineLogoutDialogTokens.buttonHeightPx))
                )

                Spacer(modifier = Modifier.width(designScaler.pxToDp(MineLogoutDialogTokens.buttonGapPx)))

                MineLogoutDialogButton(
                    text = "确定",
                    backgroundColor = MineLogoutDialogTokens.confirmButtonColor,
                    textColor = MineLogoutDialogTokens.confirmTextColor,
                    onClick = onConfirm,
                    modifier = Modifier
                        .width(designScaler.pxToDp(MineLogoutDialogTokens.buttonWidthPx))
                        .height(designScaler.pxToDp(MineLogoutDialogTokens.buttonHeightPx))
                )
            }
        }
    }
}

/**
 * A rounded, filled, clickable box with one centred line of text. Size comes from the caller's
 * modifier.
 */
@Composable
private fun MineLogoutDialogButton(
    text: String,
    backgroundColor: Color,
    textColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val designScaler = rememberDesignScaler()
    // clip is applied before background and clickable, so the fill and the touch feedback keep the
    // rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(designScaler.pxToDp(MineLogoutDialogTokens.buttonRadiusPx)))
            .background(backgroundColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = designScaler.pxToSp(MineLogoutDialogTokens.buttonTextSizePx),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = designScaler.pxToSp(MineLogoutDialogTokens.buttonTextLineHeightPx),
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}
