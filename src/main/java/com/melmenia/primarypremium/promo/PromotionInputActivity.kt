/*
 * Collects a promotion code and asks PromotionServer.redeem to accept it on each submit tap.
 * Acceptance sets RESULT_OK and closes the screen. An empty or rejected code shows a toast and
 * leaves the screen open, and any other exit keeps the default cancelled result.
 */
package com.melmenia.primarypremium.promo

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.core.utils.RepeatSafeToast
import com.melmenia.primarypremium.R
import promotion.PromotionServer

/**
 * Takes a promotion code and has the promotion server check it; only an accepted code would
 * return RESULT_OK.
 */
class PromotionInputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_input)

        findViewById<Button>(R.id.btSubmit).setOnClickListener {
            // Trimmed first, so a code of only spaces counts as empty and never reaches the
            // server.
            val code = findViewById<EditText>(R.id.etPromoCode).text.toString().trim()
            when {
                code.isEmpty() -> RepeatSafeToast.show(this, "Please enter a promotion code")
                PromotionServer.redeem(code) -> {
                    setResult(RESULT_OK)
                    finish()
                }
                else -> RepeatSafeToast.show(this, "This promotion code is not valid")
            }
        }
    }
}
