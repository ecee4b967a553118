package cn.dormedex.noiz.ui.page.discover

import cn.dormedex.noiz.data.discover.DiscoverViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * A false emission does nothing, and each true emission requests another page.
 */
private class DiscoverLoadMoreCollector(
    private val viewModel: DiscoverViewModel
) : FlowCollector<Boolean> {
    // Requests the next page whenever the flow emits true.
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.loadNextPage()
        }
    }
}
