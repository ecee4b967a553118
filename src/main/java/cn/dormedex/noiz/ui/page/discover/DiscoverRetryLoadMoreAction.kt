package cn.dormedex.noiz.ui.page.discover

import cn.dormedex.noiz.data.discover.DiscoverViewModel

/**
 * A zero-argument callback that passes a retry of the failed next-page load to the view model.
 */
private class DiscoverRetryLoadMoreAction(
    private val viewModel: DiscoverViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryLoadMore()
    }
}
