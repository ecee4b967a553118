/*
 * Renders a modal login dialog that takes a phone number and a verification code, with every size
 * given in design pixels and converted through a DesignScaler. LoginPage holds only the two field
 * strings itself. Busy flags, the resend countdown and the error or success text all come from
 * LoginUiState. Button taps go back to the caller through onSendCaptchaClick and onLoginClick,
 * along with the current field values. LoginDialogBackground paints the layered backdrop under the
 * content, and LoginInputField wraps BasicTextField with the field frame and a placeholder. A new
 * error message makes the message line shake, and the close button and back dismissal exist only
 * when onBack is given.
 */
package cn.dormedex.noiz.ui.page.login

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cn.dormedex.noiz.data.auth.LoginUiState
import cn.dormedex.noiz.ui.base.DesignScaler
import cn.dormedex.noiz.ui.base.rememberDesignScaler

/**
 * phone and code live in remember, so they survive recomposition but reset when the dialog leaves
 * composition. The callbacks get the filtered strings with no length check, so a 5-digit phone or
 * an empty code is passed on unchanged and any validation is the caller's job.
 */
@Composable
fun LoginPage(
    modifier: Modifier = Modifier,
    loginUiState: LoginUiState,
    initialMessage: String? = null,
    onBack: (() -> Unit)? = null,
    onSendCaptchaClick: (String) -> Unit,
    onLoginClick: (String, String) -> Unit,
) {
    // Turns the design-pixel values from LoginPageTokens into dp and sp, so every size below
    // scales with the screen rather than being fixed in dp.
    val scaler = rememberDesignScaler()
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // The state's error wins over initialMessage, which acts only as a fallback. For example, with
    // initialMessage set and loginUiState.errorMessage null, the fallback is shown in the error
    // color and shakes like any error.
    val errorMessage = loginUiState.errorMessage ?: initialMessage
    // This is whichever message gets displayed. It is the error when one exists,
    // otherwise the state's success message.
    val displayedMessage = errorMessage ?: loginUiState.successMessage
    // Holds the shake offset in design pixels, converted to dp where it is used. It is remembered
    // so a running animation is not reset by recomposition.
    val messageShakeOffset = remember { Animatable(0f) }

    // Shake the message horizontally whenever a new error appears.
    LaunchedEffect(errorMessage) {
        if (!errorMessage.isNullOrBlank()) {
            messageShakeOffset.snapTo(0f)
            // There are seven 42 ms steps, about 294 ms in all. The swing shrinks 12, 9, 5 and
            // ends at 0, so the message always comes to rest centred.
            listOf(-12f, 12f, -9f, 9f, -5f, 5f, 0f).forEach { target ->
                messageShakeOffset.animateTo(
                    targetValue = target,
                    animationSpec = tween(durationMillis = 42),
                )
            }
        }
    }

    // Enabled only when onBack exists, matching dismissOnBackPress below, so without onBack a back
    // press does not close the login.
    BackHandler(enabled = onBack != null) { onBack?.invoke() }

    // Clicks outside never dismiss, so onDismissRequest can only come from a back press. Turning
    // off usePlatformDefaultWidth lets the overlay Box fill the whole window instead of a
    // platform-sized dialog.
    Dialog(
        onDismissRequest = { onBack?.invoke() },
        properties = DialogProperties(
            dismissOnBackPress = onBack != null,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Dims everything behind the card with the overlay color and centres the card in the
        // window.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(LoginPageTokens.overlayColor),
            contentAlignment = Alignment.Center,
        ) {
            // The card has a fixed design size. clip and border use the same corner radius, so the
            // 1 px stroke follows the rounded corners and the background and glows are cut to that
            // shape.
            Box(
                modifier = Modifier
                    .width(scaler.pxToDp(LoginPageTokens.dialogWidthPx))
                    .height(scaler.pxToDp(LoginPageTokens.dialogHeightPx))
                    .clip(RoundedCornerShape(scaler.pxToDp(LoginPageTokens.dialogCornerRadiusPx)))
                    .border(
                        width = scaler.pxToDp(1f),
                        color = LoginPageTokens.dialogStrokeColor,
                        shape = RoundedCornerShape(scaler.pxToDp(LoginPageTokens.dialogCornerRadiusPx)),
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // Placed first so every later child of this Box is drawn above the background.
                LoginDialogBackground(modifier = Modifier.fillMaxSize())

                if (onBack != null) {
                    // Remembered inside the if, so the interaction source exists only while the
                    // button is shown. indication = null removes the ripple on tap.
                    val closeInteractionSource = remember { MutableInteractionSource() }
                    Text(
                        text = "×",
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(
                                top = scaler.pxToDp(LoginPageTokens.closeButtonTopPaddingPx),
                                end = scaler.pxToDp(LoginPageTokens.closeButtonEndPaddingPx),
                            )
                            .size(scaler.pxToDp(LoginPageTokens.closeButtonSizePx))
                            .clickable(
                                interactionSource = closeInteractionSource,
                                indication = null,
                                onClick = onBack,
                            ),
                        color = Color.White.copy(alpha = 0.92f),
                        fontSize = scaler.pxToSp(LoginPageTokens.closeButtonTextSizePx),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }

                // The column fills the card inside the token paddings and stacks content from the
                // top. The trailing weight spacer takes up whatever height is left.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            start = scaler.pxToDp(LoginPageTokens.contentHorizontalPaddingPx),
                            top = scaler.pxToDp(LoginPageTokens.contentTopPaddingPx),
                            end = scaler.pxToDp(LoginPageTokens.contentHorizontalPaddingPx),
                            bottom = scaler.pxToDp(LoginPageTokens.contentBottomPaddingPx),
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "请先登录 👋",
                        color = Color.White,
                        fontSize = scaler.pxToSp(LoginPageTokens.titleSizePx),
                        fontWeight = FontWeight.Medium,
                        style = LoginPageTokens.textStyle,
                    )

                    Spacer(modifier = Modifier.height(scaler.pxToDp(LoginPageTokens.titleToPhoneLabelGapPx)))

                    Text(
                        text = "手机号",
                        color = LoginPageTokens.labelColor,
                        fontSize = scaler.pxToSp(LoginPageTokens.labelSizePx),
                        fontWeight = FontWeight.Medium,
                        style = LoginPageTokens.textStyle,
                    )

                    Spacer(modifier = Modifier.height(scaler.pxToDp(LoginPageTokens.labelToFieldGapPx)))

                    // Keep digits only, at most 11.
                    LoginInputField(
                        value = phone,
                        onValueChange = { phone = it.filter(Char::isDigit).take(11) },
                        placeholder = "请输入手机号",
                        keyboardType = KeyboardType.Phone,
                        scaler = scaler,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(scaler.pxToDp(LoginPageTokens.fieldHeightPx)),
                    )

                    Spacer(modifier = Modifier.height(scaler.pxToDp(LoginPageTokens.phoneToCodeLabelGapPx)))

                    Text(
                        text = "验证码",
                        color = LoginPageTokens.labelColor,
                        fontSize = scaler.pxToSp(LoginPageTokens.labelSizePx),
                        fontWeight = FontWeight.Medium,
                        style = LoginPageTokens.textStyle,
                    )

                    Spacer(modifier = Modifier.height(scaler.pxToDp(LoginPageTokens.labelToFieldGapPx)))

                    // The button and gap have fixed widths, and weight(1f) gives the code field
                    // all the remaining row width.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Keep digits only, at most 6.
                        LoginInputField(
                            value = code,
                            onValueChange = { code = it.filter(Char::isDigit).take(6) },
                            placeholder = "请输入验证码",
                            keyboardType = KeyboardType.Number,
                            scaler = scaler,
                            modifier = Modifier
                                .weight(1f)
                                .height(scaler.pxToDp(LoginPageTokens.fieldHeightPx)),
                        )

                        Spacer(modifier = Modifier.width(scaler.pxToDp(LoginPageTokens.codeFieldGapPx)))

                        val captchaInteractionSource = remember { MutableInteractionSource() }
                        // Uses literal design values (100 px high, 12 px corners) instead of
                        // tokens. The tap is ignored while busy or while a countdown runs. The
                        // phone is sent as typed, so an empty string reaches onSendCaptchaClick.
                        Box(
                            modifier = Modifier
                                .width(scaler.pxToDp(LoginPageTokens.codeButtonWidthPx))
                                .height(scaler.pxToDp(100f))
                                .clip(RoundedCornerShape(scaler.pxToDp(12f)))
                                .background(LoginPageTokens.codeButtonColor)
                                .clickable(
                                    interactionSource = captchaInteractionSource,
                                    indication = null,
                                    enabled = !loginUiState.isBusy && loginUiState.countdownSeconds == 0,
                                    onClick = { onSendCaptchaClick(phone) },
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text(
                                text = when {
                                    // The countdown is checked before the sending flag. With
                                    // countdownSeconds = 45 and isSendingCaptcha true, the label
                                    // shows "45秒". Only when neither applies does it show the
                                    // default label.
                                    loginUiState.countdownSeconds > 0 -> "${loginUiState.countdownSeconds}秒"
                                    loginUiState.isSendingCaptcha -> "发送中"
                                    else -> "获取验证码"
                                },
                                modifier = Modifier.align(Alignment.Center),
                                color = LoginPageTokens.fieldTextColor,
                                fontSize = scaler.pxToSp(LoginPageTokens.codeButtonTextSizePx),
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                style = LoginPageTokens.textStyle,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(scaler.pxToDp(LoginPageTokens.codeToButtonGapPx)))

                    // A full-width wrapper whose only job is to centre the fixed-width login
                    // button.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        val loginInteractionSource = remember { MutableInteractionSource() }
                        // RoundedCornerShape(50) is 50 percent of the height, which gives
                        // pill-shaped ends. Only isBusy disables the tap, so a running captcha
                        // countdown does not block login.
                        Box(
                            modifier = Modifier
                                .width(scaler.pxToDp(LoginPageTokens.loginButtonWidthPx))
                                .height(scaler.pxToDp(LoginPageTokens.loginButtonHeightPx))
                                .clip(RoundedCornerShape(50))
                                .background(
                                    brush = Brush.horizontalGradient(
                                        colors = listOf(
                                            LoginPageTokens.loginButtonStart,
                                            LoginPageTokens.loginButtonEnd,
                                        ),
                                    ),
                                )
                                .clickable(
                                    interactionSource = loginInteractionSource,
                                    indication = null,
                                    enabled = !loginUiState.isBusy,
                                    onClick = { onLoginClick(phone, code) },
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The label follows isLoggingIn on its own, separate from the isBusy
                            // check that gates the click.
                            Text(
                                text = if (loginUiState.isLoggingIn) "登录中..." else "登录/注册",
                                modifier = Modifier.align(Alignment.Center),
                                color = Color.White,
                                fontSize = scaler.pxToSp(LoginPageTokens.loginButtonTextSizePx),
                                fontWeight = FontWeight.Medium,
                                style = LoginPageTokens.textStyle,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(scaler.pxToDp(LoginPageTokens.buttonToMessageGapPx)))

                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A non-null but blank error still wins the elvis in displayedMessage, so
                        // it hides any success message instead of falling through to it. The Text
                        // is then dropped entirely.
                        if (!displayedMessage.isNullOrBlank()) {
                            // Reading messageShakeOffset.value here recomposes this Text on every
                            // animation frame. The offset applies only to errors, so success
                            // messages never move. The width of 724 design px keeps long text
                            // wrapping inside the card.
                            Text(
                                text = displayedMessage,
                                modifier = Modifier
                                    .width(scaler.pxToDp(724f))
                                    .offset(
                                        x = scaler.pxToDp(
                                            if (errorMessage != null) messageShakeOffset.value else 0f,
                                        ),
                                    ),
                                color = when {
                                    // Uses the same test as displayedMessage: if any error is
                                    // present, the message is an error and gets the error color.
                                    // Otherwise it is the success text.
                                    errorMessage != null -> LoginPageTokens.errorMessageColor
                                    else -> LoginPageTokens.successMessageColor
                                },
                                fontSize = scaler.pxToSp(LoginPageTokens.messageTextSizePx),
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                lineHeight = scaler.pxToSp(LoginPageTokens.messageLineHeightPx),
                                style = LoginPageTokens.textStyle,
                            )
                        }
                    }

                    // Takes up the leftover height of the fixed-size card so the content above
                    // stays pinned to the top.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Paints in three layers, in order: a vertical base gradient, a Canvas with three radial glows and
 * a solid orb, then a vertical mask on top. The mask comes last, so it tints everything beneath
 * it.
 */
@Composable
private fun LoginDialogBackground(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        LoginPageTokens.backgroundTopColor,
                        LoginPageTokens.backgroundMidColor,
                        LoginPageTokens.backgroundBottomColor,
                    ),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Centres and radii are fractions of the card size, so the glows keep their layout at any
        // scale.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val width = size.width
            val height = size.height

            // Each glow uses the same centre and radius for its brush and its circle, so the
            // gradient fades to transparent exactly at the circle's edge. For example, with a
            // width of 1000 px this circle has radius 720 and is centred at x = 220.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        LoginPageTokens.backgroundGlowBlue,
                        LoginPageTokens.backgroundGlowBlue.copy(alpha = 0.22f),
                        Color.Transparent,
                    ),
                    center = Offset(width * 0.22f, height * 0.18f),
                    radius = width * 0.72f,
                ),
                radius = width * 0.72f,
                center = Offset(width * 0.22f, height * 0.18f),
            )

            // Mirrors the first glow on the right side, slightly lower and smaller, fading to 20
            // percent alpha before going transparent.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        LoginPageTokens.backgroundGlowPurple,
                        LoginPageTokens.backgroundGlowPurple.copy(alpha = 0.20f),
                        Color.Transparent,
                    ),
                    center = Offset(width * 0.78f, height * 0.28f),
                    radius = width * 0.68f,
                ),
                radius = width * 0.68f,
                center = Offset(width * 0.78f, height * 0.28f),
            )

            // The largest glow sits near the bottom and spreads under the form fields. Its middle
            // stop is the faintest of the three, at 14 percent.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        LoginPageTokens.backgroundGlowCyan,
                        LoginPageTokens.backgroundGlowCyan.copy(alpha = 0.14f),
                        Color.Transparent,
                    ),
                    center = Offset(width * 0.54f, height * 0.82f),
                    radius = width * 0.84f,
                ),
                radius = width * 0.84f,
                center = Offset(width * 0.54f, height * 0.82f),
            )

            // A solid circle with no gradient. When 0.18 × width is more than 0.08 × height, it
            // reaches past the top edge and the card's clip cuts it off.
            drawCircle(
                color = LoginPageTokens.backgroundOrbColor,
                radius = width * 0.18f,
                center = Offset(width * 0.86f, height * 0.08f),
            )
        }

        // Drawn after the Canvas, so its stops at 0, 0.46 and 1 shade the glows and base gradient
        // from top to bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.0f to LoginPageTokens.dialogTopMaskColor,
                            0.46f to LoginPageTokens.dialogMidMaskColor,
                            1.0f to LoginPageTokens.dialogBottomMaskColor,
                        ),
                    ),
                ),
        )
    }
}

/**
 * The field is fully controlled by the caller: it shows value and reports each edit through
 * onValueChange. Any filtering, such as the digit-only limits above, happens in the caller's
 * lambda.
 */
@Composable
private fun LoginInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    scaler: DesignScaler,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(scaler.pxToDp(LoginPageTokens.fieldCornerRadiusPx)))
            .border(
                width = scaler.pxToDp(1f),
                color = LoginPageTokens.fieldStrokeColor,
                shape = RoundedCornerShape(scaler.pxToDp(LoginPageTokens.fieldCornerRadiusPx)),
            )
            .background(LoginPageTokens.fieldBackgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // singleLine keeps the field to one line. includeFontPadding = false removes the
        // platform's extra font padding so the text centres vertically the way the design expects.
        // The cursor gradient has two identical whites, so it draws a plain white cursor.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaler.pxToDp(LoginPageTokens.inputHorizontalPaddingPx),
                    end = scaler.pxToDp(LoginPageTokens.inputHorizontalPaddingPx),
                )
                .align(Alignment.CenterStart),
            textStyle = TextStyle(
                color = LoginPageTokens.fieldTextColor,
                fontSize = scaler.pxToSp(LoginPageTokens.fieldTextSizePx),
                fontWeight = FontWeight.Normal,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            cursorBrush = Brush.verticalGradient(colors = listOf(Color.White, Color.White)),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The placeholder is shown only while the value is empty. It shares a Box
                        // with innerTextField, so the cursor draws over the start of the
                        // placeholder instead of pushing it aside.
                        if (value.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = LoginPageTokens.placeholderColor,
                                fontSize = scaler.pxToSp(LoginPageTokens.placeholderTextSizePx),
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Start,
                                style = LoginPageTokens.textStyle,
                            )
                        }
                        innerTextField()
                    }
                }
            },
        )
    }
}

/**
 * Uses a default LoginUiState with no-op callbacks. onBack is non-null, so the preview includes
 * the close button and back dismissal.
 */
@Preview
@Composable
private fun LoginPagePreview() {
    LoginPage(
        loginUiState = LoginUiState(),
        onBack = {},
        onSendCaptchaClick = {},
        onLoginClick = { _, _ -> },
    )
}
