package cn.dormedex.noiz.ui.page.discover

import cn.dormedex.noiz.data.discover.DiscoverViewModel

/**
 * A zero-argument callback that passes a retry of the initial load to the view model.
 */
private class DiscoverRetryInitialAction(
    private val viewModel: DiscoverViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryInitial()
    }
}
