package cn.dormedex.noiz.ui.page.role

import cn.dormedex.noiz.data.role.AiDenoiseUploadViewModel

/**
 * Holds only the view model, so one instance can be reused as a () -> Unit callback.
 */
internal class ConfirmContinueUploadAction(
    private val viewModel: AiDenoiseUploadViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.confirmContinueUpload()
    }
}
