/*
 * Immutable VIP screen state: products, selection, loading, error and payment.
 */
package cn.dormedex.noiz.data.vip

import cn.dormedex.noiz.model.vip.VipProductUi

data class VipUiState(
    val products: List<VipProductUi> = emptyList(),
    val selectedProductId: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val payment: VipPaymentUiState = VipPaymentUiState(),
) {
    /**
     * Falls back to the first product when no id matches; null only when empty.
     */
    val selectedProduct: VipProductUi?
        get() = products.firstOrNull { it.id == selectedProductId }
            ?: products.firstOrNull()
}
