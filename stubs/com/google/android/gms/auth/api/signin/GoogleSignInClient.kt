// Stand-in for Google Play services' GoogleSignInClient: opens the host's sign-in screen and signs out.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(
    private val context: Context,
    options: GoogleSignInOptions
) {
    /** Opens the stand-in sign-in screen; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    val signInIntent: Intent
        get() = Intent(context, SignInActivity::class.java)

    /** Forgets the last signed-in account; its grants stay. */
    fun signOut(): Task<Void> {
        GoogleSignIn.signOut()
        return Tasks.forResult(null)
    }

    /** Takes back every grant of the last signed-in account and forgets it. */
    fun revokeAccess(): Task<Void> {
        GoogleSignIn.revokeAccess()
        return Tasks.forResult(null)
    }
}
