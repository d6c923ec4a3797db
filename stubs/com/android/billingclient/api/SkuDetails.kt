// Stand-in for Play Billing's SkuDetails (com.android.billingclient).
package com.android.billingclient.api

class SkuDetails(val sku: String, val type: String)
