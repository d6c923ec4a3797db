package ch.belvavio.core.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams

/**
 * Asks for the details of the premium SKU; PremiumSkuDetailsListener launches the purchase flow
 * with them.
 */
internal class InitiatePurchaseFlowRunnable(
        val billingManager: BillingManager,
        val activity: Activity
) : Runnable {

    override fun run() {
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(BillingManager.premiumSku))
                .setType(BillingClient.SkuType.INAPP)
                .build()

        billingManager.billingClient.querySkuDetailsAsync(params, PremiumSkuDetailsListener(this))
    }
}
