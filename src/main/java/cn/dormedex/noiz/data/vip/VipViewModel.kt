/*
 * Drives the VIP screen: it loads purchasable products into Compose state, tracks the selected
 * one, and runs an Alipay purchase from order creation through the SDK call to server-side
 * confirmation. All screen state lives in one immutable uiState that each step replaces with copy.
 * A purchase runs createAlipayAppOrder, then AlipaySdkRunner.pay, then handleAlipayResult. That
 * handler either queries the order once and falls back to polling, or ends with a message or an
 * error. At most one confirmation job is kept in payPollingJob, and every helper that ends or
 * restarts a payment cancels it first.
 */
package cn.dormedex.noiz.data.vip

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.dormedex.noiz.data.network.NoizApiClient
import cn.dormedex.noiz.data.session.UserSessionStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

class VipViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = VipRepository(
        NoizApiClient(),
        UserSessionStore(application.applicationContext)
    )
    private val alipaySdkRunner = AlipaySdkRunner()

    var uiState by mutableStateOf(VipUiState())
        private set

    // Incremented on every refresh so that responses from superseded requests are ignored.
    private var requestVersion = 0
    /**
     * Only the confirmation jobs are stored here; the coroutine that creates the order and calls
     * the SDK is not, so cancelling this does not stop that coroutine.
     */
    private var payPollingJob: Job? = null

    fun refreshProducts() {
        // Capturing the incremented value lets both callbacks compare it with the latest
        // requestVersion: if refreshProducts runs again, for example from onPaymentConfirmed,
        // before this fetch returns, this result is dropped.
        val currentVersion = ++requestVersion
        viewModelScope.launch {
            uiState = uiState.copy(
                isLoading = true,
                errorMessage = null
            )

            runCatching {
                repository.fetchProducts()
            }.onSuccess { products ->
                if (currentVersion != requestVersion) return@launch
                // The previous selection is kept only if its id is still in the new list,
                // otherwise the first product is chosen; e.g. selection "b" with products [a, c]
                // becomes "a", and an empty list gives null.
                val selectedId = uiState.selectedProductId
                    ?.takeIf { products.any { product -> product.id == it } }
                    ?: products.firstOrNull()?.id
                uiState = uiState.copy(
                    products = products,
                    selectedProductId = selectedId,
                    isLoading = false,
                    errorMessage = null
                )
            }.onFailure { error ->
                if (currentVersion != requestVersion) return@launch
                // A null or blank exception message is replaced by the fixed fallback text, and
                // products from the last successful load stay visible.
                uiState = uiState.copy(
                    isLoading = false,
                    errorMessage = error.message?.takeIf { it.isNotBlank() } ?: "套餐加载失败，请稍后重试"
                )
            }
        }
    }

    fun selectProduct(productId: String) {
        uiState = uiState.copy(selectedProductId = productId)
    }

    fun startAlipayPayment(activity: Activity, onPaymentSuccess: () -> Unit) {
        // A missing selection and a product with a blank pCode get the same error, and no order is
        // requested.
        val product = uiState.selectedProduct ?: run {
            setPaymentError("请先选择套餐")
            return
        }
        if (product.pCode.isBlank()) {
            setPaymentError("请先选择套餐")
            return
        }
        // isBusy covers creating the order, paying and polling, so a second purchase cannot start
        // while one is in flight; an earlier polling job is cancelled below before a new order starts.
        if (uiState.payment.isBusy) return

        payPollingJob?.cancel()
        viewModelScope.launch {
            // A fresh VipPaymentUiState drops any message, error or order id left over from an
            // earlier attempt.
            uiState = uiState.copy(
                payment = VipPaymentUiState(
                    isCreatingOrder = true,
                    message = "正在创建订单..."
                )
            )

            val order = runCatching {
                repository.createAlipayAppOrder(product)
            }.getOrElse { error ->
                setPaymentError(error.message?.takeIf { it.isNotBlank() } ?: "订单创建失败，请重试")
                return@launch
            }

            // A response lacking either the order id, which polling needs, or the order string,
            // which the SDK call needs, is reported as a failed order before the SDK is opened.
            if (order.orderId.isBlank() || order.orderInfo.isBlank()) {
                setPaymentError("订单创建失败，请重试")
                return@launch
            }

            uiState = uiState.copy(
                payment = uiState.payment.copy(
                    isCreatingOrder = false,
                    isPaying = true,
                    currentOrderId = order.orderId,
                    message = "正在打开支付宝..."
                )
            )

            // An exception from the SDK call lands in onFailure; any returned result, whatever its
            // status, goes to handleAlipayResult together with the server's polling window.
            runCatching {
                alipaySdkRunner.pay(activity, order.orderInfo)
            }.onSuccess { result ->
                handleAlipayResult(
                    resultStatus = result.resultStatus,
                    orderId = order.orderId,
                    pollingTotalSeconds = order.pollingTotalSeconds,
                    onPaymentSuccess = onPaymentSuccess
                )
            }.onFailure {
                setPaymentError("支付调起失败，请稍后重试")
            }
        }
    }

    /**
     * Only the texts are cleared; busy flags and currentOrderId stay, so an ongoing payment is not
     * affected.
     */
    fun clearPaymentMessage() {
        uiState = uiState.copy(
            payment = uiState.payment.copy(
                message = null,
                errorMessage = null
            )
        )
    }

    private fun handleAlipayResult(
        resultStatus: String,
        orderId: String,
        pollingTotalSeconds: Int,
        onPaymentSuccess: () -> Unit
    ) {
        // Status 9000 asks the server once and polls only if that is not a success; 8000 and 6004
        // go straight to polling; 6001 resets the payment state with no message; every other code
        // ends with a message or an error and stops any confirmation job.
        when (resultStatus) {
            "9000" -> {
                uiState = uiState.copy(
                    payment = uiState.payment.copy(
                        isPaying = false,
                        isPolling = true,
                        message = "支付结果确认中...",
                        errorMessage = null
                    )
                )
                queryPayResultThenMaybePoll(orderId, pollingTotalSeconds, onPaymentSuccess)
            }
            "8000", "6004" -> {
                startPayResultPolling(
                    orderId = orderId,
                    totalSeconds = pollingTotalSeconds,
                    initialMessage = "支付处理中，请稍候...",
                    onPaymentSuccess = onPaymentSuccess
                )
            }
            "6001" -> clearPaymentState()
            "5000" -> setPaymentMessage("支付请求处理中，请勿重复提交")
            "6002" -> setPaymentError("网络异常，请稍后重试")
            "4000" -> setPaymentError("支付失败，请稍后重试")
            else -> setPaymentError("支付状态异常，请稍后查看会员状态")
        }
    }

    private fun queryPayResultThenMaybePoll(
        orderId: String,
        pollingTotalSeconds: Int,
        onPaymentSuccess: () -> Unit
    ) {
        payPollingJob?.cancel()
        payPollingJob = viewModelScope.launch {
            // A thrown query becomes null and is treated like a non-success answer, so network
            // errors fall through to polling.
            val result = runCatching { repository.queryPayResult(orderId) }.getOrNull()
            if (result?.result == "success") {
                onPaymentConfirmed(onPaymentSuccess)
            } else {
                startPayResultPolling(
                    orderId = orderId,
                    totalSeconds = pollingTotalSeconds,
                    initialMessage = "支付结果确认中...",
                    onPaymentSuccess = onPaymentSuccess
                )
            }
        }
    }

    private fun startPayResultPolling(
        orderId: String,
        totalSeconds: Int,
        initialMessage: String,
        onPaymentSuccess: () -> Unit
    ) {
        payPollingJob?.cancel()
        payPollingJob = viewModelScope.launch {
            uiState = uiState.copy(
                payment = uiState.payment.copy(
                    isCreatingOrder = false,
                    isPaying = false,
                    isPolling = true,
                    currentOrderId = orderId,
                    message = initialMessage,
                    errorMessage = null
                )
            )

            // One query every two seconds for the whole polling window.
            val normalizedSeconds = totalSeconds.coerceAtLeast(10)
            // Windows under 10 seconds are raised to 10; e.g. 7 gives 10/2 = 5 queries and 31
            // gives 15, each followed by a 2-second delay, so the last failed query still waits
            // before the timeout error.
            repeat(max(1, normalizedSeconds / 2)) {
                val result = runCatching { repository.queryPayResult(orderId) }.getOrNull()
                if (result?.result == "success") {
                    onPaymentConfirmed(onPaymentSuccess)
                    return@launch
                }
                delay(2_000)
            }

            setPaymentError("支付结果确认超时，请稍后在我的页面刷新查看")
        }
    }

    private fun onPaymentConfirmed(onPaymentSuccess: () -> Unit) {
        // When called from a polling job this cancels that same job, but the lines below have no
        // suspension point, so they still run; the fresh state clears every busy flag.
        payPollingJob?.cancel()
        uiState = uiState.copy(payment = VipPaymentUiState(message = "支付成功，会员信息已更新"))
        onPaymentSuccess()
        // Reloading bumps requestVersion, so any product fetch still in flight is discarded.
        refreshProducts()
    }

    private fun setPaymentMessage(message: String) {
        payPollingJob?.cancel()
        // Like setPaymentError, this resets the busy flags so a new purchase can start, but it
        // shows a neutral message instead of an error.
        uiState = uiState.copy(payment = VipPaymentUiState(message = message))
    }

    private fun clearPaymentState() {
        payPollingJob?.cancel()
        uiState = uiState.copy(payment = VipPaymentUiState())
    }

    private fun setPaymentError(message: String) {
        payPollingJob?.cancel()
        uiState = uiState.copy(payment = VipPaymentUiState(errorMessage = message))
    }

    override fun onCleared() {
        // The order-creation coroutine is not held here; it stops only through viewModelScope's
        // own cancellation when the ViewModel is cleared.
        payPollingJob?.cancel()
        super.onCleared()
    }

}
