/*
 * Contract for a component exposing a BillingManager plus purchase check and start.
 */
package ch.belvavio.core.billing

interface BillingProvider {
    val billingManager: BillingManager
    fun hasPurchased(): Boolean
    fun initiatePurchase()
}
