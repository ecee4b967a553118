/*
 * Renders the voice-role picking step: a fixed-size card holding a two-column scrolling grid of
 * roles, or a single status line while loading, after an error or when there are no roles, plus a
 * create-role button, optional hint lines and a Next button below the card. The entry composable
 * pairs the roles into rows and owns the list scroll state and the long-press detail-dialog state,
 * passing both down. The same scroll state drives the grid and a hand-drawn scrollbar, which
 * recomputes its thumb from the list's layout info. Selection, retry, role creation and Next are
 * only reported through callbacks; the only state kept here is which role's dialog is open. Every
 * size, offset and color comes from SelectVoiceRoleTokens, with pixel values converted through the
 * design scaler.
 */
package cn.dormedex.noiz.ui.page.aivoice

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.dormedex.noiz.model.aivoice.AiVoiceRoleUi
import cn.dormedex.noiz.ui.base.rememberDesignScaler

@Composable
fun SelectVoiceRoleStepPage(
    roles: List<AiVoiceRoleUi>,
    selectedRoleId: String?,
    isLoading: Boolean,
    errorMessage: String?,
    useExampleRoles: Boolean,
    message: String?,
    onRoleSelected: (AiVoiceRoleUi) -> Unit,
    onRetryClick: () -> Unit,
    onCreateRoleClick: () -> Unit,
    nextEnabled: Boolean,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // Splits the roles into rows of two for the grid, so 5 roles become [[a, b], [c, d], [e]] and
    // only the last row can hold a single role. The result is recomputed only when the roles key
    // changes.
    val rows = remember(roles) { roles.chunked(2) }
    // The scroll state is held at this level, not inside the card, so the grid and the scrollbar
    // read the same state. It also outlives the LazyColumn being swapped out for status text, so
    // the scroll position is still there when the list returns.
    val listState = rememberLazyListState()
    // Null means no dialog is shown. A long press on a role stores that role here, and dismissing
    // the dialog sets it back to null.
    var detailRole by remember { mutableStateOf<AiVoiceRoleUi?>(null) }

    Column(
        modifier = modifier.width(scaler.pxToDp(SelectVoiceRoleTokens.contentWidthPx)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card reports long presses upward instead of opening the dialog itself, because the
        // dialog state lives in this composable.
        SelectVoiceRoleCard(
            rows = rows,
            selectedRoleId = selectedRoleId,
            isLoading = isLoading,
            errorMessage = errorMessage,
            useExampleRoles = useExampleRoles,
            message = message,
            listState = listState,
            onRoleSelected = onRoleSelected,
            onRoleLongClick = { detailRole = it },
            onRetryClick = onRetryClick,
            onCreateRoleClick = onCreateRoleClick
        )

        // Fixed gap between the bottom of the card and the Next button, so the button's position
        // does not depend on what the card shows.
        Spacer(modifier = Modifier.height(scaler.pxToDp(SelectVoiceRoleTokens.cardToNextGapPx)))

        SelectVoiceNextButton(enabled = nextEnabled, onClick = onNextClick)
    }

    // The dialog is composed only while a role is stored, and it shows that stored role even if
    // the roles list changes meanwhile.
    detailRole?.let { role ->
        SelectVoiceRoleDetailDialog(role = role, onDismiss = { detailRole = null })
    }
}

@Composable
private fun SelectVoiceRoleCard(
    rows: List<List<AiVoiceRoleUi>>,
    selectedRoleId: String?,
    isLoading: Boolean,
    errorMessage: String?,
    useExampleRoles: Boolean,
    message: String?,
    listState: LazyListState,
    onRoleSelected: (AiVoiceRoleUi) -> Unit,
    onRoleLongClick: (AiVoiceRoleUi) -> Unit,
    onRetryClick: () -> Unit,
    onCreateRoleClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectVoiceRoleTokens.cardWidthPx))
            .height(scaler.pxToDp(SelectVoiceRoleTokens.cardHeightPx))
            .background(
                SelectVoiceRoleTokens.cardColor,
                RoundedCornerShape(scaler.pxToDp(SelectVoiceRoleTokens.cardRadiusPx))
            )
    ) {
        // Inner area that holds either the status text or the grid, placed at fixed token offsets
        // inside the card.
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(SelectVoiceRoleTokens.innerWidthPx))
                .height(scaler.pxToDp(SelectVoiceRoleTokens.roleListHeightPx))
                .offset(
                    x = scaler.pxToDp(SelectVoiceRoleTokens.innerLeftPx),
                    y = scaler.pxToDp(SelectVoiceRoleTokens.roleListTopPx)
                )
        ) {
            // Branch order sets precedence: loading hides any error message, and an error hides
            // the empty notice. The grid appears only when not loading, there is no error and at
            // least one row exists.
            when {
                isLoading -> SelectVoiceRoleStatusText(
                    text = "角色加载中...",
                    color = SelectVoiceRoleTokens.emptyTextColor,
                    modifier = Modifier.align(Alignment.Center)
                )
                // The error text itself is the retry control. Tapping it calls onRetryClick, and
                // no separate retry button exists.
                errorMessage != null -> SelectVoiceRoleStatusText(
                    text = errorMessage,
                    color = SelectVoiceRoleTokens.errorTextColor,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .clickable(onClick = onRetryClick)
                )
                rows.isEmpty() -> SelectVoiceRoleStatusText(
                    text = "暂无可选角色声音",
                    color = SelectVoiceRoleTokens.emptyTextColor,
                    modifier = Modifier.align(Alignment.Center)
                )
                else -> {
                    // End padding reserves a strip on the right for the scrollbar, which is drawn
                    // over the same Box, so role items never sit under the thumb.
                    LazyColumn(
                        modifier = Modifier
                            .width(scaler.pxToDp(SelectVoiceRoleTokens.roleGridWidthPx))
                            .height(scaler.pxToDp(SelectVoiceRoleTokens.roleListHeightPx))
                            .padding(end = scaler.pxToDp(SelectVoiceRoleTokens.scrollbarReservePx)),
                        state = listState
                    ) {
                        // Rows are keyed by their index, not by role ids. If the list is
                        // reordered, a slot keeps the same key and just shows whatever roles now
                        // fall at that index.
                        itemsIndexed(
                            items = rows,
                            key = { index, _ -> "select_voice_role_row_$index" }
                        ) { index, row ->
                            SelectVoiceRoleRow(
                                roles = row,
                                selectedRoleId = selectedRoleId,
                                onRoleSelected = onRoleSelected,
                                onRoleLongClick = onRoleLongClick,
                                modifier = Modifier.padding(
                                    bottom = if (index == rows.lastIndex) {
                                        // The last row gets no bottom padding, so the row gap
                                        // appears only between rows and not after the final one.
                                        0.dp
                                    } else {
                                        scaler.pxToDp(SelectVoiceRoleTokens.roleRowGapPx)
                                    }
                                )
                            )
                        }
                    }

                    // Aligned to the end edge and filling the list's height. It draws nothing when
                    // every row fits in the viewport.
                    SelectVoiceRoleScrollbar(
                        listState = listState,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .width(scaler.pxToDp(SelectVoiceRoleTokens.scrollbarTouchWidthPx))
                    )
                }
            }
        }

        // The create button sits at fixed offsets in the card and is shown in every state,
        // including loading, error and empty.
        SelectVoiceCreateRoleButton(
            onClick = onCreateRoleClick,
            modifier = Modifier.offset(
                x = scaler.pxToDp(SelectVoiceRoleTokens.createButtonLeftPx),
                y = scaler.pxToDp(SelectVoiceRoleTokens.createButtonTopPx)
            )
        )

        // Both hint lines use the error color and differ only in their top offset, so the
        // example-role notice and a message can appear at the same time without overlapping.
        if (useExampleRoles) {
            SelectVoiceRoleHintText(
                text = "当前账号无角色，显示示例声音角色",
                color = SelectVoiceRoleTokens.errorTextColor,
                modifier = Modifier.offset(
                    x = scaler.pxToDp(SelectVoiceRoleTokens.hintLeftPx),
                    y = scaler.pxToDp(SelectVoiceRoleTokens.exampleHintTopPx)
                )
            )
        }

        if (message != null) {
            SelectVoiceRoleHintText(
                text = message,
                color = SelectVoiceRoleTokens.errorTextColor,
                modifier = Modifier.offset(
                    x = scaler.pxToDp(SelectVoiceRoleTokens.hintLeftPx),
                    y = scaler.pxToDp(SelectVoiceRoleTokens.messageTopPx)
                )
            )
        }
    }
}

@Composable
private fun SelectVoiceRoleRow(
    roles: List<AiVoiceRoleUi>,
    selectedRoleId: String?,
    onRoleSelected: (AiVoiceRoleUi) -> Unit,
    onRoleLongClick: (AiVoiceRoleUi) -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    Row(
        modifier = modifier.width(scaler.pxToDp(SelectVoiceRoleTokens.roleGridWidthPx)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A role counts as selected when its id equals selectedRoleId, so a null selection
        // highlights nothing.
        roles.forEachIndexed { index, role ->
            SelectVoiceRoleItem(
                ui = role,
                selected = role.id == selectedRoleId,
                onClick = { onRoleSelected(role) },
                onLongClick = { onRoleLongClick(role) }
            )
            // The column gap goes only after the first item, and only when a second item follows.
            // A single-role last row therefore stays left-aligned with no trailing space.
            if (index == 0 && roles.size > 1) {
                Spacer(modifier = Modifier.width(scaler.pxToDp(SelectVoiceRoleTokens.roleColumnGapPx)))
            }
        }
    }
}

@Composable
private fun SelectVoiceRoleItem(
    ui: AiVoiceRoleUi,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // Size and corner radius are the same for selected and unselected items; only the background
    // color changes.
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectVoiceRoleTokens.roleItemWidthPx))
            .height(scaler.pxToDp(SelectVoiceRoleTokens.roleItemHeightPx))
            .background(
                if (selected) SelectVoiceRoleTokens.roleSelectedColor else SelectVoiceRoleTokens.roleUnselectedColor,
                RoundedCornerShape(scaler.pxToDp(SelectVoiceRoleTokens.roleItemRadiusPx))
            )
            .combinedClickable(
                onLongClick = onLongClick,
                onClick = onClick
            )
    ) {
        // The offset comes before clip and background, so the circular avatar is clipped and
        // painted at its shifted position.
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(SelectVoiceRoleTokens.avatarWidthPx))
                .height(scaler.pxToDp(SelectVoiceRoleTokens.avatarHeightPx))
                .offset(
                    x = scaler.pxToDp(SelectVoiceRoleTokens.avatarLeftPx),
                    y = scaler.pxToDp(SelectVoiceRoleTokens.avatarTopPx)
                )
                .clip(CircleShape)
                .background(SelectVoiceRoleTokens.avatarBrush),
            contentAlignment = Alignment.Center
        ) {
            // The avatar shows only the first character of the name, so an empty name leaves the
            // circle blank.
            Text(
                text = ui.name.take(1),
                color = SelectVoiceRoleTokens.roleTextColor,
                fontSize = scaler.pxToSp(SelectVoiceRoleTokens.avatarTextSizePx),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }

        // The name is limited to one line and ends with an ellipsis when it is wider than the
        // token width.
        Text(
            text = ui.name,
            modifier = Modifier
                .width(scaler.pxToDp(SelectVoiceRoleTokens.roleTextWidthPx))
                .height(scaler.pxToDp(SelectVoiceRoleTokens.roleTextHeightPx))
                .offset(
                    x = scaler.pxToDp(SelectVoiceRoleTokens.roleTextLeftPx),
                    y = scaler.pxToDp(SelectVoiceRoleTokens.roleTextTopPx)
                ),
            color = SelectVoiceRoleTokens.roleTextColor,
            fontSize = scaler.pxToSp(SelectVoiceRoleTokens.roleTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Left,
            lineHeight = scaler.pxToSp(SelectVoiceRoleTokens.roleLineHeightPx),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

@Composable
private fun SelectVoiceRoleDetailDialog(
    role: AiVoiceRoleUi,
    onDismiss: () -> Unit
) {
    val scaler = rememberDesignScaler()
    // Tapping outside the dialog and pressing its only button both call onDismiss, so both close
    // it the same way.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = "知道了",
                    color = SelectVoiceRoleTokens.dialogButtonColor,
                    fontSize = scaler.pxToSp(SelectVoiceRoleTokens.dialogButtonTextSizePx)
                )
            }
        },
        title = {
            Text(
                text = role.name,
                color = SelectVoiceRoleTokens.dialogTitleColor,
                fontSize = scaler.pxToSp(SelectVoiceRoleTokens.dialogTitleTextSizePx),
                fontWeight = FontWeight.Medium,
                lineHeight = scaler.pxToSp(SelectVoiceRoleTokens.dialogTitleLineHeightPx)
            )
        },
        text = {
            Text(
                text = role.describe.ifBlank { "暂无描述信息" },
                color = SelectVoiceRoleTokens.dialogDescriptionColor,
                fontSize = scaler.pxToSp(SelectVoiceRoleTokens.dialogDescriptionTextSizePx),
                fontWeight = FontWeight.Normal,
                lineHeight = scaler.pxToSp(SelectVoiceRoleTokens.dialogDescriptionLineHeightPx)
            )
        },
        containerColor = SelectVoiceRoleTokens.dialogColor
    )
}

@Composable
private fun SelectVoiceRoleStatusText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // One line at a fixed width and height, so a long error message is cut off rather than
    // wrapped. It is centered inside the list area by the caller's modifier.
    Text(
        text = text,
        modifier = modifier
            .width(scaler.pxToDp(SelectVoiceRoleTokens.emptyTextWidthPx))
            .height(scaler.pxToDp(SelectVoiceRoleTokens.emptyTextHeightPx)),
        color = color,
        fontSize = scaler.pxToSp(SelectVoiceRoleTokens.emptyTextSizePx),
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        lineHeight = scaler.pxToSp(SelectVoiceRoleTokens.emptyLineHeightPx),
        maxLines = 1,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    )
}

@Composable
private fun SelectVoiceRoleHintText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // Same single-line, fixed-size layout as the status text, but sized with the hint tokens and
    // placed by the caller's offset.
    Text(
        text = text,
        modifier = modifier
            .width(scaler.pxToDp(SelectVoiceRoleTokens.hintWidthPx))
            .height(scaler.pxToDp(SelectVoiceRoleTokens.hintHeightPx)),
        color = color,
        fontSize = scaler.pxToSp(SelectVoiceRoleTokens.hintTextSizePx),
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        lineHeight = scaler.pxToSp(SelectVoiceRoleTokens.hintLineHeightPx),
        maxLines = 1,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    )
}

@Composable
private fun SelectVoiceCreateRoleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // Background is applied before padding and clickable, so the whole rounded area, padding
    // included, responds to taps.
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectVoiceRoleTokens.createButtonWidthPx))
            .height(scaler.pxToDp(SelectVoiceRoleTokens.createButtonHeightPx))
            .background(
                SelectVoiceRoleTokens.createButtonColor,
                RoundedCornerShape(scaler.pxToDp(SelectVoiceRoleTokens.createButtonRadiusPx))
            )
            .clickable(onClick = onClick)
            .padding(
                start = scaler.pxToDp(SelectVoiceRoleTokens.createContentLeftPx),
                end = scaler.pxToDp(SelectVoiceRoleTokens.createContentRightPx)
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        // Content row: plus icon, a fixed gap, then the label, vertically centered within the
        // button height.
        Row(
            modifier = Modifier
                .width(scaler.pxToDp(SelectVoiceRoleTokens.createContentWidthPx))
                .height(scaler.pxToDp(SelectVoiceRoleTokens.createButtonHeightPx)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            SelectVoicePlusIcon(
                modifier = Modifier.size(scaler.pxToDp(SelectVoiceRoleTokens.plusIconSizePx))
            )
            Spacer(modifier = Modifier.width(scaler.pxToDp(SelectVoiceRoleTokens.createIconTextGapPx)))
            Text(
                text = "创建新角色",
                modifier = Modifier.width(scaler.pxToDp(SelectVoiceRoleTokens.createTextWidthPx)),
                color = SelectVoiceRoleTokens.roleTextColor,
                fontSize = scaler.pxToSp(SelectVoiceRoleTokens.createTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Left,
                lineHeight = scaler.pxToSp(SelectVoiceRoleTokens.createLineHeightPx),
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
    }
}

@Composable
private fun SelectVoiceNextButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()
    // Disabled and enabled states differ only in brush and in whether the click modifier is
    // attached.
    Box(
        modifier = modifier
            .width(scaler.pxToDp(SelectVoiceRoleTokens.nextButtonWidthPx))
            .height(scaler.pxToDp(SelectVoiceRoleTokens.nextButtonHeightPx))
            .background(
                if (enabled) SelectVoiceRoleTokens.nextButtonBrush else SelectVoiceRoleTokens.nextButtonDisabledBrush,
                RoundedCornerShape(scaler.pxToDp(SelectVoiceRoleTokens.nextButtonRadiusPx))
            )
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "下一步",
            color = SelectVoiceRoleTokens.nextButtonTextColor,
            fontSize = scaler.pxToSp(SelectVoiceRoleTokens.nextTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = scaler.pxToSp(SelectVoiceRoleTokens.nextLineHeightPx),
            maxLines = 1,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

@Composable
private fun SelectVoicePlusIcon(modifier: Modifier = Modifier) {
    // Both strokes scale with the canvas. For a 24-pixel square, the stroke width is 2 and each
    // arm runs from 3 to 21, and the round caps extend each end by half the stroke width.
    Canvas(modifier = modifier) {
        val strokeWidth = size.width / 12f
        drawLine(
            color = SelectVoiceRoleTokens.plusIconColor,
            start = Offset(size.width / 2f, size.height * 0.125f),
            end = Offset(size.width / 2f, size.height * 0.875f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )
        drawLine(
            color = SelectVoiceRoleTokens.plusIconColor,
            start = Offset(size.width * 0.125f, size.height / 2f),
            end = Offset(size.width * 0.875f, size.height / 2f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )
    }
}

@Composable
private fun SelectVoiceRoleScrollbar(
    listState: LazyListState,
    modifier: Modifier = Modifier
) {
    // Reads layoutInfo during composition, so this scrollbar recomposes whenever scrolling changes
    // the visible rows or their offsets.
    val scaler = rememberDesignScaler()
    val layoutInfo = listState.layoutInfo
    val visibleItems = layoutInfo.visibleItemsInfo
    val totalItems = layoutInfo.totalItemsCount
    val viewportSize = (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset).toFloat()
    // Nothing is drawn when all rows are visible, when nothing is laid out yet, or when the
    // viewport has no height. A partially visible row still counts as visible here.
    if (totalItems <= visibleItems.size || visibleItems.isEmpty() || viewportSize <= 0f) return

    // Content height is estimated from the average size of the visible rows.
    val averageItemSize = visibleItems.sumOf { it.size }.toFloat() / visibleItems.size
    // Worked example: 10 rows, 4 visible at 100 each and a 360 viewport give an average of 100, a
    // total of 1000 and a maximum scroll of 640.
    val totalContentSize = totalItems * averageItemSize
    // The floor of 1 keeps the division that places the thumb from dividing by zero when the
    // estimate is shorter than the viewport.
    val maxScrollOffset = (totalContentSize - viewportSize).coerceAtLeast(1f)
    // Continuing the example: first visible row 3 scrolled by 20 gives 320. The clamp keeps the
    // estimate inside the range even when rows vary in size.
    val currentScrollOffset = (listState.firstVisibleItemIndex * averageItemSize +
            listState.firstVisibleItemScrollOffset)
        .coerceIn(0f, maxScrollOffset)
    // Viewport share of the content, 360 / 1000 = 0.36 in the example, clamped so the thumb never
    // exceeds the track.
    val thumbHeightFraction = (viewportSize / totalContentSize).coerceIn(0f, 1f)

    Canvas(modifier = modifier) {
        // Token pixel values pass through the scaler to dp and then to pixels for this density, so
        // the scrollbar scales like the rest of the layout.
        val trackWidth = scaler.pxToDp(SelectVoiceRoleTokens.scrollbarTrackWidthPx).toPx()
        val thumbWidth = scaler.pxToDp(SelectVoiceRoleTokens.scrollbarThumbWidthPx).toPx()
        val minThumbHeight = scaler.pxToDp(SelectVoiceRoleTokens.scrollbarMinThumbHeightPx).toPx()
        // The track and thumb are both anchored to the right edge, so a thumb width different from
        // the track width still lines up on the right.
        val trackX = size.width - trackWidth
        val thumbX = size.width - thumbWidth
        // With a 360 canvas the thumb is 129.6 high unless the minimum is larger. The minimum
        // keeps it grabbable on long lists.
        val thumbHeight = (size.height * thumbHeightFraction).coerceAtLeast(minThumbHeight)
        // Scroll progress times the free track space: 320 / 640 × (360 − 129.6) = 115.2, so the
        // thumb reaches the bottom exactly at maximum scroll.
        val thumbTop = (currentScrollOffset / maxScrollOffset) * (size.height - thumbHeight)

        // The full-height track is drawn first, so the thumb is painted on top of it.
        drawRoundRect(
            color = SelectVoiceRoleTokens.scrollbarTrackColor,
            topLeft = Offset(trackX, 0f),
            size = Size(trackWidth, size.height),
            cornerRadius = CornerRadius(trackWidth / 2f, trackWidth / 2f)
        )
        drawRoundRect(
            color = SelectVoiceRoleTokens.scrollbarThumbColor,
            topLeft = Offset(thumbX, thumbTop),
            size = Size(thumbWidth, thumbHeight),
            cornerRadius = CornerRadius(thumbWidth / 2f, thumbWidth / 2f)
        )
    }
}
