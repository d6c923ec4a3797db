// Stand-in for Google Play services' GoogleSignIn: keeps the last signed-in account and the Fit data
// types granted to each account, in process. The sign-in and consent screens are the host's stand-ins.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

object GoogleSignIn {

    internal const val EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_ACCOUNT_EMAIL"
    internal const val EXTRA_DATA_TYPES = "com.google.android.gms.auth.api.signin.EXTRA_DATA_TYPES"

    @Volatile
    private var lastSignedInAccount: GoogleSignInAccount? = null
    /** Data type names granted, by account email. */
    private val grants = ConcurrentHashMap<String, Set<String>>()

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastSignedInAccount

    @JvmStatic
    fun getAccountForExtension(context: Context, options: FitnessOptions): GoogleSignInAccount? = lastSignedInAccount

    /** True only when the account was granted every data type of the options. */
    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, options: FitnessOptions): Boolean {
        val granted = account?.email?.let { grants[it] } ?: return false
        return options.dataTypes.all { it.name in granted }
    }

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context, options)

    /** Opens the consent screen, which grants the options' data types to the account. */
    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, account: GoogleSignInAccount?, options: FitnessOptions) {
        activity.startActivityForResult(consentIntent(activity, account, options), requestCode)
    }

    @JvmStatic
    fun requestPermissions(fragment: Fragment, requestCode: Int, account: GoogleSignInAccount?, options: FitnessOptions) {
        fragment.startActivityForResult(consentIntent(fragment.requireContext(), account, options), requestCode)
    }

    /** Reads the account from the sign-in screen's result and remembers it as the last signed in. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_ACCOUNT_EMAIL)
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))
        val account = GoogleSignInAccount.fromEmail(email)
        lastSignedInAccount = account
        return Tasks.forResult(account)
    }

    private fun consentIntent(context: Context, account: GoogleSignInAccount?, options: FitnessOptions): Intent =
        Intent(context, ConsentActivity::class.java)
            .putExtra(EXTRA_ACCOUNT_EMAIL, account?.email)
            .putExtra(EXTRA_DATA_TYPES, options.dataTypes.map { it.name }.toTypedArray())

    internal fun grant(email: String, dataTypeNames: Collection<String>) {
        grants.merge(email, dataTypeNames.toSet()) { old, new -> old + new }
    }

    internal fun signOut() {
        lastSignedInAccount = null
    }

    internal fun revokeAccess() {
        lastSignedInAccount?.email?.let { grants.remove(it) }
        lastSignedInAccount = null
    }
}
