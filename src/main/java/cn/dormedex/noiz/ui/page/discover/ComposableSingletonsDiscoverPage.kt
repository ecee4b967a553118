package cn.dormedex.noiz.ui.page.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Both lambdas render the same loading row, one for each list item slot.
 */
internal object ComposableSingletonsDiscoverPageKt {
    // Loading status item for a lazy list
    internal val lambda1182728727: @Composable LazyItemScope.() -> Unit = {
        DiscoverListStatusMessage("加载中...")
    }

    // Loading status item for a lazy list
    internal val lambda515508621: @Composable LazyItemScope.() -> Unit = {
        DiscoverListStatusMessage("加载中...")
    }
}
