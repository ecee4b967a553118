/*
 * Runs an Alipay SDK payment off the main thread and turns its raw result map into an
 * AlipaySdkResult.
 */
package cn.dormedex.noiz.data.vip

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlipaySdkRunner {
    suspend fun pay(activity: Activity, orderInfo: String): AlipaySdkResult =
        withContext(Dispatchers.IO) {
            // payV2 blocks until the payment flow ends, which is why this runs on Dispatchers.IO.
            val payResult = PayTask(activity).payV2(orderInfo, true)
            // Any missing key becomes an empty string, so no field is ever null.
            AlipaySdkResult(
                resultStatus = payResult["resultStatus"].orEmpty(),
                memo = payResult["memo"].orEmpty(),
                result = payResult["result"].orEmpty(),
            )
        }
}
