/*
 * Shows a title and message taken from intent extras and asks for confirmation. OK returns
 * RESULT_OK with EXTRA_CONFIRM set to true, while close just finishes, so the caller gets
 * RESULT_CANCELED.
 */
package com.melmenia.primarypremium.config.activitiy

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import ch.belvavio.core.widget.CircledImageView
import com.melmenia.primarypremium.R

class ConfirmDialogActivity : AppCompatActivity() {

    companion object{
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_CONFIRM = "confirm"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_confirm)

        // A missing extra leaves the text view empty, since getStringExtra returns null.
        findViewById<AppCompatTextView>(R.id.titleView).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<AppCompatTextView>(R.id.messageView).text = intent.getStringExtra(EXTRA_MESSAGE)

        findViewById<CircledImageView>(R.id.okBtn).setOnClickListener {
            Intent().apply {
                putExtra(EXTRA_CONFIRM, true)
            }.let {
                setResult(RESULT_OK, it)
                finish()
            }
        }

        findViewById<CircledImageView>(R.id.closeBtn).setOnClickListener {
            finish()
        }
    }
}
