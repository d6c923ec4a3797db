// Stand-in for Play Billing's SkuDetailsParams (com.android.billingclient).
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skusList: List<String>, val type: String) {

    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skusList: List<String>): Builder {
            this.skusList = ArrayList(skusList)
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun build() = SkuDetailsParams(skusList, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
