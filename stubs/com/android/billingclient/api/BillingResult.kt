// Stand-in for Play Billing's BillingResult (com.android.billingclient).
package com.android.billingclient.api

class BillingResult(val responseCode: Int)
