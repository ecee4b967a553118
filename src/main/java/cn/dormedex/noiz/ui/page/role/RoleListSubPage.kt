/*
 * Renders a role list page from a view model's uiState, with a search bar, a one-line message, a
 * list of role cards with a custom scrollbar, and two dialogs. Data flows one way: RoleListSubPage
 * reads uiState and passes plain values and callbacks to stateless private composables, whose user
 * events go back as view model method references. Two pieces of state drive overlays:
 * selectedRole, kept locally for the info dialog, and pendingDeleteRole, owned by the view model,
 * for the delete confirmation. Roles load when the page enters composition, and audio is stopped
 * when it leaves.
 */
package cn.dormedex.noiz.ui.page.role

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import cn.dormedex.noiz.data.role.RoleListViewModel
import cn.dormedex.noiz.model.role.RoleListRoleUi
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.discover.DiscoverSearchIcon
import cn.dormedex.noiz.ui.component.role.AiDenoisePauseIcon
import cn.dormedex.noiz.ui.component.role.AiDenoisePlayIcon

/**
 * Entry point of the page, and the only composable here that touches the view model. Each child
 * receives values taken from uiState and lambdas that call back into the view model, so a new list
 * action needs both a view model method and a callback threaded through RoleListItem. The
 * onUseRole callback is handed upward to the caller rather than to the view model.
 */
@Composable
fun RoleListSubPage(
    viewModel: RoleListViewModel,
    onUseRole: (RoleListRoleUi) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every size on this page is given in design pixels and converted through this scaler, so
    // layout scales with the screen rather than using fixed dp values.
    val scaler = rememberDesignScaler()
    // This single uiState value feeds the search bar, top message, list branch choice, per-item
    // flags and the delete dialog, so they all show the same state in each composition.
    val uiState = viewModel.uiState
    // Hoisted here so the LazyColumn and RoleListScrollbar read the same scroll position, and so
    // the query effect below can reset it.
    val listState = rememberLazyListState()

    // Local state for the info dialog: null means no dialog is shown. Plain remember keeps it
    // across recompositions but not across a configuration change.
    var selectedRole by remember {
        mutableStateOf<RoleListRoleUi?>(null)
    }

    // Keyed on Unit, so this runs once each time the page enters composition, not on every
    // recomposition; leaving and re-entering the page calls it again.
    LaunchedEffect(Unit) {
        viewModel.loadRolesIfNeeded()
    }

    // Restarts whenever activeQuery changes and jumps the list back to the first row, so a new
    // result set never opens at the old scroll position. Typing only changes query, so it does not
    // move the list. It also runs once on first composition.
    LaunchedEffect(uiState.activeQuery) {
        listState.scrollToItem(0)
    }

    // Stopping playback on dispose ties audio lifetime to the page, so a preview started from a
    // card does not keep playing after the page is removed.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.stopAudio()
        }
    }

    // Children are centred horizontally, so the fixed-width search bar, message strip and list box
    // share one vertical axis.
    Column(
        modifier = modifier
            .fillMaxSize()
            .width(scaler.pxToDp(690f)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The field is fully controlled: its text always comes from uiState.query and every
        // keystroke goes to onQueryChange, so the view model must write the new text back or
        // typing has no visible effect.
        RoleListSearchBar(
            query = uiState.query,
            onQueryChange = viewModel::onQueryChange,
            onSearch = viewModel::search
        )

        Spacer(Modifier.height(scaler.pxToDp(RoleListTokens.searchToMessageGapPx)))

        RoleListTopMessage(uiState.topMessage)

        Spacer(Modifier.height(scaler.pxToDp(RoleListTokens.messageToListGapPx)))

        // weight(1f) gives this box all height left after the search bar, message and spacers,
        // which bounds the LazyColumn and gives the scrollbar a real height to draw in. Its width
        // equals the card width, so the scrollbar aligned to CenterEnd sits on the cards' right
        // edge.
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(RoleListTokens.cardWidthPx))
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order matters: loading and error take over the area only while items is
            // empty. With items present the list stays visible even during a reload or after an
            // error; for example isLoading true with 3 items still shows the 3 cards.
            when {
                uiState.isLoading && uiState.items.isEmpty() -> {
                    RoleListStatus("角色列表加载中...")
                }

                // Shows the error text with a retry button wired to refreshRoles; a non-null error
                // with items present falls through to the list instead.
                uiState.errorMessage != null && uiState.items.isEmpty() -> {
                    RoleListStatus(
                        text = uiState.errorMessage,
                        actionText = "重试",
                        onActionClick = viewModel::refreshRoles
                    )
                }

                // Reached when there are no items, no loading and no error, such as a search that
                // matched nothing.
                uiState.items.isEmpty() -> {
                    RoleListStatus("暂无角色模型")
                }

                else -> {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // Keys are item ids, so a card keeps its position and remembered state
                        // when rows are removed or reordered; LazyColumn throws if two items share
                        // the same key, so ids must be unique within the list. The loading,
                        // playing and deleting flags each compare one id from uiState, so at most
                        // one card shows each of them.
                        items(
                            items = uiState.items,
                            key = { item ->
                                item.id
                            }
                        ) { item: RoleListRoleUi ->
                            RoleListItem(
                                item = item,
                                isLoading = uiState.loadingAudioId == item.id,
                                isPlaying = uiState.playingAudioId == item.id,
                                isDeleting = uiState.deletingRoleId == item.id,
                                onInfoClick = {
                                    selectedRole = item
                                },
                                onPlayToggle = {
                                    viewModel.toggleAudio(item)
                                },
                                onUseClick = {
                                    onUseRole(item)
                                },
                                onDeleteClick = {
                                    viewModel.requestDelete(item)
                                }
                            )

                            // The gap is emitted inside each item, so it follows every card
                            // including the last and counts toward the measured item size that the
                            // scrollbar averages.
                            Spacer(Modifier.height(scaler.pxToDp(RoleListTokens.itemGapPx)))
                        }
                    }

                    // Declared after the LazyColumn so it draws on top of the cards. The touch
                    // width only sizes the Canvas; the narrower track and thumb are drawn against
                    // its right edge.
                    RoleListScrollbar(
                        listState = listState,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .width(scaler.pxToDp(RoleListTokens.scrollbarTouchWidthPx))
                    )
                }
            }
        }
    }

    // Placed outside the Column because AlertDialog opens in its own window; tapping a card's text
    // sets selectedRole, and any dismiss path clears it.
    selectedRole?.let { item ->
        RoleListInfoDialog(
            item = item,
            onDismiss = {
                selectedRole = null
            }
        )
    }

    // The dialog exists only while the view model reports a pending role. Cancel and confirm go
    // straight back to the view model, so the dialog closes only when the view model clears
    // pendingDeleteRole.
    uiState.pendingDeleteRole?.let { item ->
        RoleListDeleteConfirmDialog(
            item = item,
            onDismiss = viewModel::cancelDelete,
            onConfirm = viewModel::confirmDelete
        )
    }
}

/**
 * A fixed-size rounded box in which the text field and search icon are placed by absolute offsets
 * from the top-start corner, not by a Row, so moving either means changing its offset tokens.
 */
@Composable
private fun RoleListSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()

    Box(
        modifier = modifier
            .width(scaler.pxToDp(RoleListTokens.searchWidthPx))
            .height(scaler.pxToDp(RoleListTokens.searchHeightPx))
            .background(
                color = RoleListTokens.searchBackgroundColor,
                shape = RoundedCornerShape(scaler.pxToDp(RoleListTokens.searchRadiusPx))
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The Search IME action shows a search key on the keyboard, and pressing it runs the same
        // onSearch as tapping the icon, so both paths start a search the same way.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .offset(
                    x = scaler.pxToDp(RoleListTokens.searchTextLeftPx),
                    y = scaler.pxToDp(RoleListTokens.searchTextTopPx)
                )
                .width(scaler.pxToDp(RoleListTokens.searchTextWidthPx))
                .height(scaler.pxToDp(RoleListTokens.searchTextHeightPx)),
            singleLine = true,
            textStyle = TextStyle(
                color = RoleListTokens.primaryTextColor,
                fontSize = scaler.pxToSp(RoleListTokens.searchTextSizePx),
                fontWeight = FontWeight.Normal,
                lineHeight = scaler.pxToSp(RoleListTokens.searchLineHeightPx)
            ),
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(
                onSearch = {
                    onSearch()
                }
            ),
            decorationBox = { innerTextField ->
                Box(
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder appears only for an empty string; a query of just spaces
                    // hides it even though nothing readable is typed.
                    if (query.isEmpty()) {
                        Text(
                            text = "搜索角色名称",
                            color = RoleListTokens.searchPlaceholderColor,
                            fontSize = scaler.pxToSp(RoleListTokens.searchTextSizePx),
                            fontWeight = FontWeight.Normal,
                            lineHeight = scaler.pxToSp(RoleListTokens.searchLineHeightPx),
                            maxLines = 1,
                            overflow = TextOverflow.Clip
                        )
                    }

                    // Called after the placeholder in the same Box so the editable text draws over
                    // it; the decoration box must call innerTextField for the field to show and
                    // accept input.
                    innerTextField()
                }
            }
        )

        // offset comes before clickable, so the touch target moves with the icon instead of
        // staying at the box's top-left corner.
        DiscoverSearchIcon(
            modifier = Modifier
                .size(scaler.pxToDp(RoleListTokens.searchIconSizePx))
                .offset(
                    x = scaler.pxToDp(RoleListTokens.searchIconLeftPx),
                    y = scaler.pxToDp(RoleListTokens.searchIconTopPx)
                )
                .clickable(
                    onClick = onSearch
                )
        )
    }
}

/**
 * The box has a fixed height whether or not there is a message, so the list below does not shift
 * when a message appears or clears.
 */
@Composable
private fun RoleListTopMessage(
    message: String?
) {
    val scaler = rememberDesignScaler()

    Box(
        modifier = Modifier
            .width(scaler.pxToDp(690f))
            .height(scaler.pxToDp(RoleListTokens.topMessageHeightPx)),
        contentAlignment = Alignment.Center
    ) {
        // Null and blank messages are both skipped, and the check smart-casts message to String
        // for the Text call.
        if (!message.isNullOrBlank()) {
            Text(
                text = message,
                color = RoleListTokens.secondaryTextColor,
                fontSize = scaler.pxToSp(RoleListTokens.topMessageTextSizePx),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                lineHeight = scaler.pxToSp(RoleListTokens.topMessageLineHeightPx)
            )
        }
    }
}

/**
 * Centred status text used for the loading, error and empty states, optionally followed by one
 * action button.
 */
@Composable
private fun RoleListStatus(
    text: String,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null
) {
    val scaler = rememberDesignScaler()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = text,
                color = RoleListTokens.secondaryTextColor,
                fontSize = scaler.pxToSp(RoleListTokens.statusTextSizePx),
                textAlign = TextAlign.Center,
                lineHeight = scaler.pxToSp(RoleListTokens.statusLineHeightPx)
            )

            // The button and its spacer appear only when both label and callback are given;
            // passing just one of them shows the text alone.
            if (actionText != null && onActionClick != null) {
                Spacer(
                    Modifier.height(scaler.pxToDp(RoleListTokens.statusActionGapPx))
                )

                RoleListActionButton(
                    text = actionText,
                    onClick = onActionClick
                )
            }
        }
    }
}

/**
 * Read-only scrollbar drawn from LazyListState. It reads layoutInfo during composition, so it
 * recomposes as the list scrolls, and has no pointer handling of its own.
 */
@Composable
private fun RoleListScrollbar(
    listState: LazyListState,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()

    val layoutInfo = listState.layoutInfo
    // Items that are only partly on screen are counted as visible here, so a list whose last card
    // is half cut off is still treated as scrollable.
    val visibleItemCount = layoutInfo.visibleItemsInfo.size
    val totalItemCount = layoutInfo.totalItemsCount
    val viewportHeight =
        layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset

    // No scrollbar is drawn when every item fits, when nothing has been laid out yet, or when the
    // viewport has no height; this also keeps the division by visibleItemCount below from being by
    // zero.
    if (
        totalItemCount <= visibleItemCount ||
        visibleItemCount == 0 ||
        viewportHeight <= 0f
    ) {
        return
    }

    // 以可见项的平均高度估算列表总高度与当前滚动位置
    val averageItemHeight = layoutInfo.visibleItemsInfo
        .sumOf { itemInfo ->
            itemInfo.size
        }
        .toFloat() /
            visibleItemCount

    // Example: four visible items of 200 px each give an average of 200; with 10 items in total
    // the estimated list height is 2000 px.
    val totalHeight =
        averageItemHeight * totalItemCount

    // With a 700 px viewport and a 2000 px estimate this is 1300. The floor of 1 keeps the later
    // division by this value from being by zero when the estimate is no taller than the viewport.
    val maxScrollOffset =
        (totalHeight - viewportHeight)
            .coerceAtLeast(1f)

    // Example: first visible index 3 and 50 px scrolled into that item give 200 * 3 + 50 = 650 px.
    val scrollOffset =
        averageItemHeight *
                listState.firstVisibleItemIndex +
                listState.firstVisibleItemScrollOffset

    // Clamped because an average-based estimate can overshoot near the ends when item heights
    // differ, which would push the thumb past the track.
    val clampedScrollOffset =
        scrollOffset.coerceIn(
            0f,
            maxScrollOffset
        )

    // Example: 700 / 2000 = 0.35, so the thumb covers about a third of the track; the clamp caps
    // it at the full track.
    val thumbHeightRatio =
        (viewportHeight / totalHeight)
            .coerceIn(0f, 1f)

    Canvas(
        modifier = modifier
    ) {
        // Tokens go from design px to dp through the scaler and then to real pixels with the
        // DrawScope density, since drawing works in pixels.
        val trackWidth =
            scaler.pxToDp(RoleListTokens.scrollbarTrackWidthPx).toPx()

        val thumbWidth =
            scaler.pxToDp(RoleListTokens.scrollbarThumbWidthPx).toPx()

        val minThumbHeight =
            scaler.pxToDp(RoleListTokens.scrollbarMinThumbHeightPx).toPx()

        // Example: a 700 px canvas and ratio 0.35 give 245 px; the minimum height keeps the thumb
        // grabbable-looking on very long lists.
        val thumbHeight =
            (size.height * thumbHeightRatio)
                .coerceAtLeast(minThumbHeight)

        // Space the thumb can move through; 700 - 245 = 455 px in the running example.
        val thumbTravel =
            size.height - thumbHeight

        // Scroll progress mapped onto the travel: 650 / 1300 * 455 = 227.5 px from the top.
        val thumbOffset =
            (clampedScrollOffset /
                    maxScrollOffset) *
                    thumbTravel

        // Full-height track against the right edge; a corner radius of half the width rounds both
        // ends into a pill.
        drawRoundRect(
            color = RoleListTokens.scrollbarTrackColor,
            topLeft = Offset(
                x = size.width - trackWidth,
                y = 0f
            ),
            size = Size(
                width = trackWidth,
                height = size.height
            ),
            cornerRadius = CornerRadius(
                trackWidth / 2f
            )
        )

        // The thumb is also right-aligned, so track and thumb share a right edge even when their
        // widths differ.
        drawRoundRect(
            color = RoleListTokens.scrollbarThumbColor,
            topLeft = Offset(
                x = size.width - thumbWidth,
                y = thumbOffset
            ),
            size = Size(
                width = thumbWidth,
                height = thumbHeight
            ),
            cornerRadius = CornerRadius(
                thumbWidth / 2f
            )
        )
    }
}

/**
 * One role card: a play toggle, a clickable text group that opens the info dialog, and a group
 * with use and delete buttons, all placed by fixed offsets inside a content box. The card holds no
 * state; the loading, playing and deleting flags come from the page.
 */
@Composable
private fun RoleListItem(
    item: RoleListRoleUi,
    isLoading: Boolean,
    isPlaying: Boolean,
    isDeleting: Boolean,
    onInfoClick: () -> Unit,
    onPlayToggle: () -> Unit,
    onUseClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scaler = rememberDesignScaler()

    Box(
        modifier = modifier
            .width(scaler.pxToDp(RoleListTokens.cardWidthPx))
            .height(scaler.pxToDp(RoleListTokens.cardHeightPx))
            .background(
                color = RoleListTokens.cardColor,
                shape = RoundedCornerShape(scaler.pxToDp(RoleListTokens.cardCornerRadiusPx))
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .offset(
                    x = scaler.pxToDp(RoleListTokens.contentLeftPx),
                    y = scaler.pxToDp(RoleListTokens.contentTopPx)
                )
                .width(scaler.pxToDp(RoleListTokens.contentWidthPx))
                .height(scaler.pxToDp(RoleListTokens.contentHeightPx)),
            contentAlignment = Alignment.TopStart
        ) {
            // Clicks are disabled while loading so a second tap cannot fire another toggle before
            // the first finishes.
            Box(
                modifier = Modifier
                    .size(scaler.pxToDp(RoleListTokens.playIconSizePx))
                    .clickable(
                        enabled = !isLoading,
                        onClick = onPlayToggle
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Loading is checked first, so a card that is both loading and playing shows the
                // spinner.
                when {
                    isLoading -> {
                        CircularProgressIndicator(
                            modifier = Modifier.size(scaler.pxToDp(RoleListTokens.loadingSizePx)),
                            color = RoleListTokens.primaryTextColor,
                            strokeWidth = scaler.pxToDp(RoleListTokens.loadingStrokePx)
                        )
                    }

                    isPlaying -> {
                        AiDenoisePauseIcon(
                            modifier = Modifier.fillMaxSize()
                        )
                    }

                    else -> {
                        AiDenoisePlayIcon(
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }

            // The whole text area, not only the name, is the tap target for the info dialog.
            Box(
                modifier = Modifier
                    .offset(
                        x = scaler.pxToDp(RoleListTokens.textGroupLeftPx),
                        y = scaler.pxToDp(RoleListTokens.textGroupTopPx)
                    )
                    .width(scaler.pxToDp(RoleListTokens.textGroupWidthPx))
                    .height(scaler.pxToDp(RoleListTokens.textGroupHeightPx))
                    .clickable(
                        onClick = onInfoClick
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Long names are cut to one line with an ellipsis so the card height stays fixed.
                Text(
                    text = "角色：${item.name}",
                    modifier = Modifier
                        .width(scaler.pxToDp(RoleListTokens.roleNameWidthPx))
                        .height(scaler.pxToDp(RoleListTokens.roleNameHeightPx)),
                    color = RoleListTokens.primaryTextColor,
                    fontSize = scaler.pxToSp(RoleListTokens.roleNameTextSizePx),
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = scaler.pxToSp(RoleListTokens.roleNameLineHeightPx)
                )

                // createdAt is shown as given by the model with no formatting here, offset below
                // the name and kept to one line.
                Text(
                    text = "创建时间：${item.createdAt}",
                    modifier = Modifier
                        .offset(y = scaler.pxToDp(RoleListTokens.createdAtTopPx))
                        .width(scaler.pxToDp(RoleListTokens.createdAtWidthPx))
                        .height(scaler.pxToDp(RoleListTokens.createdAtHeightPx)),
                    color = RoleListTokens.secondaryTextColor,
                    fontSize = scaler.pxToSp(RoleListTokens.createdAtTextSizePx),
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Left,
                    maxLines = 1,
                    lineHeight = scaler.pxToSp(RoleListTokens.createdAtLineHeightPx)
                )
            }

            // Both buttons share this group's top-left corner; only the delete button is shifted
            // right by its own offset.
            Box(
                modifier = Modifier
                    .offset(
                        x = scaler.pxToDp(RoleListTokens.actionGroupLeftPx),
                        y = scaler.pxToDp(RoleListTokens.actionGroupTopPx)
                    )
                    .width(scaler.pxToDp(RoleListTokens.actionGroupWidthPx))
                    .height(scaler.pxToDp(RoleListTokens.actionGroupHeightPx)),
                contentAlignment = Alignment.TopStart
            ) {
                RoleListActionButton(
                    text = "使用",
                    onClick = onUseClick
                )

                // While this card is being deleted the label changes and the button is disabled,
                // so a second delete request cannot be sent for the same role.
                RoleListActionButton(
                    text = if (isDeleting) "删除中" else "删除",
                    onClick = onDeleteClick,
                    modifier = Modifier.offset(
                        x = scaler.pxToDp(RoleListTokens.deleteButtonLeftPx)
                    ),
                    enabled = !isDeleting,
                    textColor = RoleListTokens.deleteTextColor
                )
            }
        }
    }
}

/**
 * Shared pill button. When disabled, both the background alpha and the text alpha are multiplied
 * by 0.45, so the button dims as a whole while keeping the tokens' own alpha.
 */
@Composable
private fun RoleListActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textColor: Color = RoleListTokens.primaryTextColor
) {
    val scaler = rememberDesignScaler()

    // Example: a text color with alpha 1 is drawn at 0.45 when disabled; a background token alpha
    // is scaled by the same factor.
    val contentAlpha =
        if (enabled) 1f else 0.45f

    Box(
        modifier = modifier
            .width(scaler.pxToDp(RoleListTokens.actionButtonWidthPx))
            .height(scaler.pxToDp(RoleListTokens.actionButtonHeightPx))
            .background(
                color = RoleListTokens.actionButtonColor.copy(
                    alpha = RoleListTokens.actionButtonAlpha * contentAlpha
                ),
                shape = RoundedCornerShape(scaler.pxToDp(RoleListTokens.actionButtonRadiusPx))
            )
            .clickable(
                enabled = enabled,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor.copy(
                alpha = textColor.alpha * contentAlpha
            ),
            fontSize = scaler.pxToSp(RoleListTokens.actionTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            lineHeight = scaler.pxToSp(RoleListTokens.actionTextLineHeightPx)
        )
    }
}

/**
 * Read-only details dialog; the confirm button and an outside tap both call onDismiss, which
 * clears selectedRole in the page.
 */
@Composable
private fun RoleListInfoDialog(
    item: RoleListRoleUi,
    onDismiss: () -> Unit
) {
    val scaler = rememberDesignScaler()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss
            ) {
                Text(
                    text = "知道了",
                    color = RoleListTokens.primaryTextColor,
                    fontSize = scaler.pxToSp(RoleListTokens.dialogButtonTextSizePx)
                )
            }
        },
        title = {
            Text(
                text = "角色信息",
                color = RoleListTokens.primaryTextColor,
                fontSize = scaler.pxToSp(RoleListTokens.dialogTitleTextSizePx),
                fontWeight = FontWeight.Medium
            )
        },
        text = {
            val describe =
                item.describe
                    .takeIf { text ->
                        text.isNotBlank()
                    }
                    ?: "暂无描述信息"

            Box(
                modifier = Modifier.padding(
                    top = scaler.pxToDp(RoleListTokens.dialogContentTopPaddingPx)
                ),
                contentAlignment = Alignment.TopStart
            ) {
                // A blank or whitespace-only description is replaced by a fallback line, so the
                // three-line layout always has a description row.
                Text(
                    text = (
                            "角色：${item.name}\n" +
                                    "创建时间：${item.createdAt}\n" +
                                    "描述：$describe"
                            ),
                    color = RoleListTokens.secondaryTextColor,
                    fontSize = scaler.pxToSp(RoleListTokens.dialogBodyTextSizePx),
                    lineHeight = scaler.pxToSp(RoleListTokens.dialogBodyLineHeightPx)
                )
            }
        },
        containerColor = RoleListTokens.dialogColor,
        titleContentColor = RoleListTokens.primaryTextColor,
        textContentColor = RoleListTokens.secondaryTextColor
    )
}

/**
 * Confirmation dialog for deleting a role. The confirm button calls only onConfirm, not onDismiss,
 * so the dialog stays open until the caller clears the pending role.
 */
@Composable
private fun RoleListDeleteConfirmDialog(
    item: RoleListRoleUi,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    val scaler = rememberDesignScaler()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm
            ) {
                // The confirm label uses the delete text color, matching the delete button on the
                // card.
                Text(
                    text = "确定",
                    color = RoleListTokens.deleteTextColor,
                    fontSize = scaler.pxToSp(RoleListTokens.dialogButtonTextSizePx)
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss
            ) {
                Text(
                    text = "取消",
                    color = RoleListTokens.secondaryTextColor,
                    fontSize = scaler.pxToSp(RoleListTokens.dialogButtonTextSizePx)
                )
            }
        },
        title = {
            Text(
                text = "删除角色",
                color = RoleListTokens.primaryTextColor,
                fontSize = scaler.pxToSp(RoleListTokens.dialogTitleTextSizePx),
                fontWeight = FontWeight.Medium
            )
        },
        text = {
            Text(
                text = "确定删除“${item.name}”吗？此操作不可逆。",
                color = RoleListTokens.secondaryTextColor,
                fontSize = scaler.pxToSp(RoleListTokens.dialogBodyTextSizePx),
                lineHeight = scaler.pxToSp(RoleListTokens.dialogBodyLineHeightPx)
            )
        },
        containerColor = RoleListTokens.dialogColor,
        titleContentColor = RoleListTokens.primaryTextColor,
        textContentColor = RoleListTokens.secondaryTextColor
    )
}
