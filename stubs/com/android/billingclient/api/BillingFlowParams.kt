// Stand-in for Play Billing's BillingFlowParams (com.android.billingclient).
package com.android.billingclient.api

class BillingFlowParams private constructor(val skuDetails: SkuDetails, val oldSku: String?) {

    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var oldSku: String? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder {
            this.skuDetails = skuDetails
            return this
        }

        fun setOldSku(oldSku: String?): Builder {
            this.oldSku = oldSku
            return this
        }

        fun build() = BillingFlowParams(skuDetails ?: throw IllegalArgumentException("SkuDetails must be set"), oldSku)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
