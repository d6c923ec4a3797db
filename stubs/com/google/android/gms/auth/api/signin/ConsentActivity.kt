// Stand-in for Google Play services' consent screen: finishes at once, granting the requested Fit data
// types to the account (cancelled when there is no account).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.os.Bundle

class ConsentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = intent.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL)
        val dataTypes = intent.getStringArrayExtra(GoogleSignIn.EXTRA_DATA_TYPES)
        if (email != null && dataTypes != null) {
            GoogleSignIn.grant(email, dataTypes.toList())
            setResult(RESULT_OK)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
