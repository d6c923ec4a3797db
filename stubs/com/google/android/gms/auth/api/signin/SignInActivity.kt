// Stand-in for Google Play services' sign-in screen: finishes at once, returning the host's account
// (the system property gms.signin.account, or user@example.com).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class SignInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT)
        setResult(RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, email))
        finish()
    }

    companion object {
        const val ACCOUNT_PROPERTY = "gms.signin.account"
        private const val DEFAULT_ACCOUNT = "user@example.com"
    }
}
