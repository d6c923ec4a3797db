package ch.belvavio.core.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener

/**
 * Reads the in-app purchase history and hands the records to the manager, which rebuilds its
 * purchased list from them.
 */
internal class PurchasedQueryRunnable(private val billingManager: BillingManager) : Runnable {

    override fun run() {
        billingManager.billingClient.queryPurchaseHistoryAsync(
                BillingClient.SkuType.INAPP,
                object : PurchaseHistoryResponseListener {
                    override fun onPurchaseHistoryResponse(
                            result: BillingResult?,
                            records: MutableList<PurchaseHistoryRecord>?
                    ) {
                        billingManager.onPurchasesHistoryUpdated(records)
                    }
                })
    }
}
