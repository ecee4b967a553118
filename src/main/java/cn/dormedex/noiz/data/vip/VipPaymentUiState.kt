/*
 * Holds the VIP payment screen state: three progress flags, the current order id and messages.
 */
package cn.dormedex.noiz.data.vip

data class VipPaymentUiState(
    val isCreatingOrder: Boolean = false,
    val isPaying: Boolean = false,
    val isPolling: Boolean = false,
    val currentOrderId: String? = null,
    val message: String? = null,
    val errorMessage: String? = null,
) {
    /**
     * True while any one of order creation, payment or polling is in progress.
     */
    val isBusy: Boolean
        get() = isCreatingOrder || isPaying || isPolling
}
