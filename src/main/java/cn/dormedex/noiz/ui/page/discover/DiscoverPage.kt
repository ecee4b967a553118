/*
 * Renders a discover screen from DiscoverViewModel.uiState: a promo carousel, a "sound examples"
 * header with a search bar, an optional top message, a paged two-column list of sound cards with
 * loading and error rows, and a drawn scrollbar. User input goes back to the view model through
 * onQueryChange, search, toggleAudio, retryInitial, retryLoadMore and loadNextPage, while taps on
 * a card's use button go to the onUseRole callback. Every child of the root Box is placed by
 * absolute offsets built from DiscoverTokens values passed through the design scaler, so sections
 * do not push each other around. One LazyListState is shared by the paging effect and the
 * scrollbar.
 */
package cn.dormedex.noiz.ui.page.discover

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.dormedex.noiz.R
import cn.dormedex.noiz.data.discover.DiscoverViewModel
import cn.dormedex.noiz.model.discover.DiscoverSoundUi
import cn.dormedex.noiz.ui.base.rememberDesignScaler
import cn.dormedex.noiz.ui.component.discover.DiscoverSearchIcon
import cn.dormedex.noiz.ui.component.discover.DiscoverSoundPauseIcon
import cn.dormedex.noiz.ui.component.discover.DiscoverSoundPlayIcon
import coil.compose.SubcomposeAsyncImage
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Entry composable for the page. It derives two-item rows from the view model's items, starts
 * paging when the list nears its end, and stops audio when it leaves composition. It then stacks
 * the carousel, header, message, list and scrollbar in one Box at fixed design positions.
 */
@Composable
fun DiscoverPage(
    modifier: Modifier = Modifier,
    viewModel: DiscoverViewModel = viewModel(),
    onUseRole: (DiscoverSoundUi) -> Unit = {},
) {
    val scaler = rememberDesignScaler()
    val listState = rememberLazyListState()
    val uiState = viewModel.uiState
    // Remembered with no keys, so the banner list is built once and keeps the same instance across
    // recompositions. The carousel's pager and its derived index therefore see a stable list.
    val promoBanners = remember {
        listOf(
            DiscoverPromoBannerUi(
                title = "深度支持Openclaw   全功能API接入",
                subtitle = "详询客服或登录网页版webapp.example",
                backgroundRes = R.drawable.discover_promo_bg,
                iconRes = R.drawable.discover_promo_icon,
            )
        )
    }
    // Groups items into rows of at most two, recomputed only when the items list changes. For
    // example, 5 items give 3 rows, and the last row holds a single card.
    val rows = remember(uiState.items) { uiState.items.chunked(2) }

    // stopAudio runs when the page leaves composition or when a different viewModel instance is
    // passed in; the player itself is kept for the view model, which outlives the page.
    DisposableEffect(viewModel) {
        onDispose { viewModel.stopAudio() }
    }

    // Requests the next page once the second-to-last row becomes visible.
    LaunchedEffect(listState, rows.size, uiState.canLoadMore) {
        // snapshotFlow re-reads the list's layout info on every scroll or layout change.
        // distinctUntilChanged lets only a switch from false to true call loadNextPage, so staying
        // near the end does not ask again. Because the effect restarts when rows.size or
        // canLoadMore changes, the first value is emitted again after each page arrives. If the
        // end is still in view, the next page is requested at once.
        snapshotFlow {
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // lastVisibleIndex is an index into the LazyColumn, and row items come first in it, so
            // it lines up with the row index. With 10 rows, lastIndex is 9 and the trigger fires
            // once item 8 or later is visible. With one row, the threshold is clamped to 0. An
            // empty list, or one with nothing laid out (index -1), never triggers.
            rows.isNotEmpty() && lastVisibleIndex >= (rows.lastIndex - 1).coerceAtLeast(0)
        }
            .distinctUntilChanged()
            .collect { shouldLoadMore ->
                if (shouldLoadMore) {
                    viewModel.loadNextPage()
                }
            }
    }

    // Children draw in declaration order, so later ones sit above earlier ones. Offsets move each
    // child without affecting the others, which is why each section carries its own x and y.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        DiscoverPromoCarousel(
            banners = promoBanners,
            modifier = Modifier
                .offset(x = scaler.pxToDp(DiscoverTokens.contentLeftPx))
                .offset(y = scaler.pxToDp(DiscoverTokens.promoTopPx)),
        )

        // The header's vertical position is a literal design value of 419 rather than a
        // DiscoverTokens entry.
        DiscoverSoundHeader(
            query = uiState.query,
            onQueryChange = viewModel::onQueryChange,
            onSearch = viewModel::search,
            modifier = Modifier
                .offset(x = scaler.pxToDp(DiscoverTokens.contentLeftPx))
                .offset(y = scaler.pxToDp(419f)),
        )

        // The message strip exists only while topMessage is non-null. It is drawn after the header
        // and above it in z-order.
        uiState.topMessage?.let { message ->
            DiscoverTopMessage(
                message = message,
                modifier = Modifier
                    .offset(x = scaler.pxToDp(DiscoverTokens.contentLeftPx))
                    .offset(y = scaler.pxToDp(DiscoverTokens.topMessageTopPx)),
            )
        }

        // The list starts at soundListTopPx and stops 187 design pixels above the bottom. The
        // scrollbar below uses the same top and bottom padding, so its track spans the same height
        // as the list.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .offset(x = scaler.pxToDp(DiscoverTokens.contentLeftPx))
                .padding(top = scaler.pxToDp(DiscoverTokens.soundListTopPx), bottom = scaler.pxToDp(187f))
                .width(scaler.pxToDp(DiscoverTokens.contentWidthPx))
                .fillMaxSize(),
        ) {
            // Branches are checked in order, so initial loading wins over an initial error. The
            // error row appears only while there are no items at all. Once items exist, the rows
            // are shown even if initialErrorMessage is still set.
            when {
                uiState.isInitialLoading -> {
                    item(key = "discover_initial_loading") {
                        DiscoverListStatusMessage(
                            text = "正在加载音效",
                        )
                    }
                }

                uiState.initialErrorMessage != null && uiState.items.isEmpty() -> {
                    item(key = "discover_initial_error") {
                        DiscoverListStatusMessage(
                            text = uiState.initialErrorMessage,
                            actionText = "重试",
                            onActionClick = viewModel::retryInitial,
                        )
                    }
                }

                else -> {
                    // Keys join the row index and the card ids. For example, row 3 holding ids a
                    // and b gets "discover_sound_row_3a, b". Because the index is included, two
                    // rows with the same ids still get different keys.
                    itemsIndexed(
                        items = rows,
                        key = { index, row -> row.joinToString(prefix = "discover_sound_row_$index") { it.id } },
                    ) { _, row ->
                        DiscoverSoundRow(
                            rowItems = row,
                            loadingSoundId = uiState.loadingAudioId,
                            playingSoundId = uiState.playingAudioId,
                            onPlayToggle = viewModel::toggleAudio,
                            onUseRole = onUseRole,
                            modifier = Modifier
                                .padding(bottom = scaler.pxToDp(95f)),
                        )
                    }

                    // The loading and error rows come after all sound rows. This keeps item
                    // indexes equal to row indexes for the load-more check above.
                    if (uiState.isLoadingMore) {
                        item(key = "discover_load_more_loading") {
                            DiscoverListStatusMessage(
                                text = "正在加载更多",
                            )
                        }
                    }

                    uiState.loadMoreErrorMessage?.let { message ->
                        item(key = "discover_load_more_error") {
                            // No actionText is passed, so DiscoverListStatusMessage makes the
                            // whole row clickable to retry instead of showing a separate action
                            // label.
                            DiscoverListStatusMessage(
                                text = message,
                                onActionClick = viewModel::retryLoadMore,
                            )
                        }
                    }
                }
            }
        }

        // Drawn last so it sits above the list. It is shifted to scrollbarLeftPx and given
        // scrollbarTouchWidthPx as its width.
        DiscoverPageScrollbar(
            listState = listState,
            modifier = Modifier
                .offset(x = scaler.pxToDp(DiscoverTokens.scrollbarLeftPx))
                .fillMaxHeight()
                .padding(top = scaler.pxToDp(DiscoverTokens.soundListTopPx), bottom = scaler.pxToDp(187f))
                .width(scaler.pxToDp(DiscoverTokens.scrollbarTouchWidthPx)),
        )
    }
}

/**
 * Shows a message in a fixed-height, semi-transparent rounded strip as wide as the content column.
 * Only one line of text is shown, vertically centred and padded on the left.
 */
@Composable
private fun DiscoverTopMessage(
    message: String,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(DiscoverTokens.contentWidthPx))
            .height(scaler.pxToDp(DiscoverTokens.topMessageHeightPx))
            .background(
                color = Color.Black.copy(alpha = 0.46f),
                shape = RoundedCornerShape(scaler.pxToDp(DiscoverTokens.topMessageRadiusPx)),
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = scaler.pxToDp(DiscoverTokens.topMessagePaddingPx)),
            color = Color.White.copy(alpha = 0.86f),
            fontSize = scaler.pxToSp(DiscoverTokens.topMessageTextSizePx),
            maxLines = 1,
        )
    }
}

/**
 * Centred status line used for loading and error states. With actionText and onActionClick both
 * given, only the action label is tappable. With only onActionClick, the whole row is tappable.
 * With no callback, nothing reacts to taps, and an actionText without a callback is not shown.
 */
@Composable
private fun DiscoverListStatusMessage(
    text: String,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null,
) {
    val scaler = rememberDesignScaler()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(scaler.pxToDp(DiscoverTokens.listStatusHeightPx))
            .then(
                if (actionText == null && onActionClick != null) {
                    Modifier.clickable(onClick = onActionClick)
                } else {
                    Modifier
                }
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = Color.White.copy(alpha = 0.72f),
            fontSize = scaler.pxToSp(DiscoverTokens.listStatusTextSizePx),
        )
        if (actionText != null && onActionClick != null) {
            Spacer(modifier = Modifier.width(scaler.pxToDp(DiscoverTokens.listStatusActionGapPx)))
            Text(
                text = actionText,
                modifier = Modifier.clickable(onClick = onActionClick),
                color = Color.White,
                fontSize = scaler.pxToSp(DiscoverTokens.listStatusTextSizePx),
            )
        }
    }
}

/**
 * Stacks the section title and the search bar in one Box. The search bar is pushed down by
 * searchTopPx with an offset.
 */
@Composable
private fun DiscoverSoundHeader(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier.width(scaler.pxToDp(DiscoverTokens.contentWidthPx)),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = "音效示例",
            modifier = Modifier
                .width(scaler.pxToDp(DiscoverTokens.sectionTitleWidthPx))
                .height(scaler.pxToDp(DiscoverTokens.sectionTitleHeightPx)),
            color = DiscoverTokens.sectionTitleColor,
            fontSize = scaler.pxToSp(DiscoverTokens.sectionTitleTextSizePx),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Left,
            maxLines = 1,
            lineHeight = scaler.pxToSp(DiscoverTokens.sectionTitleLineHeightPx),
        )
        DiscoverSoundSearchBar(
            query = query,
            onQueryChange = onQueryChange,
            onSearch = onSearch,
            modifier = Modifier.offset(y = scaler.pxToDp(DiscoverTokens.searchTopPx)),
        )
        // Offsets do not add to the Box's measured size, so this invisible spacer is what gives
        // the header its full headerHeightPx height.
        Spacer(modifier = Modifier.height(scaler.pxToDp(DiscoverTokens.headerHeightPx)))
    }
}

/**
 * Lays out up to two cards side by side at content width, with a fixed gap between them. A
 * single-card row keeps its card on the left. A card shows loading or playing only when its id
 * equals the matching id passed in. Callbacks are bound to each card's own item.
 */
@Composable
private fun DiscoverSoundRow(
    rowItems: List<DiscoverSoundUi>,
    loadingSoundId: String?,
    playingSoundId: String?,
    onPlayToggle: (DiscoverSoundUi) -> Unit,
    onUseRole: (DiscoverSoundUi) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Row(
        modifier = modifier.width(scaler.pxToDp(DiscoverTokens.contentWidthPx)),
        horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(DiscoverTokens.cardColumnGapPx)),
        verticalAlignment = Alignment.Top,
    ) {
        rowItems.forEach { ui ->
            DiscoverSoundCard(
                ui = ui,
                isLoading = ui.id == loadingSoundId,
                isPlaying = ui.id == playingSoundId,
                onPlayToggle = { onPlayToggle(ui) },
                onUseClick = { onUseRole(ui) },
            )
        }
    }
}

/**
 * Rounded search field with a hint and a tappable icon. Both the keyboard's Search action and a
 * tap on the icon call onSearch. Text edits go straight to onQueryChange, so the shown text is
 * always the query passed in.
 */
@Composable
private fun DiscoverSoundSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(DiscoverTokens.searchWidthPx))
            .height(scaler.pxToDp(DiscoverTokens.searchHeightPx))
            .background(
                DiscoverTokens.searchBackgroundColor,
                RoundedCornerShape(scaler.pxToDp(DiscoverTokens.searchRadiusPx)),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The size is set before the offset, so the field keeps its design width and height and is
        // only shifted inside the bar.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .width(scaler.pxToDp(DiscoverTokens.searchTextWidthPx))
                .height(scaler.pxToDp(DiscoverTokens.searchTextHeightPx))
                .offset(x = scaler.pxToDp(DiscoverTokens.searchTextLeftPx), y = scaler.pxToDp(DiscoverTokens.searchTextTopPx)),
            textStyle = TextStyle(
                color = DiscoverTokens.searchInputColor,
                fontSize = scaler.pxToSp(DiscoverTokens.searchTextSizePx),
                fontWeight = FontWeight.Normal,
                lineHeight = scaler.pxToSp(DiscoverTokens.searchLineHeightPx),
            ),
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            decorationBox = { innerTextField ->
                Box(
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The hint is shown only while the query is empty. It is clipped to one line
                    // rather than ellipsized.
                    if (query.isEmpty()) {
                        Text(
                            text = "配音、旁白请搜\"男声\"、\"女声\"、\"童声”",
                            color = DiscoverTokens.searchPlaceholderColor,
                            fontSize = scaler.pxToSp(DiscoverTokens.searchTextSizePx),
                            fontWeight = FontWeight.Normal,
                            lineHeight = scaler.pxToSp(DiscoverTokens.searchLineHeightPx),
                            overflow = TextOverflow.Clip,
                            maxLines = 1,
                        )
                    }
                    // innerTextField is called after the hint, so the editable text and cursor are
                    // drawn above the hint.
                    innerTextField()
                }
            },
        )
        DiscoverSearchIcon(
            modifier = Modifier
                .size(scaler.pxToDp(DiscoverTokens.searchIconSizePx))
                .offset(x = scaler.pxToDp(DiscoverTokens.searchIconLeftPx), y = scaler.pxToDp(DiscoverTokens.searchIconTopPx))
                .clickable(onClick = onSearch),
        )
    }
}

/**
 * Fixed-size card holding an avatar, name, description, play/pause control and use button. Each
 * part is placed by absolute offsets inside the card. The play control and the use button call
 * separate callbacks.
 */
@Composable
private fun DiscoverSoundCard(
    ui: DiscoverSoundUi,
    isLoading: Boolean,
    isPlaying: Boolean,
    onPlayToggle: () -> Unit,
    onUseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(DiscoverTokens.cardWidthPx))
            .height(scaler.pxToDp(DiscoverTokens.cardHeightPx))
            .background(
                DiscoverTokens.cardBackgroundColor,
                RoundedCornerShape(scaler.pxToDp(DiscoverTokens.cardRadiusPx)),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The offset comes before clip and background, so the circular clip and the gradient move
        // together with the avatar box.
        Box(
            modifier = Modifier
                .size(scaler.pxToDp(DiscoverTokens.avatarSizePx))
                .offset(x = scaler.pxToDp(DiscoverTokens.avatarLeftPx), y = scaler.pxToDp(DiscoverTokens.avatarTopPx))
                .clip(CircleShape)
                .background(DiscoverTokens.avatarBrush),
            contentAlignment = Alignment.Center,
        ) {
            // A blank headPath skips the network image entirely. Otherwise the initial-letter
            // fallback also shows while the image loads and if it fails.
            if (ui.headPath.isBlank()) {
                DiscoverAvatarFallback(ui)
            } else {
                SubcomposeAsyncImage(
                    model = ui.headPath,
                    contentDescription = ui.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    loading = { DiscoverAvatarFallback(ui) },
                    error = { DiscoverAvatarFallback(ui) },
                )
            }
        }

        // The name is centred on one line and ellipsized when it is too long for cardTitleWidthPx.
        Text(
            text = ui.name,
            modifier = Modifier
                .width(scaler.pxToDp(DiscoverTokens.cardTitleWidthPx))
                .height(scaler.pxToDp(DiscoverTokens.cardTitleHeightPx))
                .offset(x = scaler.pxToDp(DiscoverTokens.cardTitleLeftPx), y = scaler.pxToDp(DiscoverTokens.cardTitleTopPx)),
            color = DiscoverTokens.cardTitleColor,
            fontSize = scaler.pxToSp(DiscoverTokens.cardTitleTextSizePx),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = scaler.pxToSp(DiscoverTokens.cardTitleLineHeightPx),
        )

        // The description may use up to five lines within a fixed height, and text past that is
        // ellipsized.
        Text(
            text = ui.description,
            modifier = Modifier
                .width(scaler.pxToDp(DiscoverTokens.cardDescriptionWidthPx))
                .height(scaler.pxToDp(DiscoverTokens.cardDescriptionHeightPx))
                .offset(x = scaler.pxToDp(DiscoverTokens.cardDescriptionLeftPx), y = scaler.pxToDp(DiscoverTokens.cardDescriptionTopPx)),
            color = DiscoverTokens.cardDescriptionColor,
            fontSize = scaler.pxToSp(DiscoverTokens.cardDescriptionTextSizePx),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Left,
            maxLines = 5,
            overflow = TextOverflow.Ellipsis,
            lineHeight = scaler.pxToSp(DiscoverTokens.cardDescriptionLineHeightPx),
        )

        Box(
            modifier = Modifier
                .size(scaler.pxToDp(DiscoverTokens.soundIconSizePx))
                .offset(x = scaler.pxToDp(DiscoverTokens.soundIconLeftPx), y = scaler.pxToDp(DiscoverTokens.soundIconTopPx))
                .clickable(onClick = onPlayToggle),
            contentAlignment = Alignment.Center,
        ) {
            // Loading takes priority over playing, so a card whose id matches both ids shows the
            // spinner. The area stays clickable in every state, so a tap while loading still calls
            // onPlayToggle.
            when {
                isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(scaler.pxToDp(DiscoverTokens.soundLoadingSizePx)),
                        color = Color.White,
                        strokeWidth = scaler.pxToDp(DiscoverTokens.soundLoadingStrokePx),
                    )
                }

                isPlaying -> {
                    DiscoverSoundPauseIcon(modifier = Modifier.fillMaxSize())
                }

                else -> {
                    DiscoverSoundPlayIcon(modifier = Modifier.fillMaxSize())
                }
            }
        }

        // The use button is a rounded, clickable box with a centred label. It only calls
        // onUseClick and does not touch audio state.
        Box(
            modifier = Modifier
                .width(scaler.pxToDp(DiscoverTokens.useButtonWidthPx))
                .height(scaler.pxToDp(DiscoverTokens.useButtonHeightPx))
                .offset(x = scaler.pxToDp(DiscoverTokens.useButtonLeftPx), y = scaler.pxToDp(DiscoverTokens.useButtonTopPx))
                .background(
                    DiscoverTokens.useButtonColor,
                    RoundedCornerShape(scaler.pxToDp(DiscoverTokens.useButtonRadiusPx)),
                )
                .clickable(onClick = onUseClick),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "使用",
                color = DiscoverTokens.useButtonTextColor,
                fontSize = scaler.pxToSp(DiscoverTokens.useButtonTextSizePx),
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1,
                lineHeight = scaler.pxToSp(DiscoverTokens.useButtonLineHeightPx),
            )
        }
    }
}

/**
 * Shows the first character of the name as the avatar. An empty name gives an empty string,
 * leaving just the avatar background.
 */
@Composable
private fun DiscoverAvatarFallback(ui: DiscoverSoundUi) {
    val scaler = rememberDesignScaler()
    Text(
        text = ui.name.take(1),
        color = DiscoverTokens.avatarTextColor,
        fontSize = scaler.pxToSp(DiscoverTokens.avatarTextSizePx),
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
    )
}

/**
 * Draws a read-only scrollbar sized from an estimate of the list's content height. Because it
 * reads listState.layoutInfo during composition, it recomposes whenever the list scrolls or lays
 * out again.
 */
@Composable
private fun DiscoverPageScrollbar(
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    val layoutInfo = listState.layoutInfo
    val visibleItems = layoutInfo.visibleItemsInfo
    val totalItems = layoutInfo.totalItemsCount
    val viewportHeight = (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset).toFloat()
    val canScroll = listState.canScrollBackward || listState.canScrollForward

    // Nothing is drawn when the list fits on screen, has no laid-out items, or has no viewport
    // height yet.
    if (!canScroll || visibleItems.isEmpty() || viewportHeight <= 0f) {
        return
    }

    // Content height is estimated from the average height of the visible items.
    val averageItemHeight = visibleItems.sumOf { it.size }.toFloat() / visibleItems.size.toFloat()
    // totalItemsCount includes the loading and error rows, so they count toward the estimate. For
    // example, visible sizes 300, 300 and 200 average about 266.7. With 12 items, that estimates
    // 3200, and a 1000-pixel viewport gives a maxScrollOffset of 2200.
    val estimatedContentHeight = averageItemHeight * totalItems.toFloat()
    // Clamped to at least 1 so the division in the drawing step never divides by zero, even when
    // the estimate is no taller than the viewport.
    val maxScrollOffset = (estimatedContentHeight - viewportHeight).coerceAtLeast(1f)
    // Continuing the example, first item index 3 and a scroll offset of 50 give 3 × 266.7 + 50 ≈
    // 850.
    val currentOffset = (listState.firstVisibleItemIndex * averageItemHeight) + listState.firstVisibleItemScrollOffset
    val clampedOffset = currentOffset.coerceIn(0f, maxScrollOffset)
    // 1000 / 3200 gives a thumb that covers 0.3125 of the track. The fraction is capped at 1 when
    // the estimate is shorter than the viewport.
    val thumbFraction = (viewportHeight / estimatedContentHeight).coerceIn(0f, 1f)

    Canvas(
        modifier = modifier,
    ) {
        val trackWidth = scaler.pxToDp(DiscoverTokens.scrollbarTrackWidthPx).toPx()
        val thumbWidth = scaler.pxToDp(DiscoverTokens.scrollbarThumbWidthPx).toPx()
        val minThumbHeight = scaler.pxToDp(DiscoverTokens.scrollbarMinThumbHeightPx).toPx()
        // On a 1000-pixel track the example gives a 312.5-pixel thumb. Very long lists fall back
        // to the minimum thumb height.
        val thumbHeight = (size.height * thumbFraction).coerceAtLeast(minThumbHeight)
        // Maps the scroll progress onto the free track length. 850 / 2200 × (1000 − 312.5) ≈ 265.6
        // pixels from the top. Clamping the offset keeps the thumb inside the track.
        val thumbY = (clampedOffset / maxScrollOffset) * (size.height - thumbHeight)

        // Track and thumb are right-aligned inside the canvas. A corner radius of half the width
        // rounds their ends into pill shapes.
        drawRoundRect(
            color = DiscoverTokens.scrollbarTrackColor,
            topLeft = Offset(size.width - trackWidth, 0f),
            size = Size(trackWidth, size.height),
            cornerRadius = CornerRadius(trackWidth / 2f, trackWidth / 2f),
        )
        drawRoundRect(
            color = DiscoverTokens.scrollbarThumbColor,
            topLeft = Offset(size.width - thumbWidth, thumbY),
            size = Size(thumbWidth, thumbHeight),
            cornerRadius = CornerRadius(thumbWidth / 2f, thumbWidth / 2f),
        )
    }
}

/**
 * Shows banners in a horizontal pager at a fixed promo size. A page indicator is laid over it only
 * when there are at least two banners. With the single banner supplied by DiscoverPage, no
 * indicator is drawn.
 */
@Composable
private fun DiscoverPromoCarousel(
    banners: List<DiscoverPromoBannerUi>,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    // pageCount is a lambda, so the pager reads banners.size each time it needs the page count.
    val pagerState = rememberPagerState(pageCount = { banners.size })
    // derivedStateOf turns the pager's current page into a value clamped to the banner indexes.
    // Readers are notified only when that clamped value changes, not on every scroll frame.
    val currentIndex = remember {
        derivedStateOf { pagerState.currentPage.coerceIn(0, banners.lastIndex) }
    }
    Box(
        modifier = modifier
            .width(scaler.pxToDp(DiscoverTokens.promoWidthPx))
            .height(scaler.pxToDp(DiscoverTokens.promoHeightPx)),
        contentAlignment = Alignment.TopStart,
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            DiscoverPromoCard(
                ui = banners[page],
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (banners.size > 1) {
            DiscoverPromoIndicator(
                currentIndex = currentIndex.value,
                count = banners.size,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = scaler.pxToDp(DiscoverTokens.indicatorLeftPx), y = scaler.pxToDp(DiscoverTokens.indicatorTopPx)),
            )
        }
    }
}

/**
 * Draws one banner clipped to rounded corners, with layers in this order: background, icon, title,
 * subtitle. Each optional part is drawn only when its field is non-null.
 */
@Composable
private fun DiscoverPromoCard(
    ui: DiscoverPromoBannerUi,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Box(
        modifier = modifier
            .width(scaler.pxToDp(DiscoverTokens.promoWidthPx))
            .height(scaler.pxToDp(DiscoverTokens.promoHeightPx))
            .clip(RoundedCornerShape(scaler.pxToDp(DiscoverTokens.promoCornerRadiusPx))),
        contentAlignment = Alignment.TopStart,
    ) {
        // Without a background drawable, a plain blankPromoColor fill keeps the card area visible.
        if (ui.backgroundRes != null) {
            Image(
                painter = painterResource(ui.backgroundRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(DiscoverTokens.blankPromoColor),
            )
        }
        // The icon is drawn with Fit at a square promoIconSizePx, so a non-square drawable keeps
        // its aspect ratio inside that square.
        ui.iconRes?.let { iconRes ->
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier
                    .width(scaler.pxToDp(DiscoverTokens.promoIconSizePx))
                    .height(scaler.pxToDp(DiscoverTokens.promoIconSizePx))
                    .offset(x = scaler.pxToDp(DiscoverTokens.promoIconLeftPx), y = scaler.pxToDp(DiscoverTokens.promoIconTopPx)),
                contentScale = ContentScale.Fit,
            )
        }
        ui.title?.let { title ->
            Text(
                text = title,
                modifier = Modifier
                    .width(scaler.pxToDp(DiscoverTokens.titleWidthPx))
                    .height(scaler.pxToDp(DiscoverTokens.titleHeightPx))
                    .offset(x = scaler.pxToDp(DiscoverTokens.titleLeftPx), y = scaler.pxToDp(DiscoverTokens.titleTopPx)),
                color = DiscoverTokens.titleColor,
                fontSize = scaler.pxToSp(DiscoverTokens.titleTextSizePx),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Left,
                maxLines = 1,
                lineHeight = scaler.pxToSp(DiscoverTokens.titleLineHeightPx),
            )
        }
        ui.subtitle?.let { subtitle ->
            Text(
                text = subtitle,
                modifier = Modifier
                    .width(scaler.pxToDp(DiscoverTokens.subtitleWidthPx))
                    .height(scaler.pxToDp(DiscoverTokens.subtitleHeightPx))
                    .offset(x = scaler.pxToDp(DiscoverTokens.subtitleLeftPx), y = scaler.pxToDp(DiscoverTokens.subtitleTopPx)),
                color = DiscoverTokens.subtitleColor,
                fontSize = scaler.pxToSp(DiscoverTokens.subtitleTextSizePx),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Left,
                maxLines = 1,
                lineHeight = scaler.pxToSp(DiscoverTokens.subtitleLineHeightPx),
            )
        }
    }
}

/**
 * One pill per page. The active page is drawn wider (indicatorActiveWidthPx) and in the active
 * color. All pills share the inactive size as their height.
 */
@Composable
private fun DiscoverPromoIndicator(
    currentIndex: Int,
    count: Int,
    modifier: Modifier = Modifier,
) {
    val scaler = rememberDesignScaler()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(scaler.pxToDp(DiscoverTokens.indicatorGapPx)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // currentIndex is compared as given. An index outside 0 until count leaves every pill
        // inactive.
        repeat(count) { index ->
            val isActive = index == currentIndex
            Box(
                modifier = Modifier
                    .width(scaler.pxToDp(if (isActive) DiscoverTokens.indicatorActiveWidthPx else DiscoverTokens.indicatorInactiveSizePx))
                    .height(scaler.pxToDp(DiscoverTokens.indicatorInactiveSizePx))
                    .background(
                        color = if (isActive) {
                            DiscoverTokens.indicatorActiveColor
                        } else {
                            DiscoverTokens.indicatorInactiveColor
                        },
                        shape = RoundedCornerShape(scaler.pxToDp(DiscoverTokens.indicatorRadiusPx)),
                    ),
            )
        }
    }
}

/**
 * Content for one promo banner. Every field is nullable, and DiscoverPromoCard skips or replaces
 * whatever part is null. The two Res fields are drawable resource ids passed to painterResource.
 */
private data class DiscoverPromoBannerUi(
    val title: String?,
    val subtitle: String?,
    val backgroundRes: Int?,
    val iconRes: Int?
)
