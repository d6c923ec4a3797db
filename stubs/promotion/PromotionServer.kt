// Stand-in for the promotion-code server, which can't be reached here: it refuses every code, so
// the purchase check stays in force.
package promotion

object PromotionServer {
    /** Answers whether the code unlocks premium; this stand-in always answers no. */
    fun redeem(code: String): Boolean = false
}
