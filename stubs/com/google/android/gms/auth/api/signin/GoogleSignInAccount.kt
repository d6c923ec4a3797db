// Stand-in for Google Play services' GoogleSignInAccount: the account the host's sign-in screen returns.
package com.google.android.gms.auth.api.signin

import android.net.Uri
import java.util.UUID

class GoogleSignInAccount internal constructor(
    val email: String?,
    val displayName: String?,
    val givenName: String?,
    val familyName: String?,
    val id: String?,
    val photoUrl: Uri?
) {
    internal companion object {
        /** An account named after the local part of its address, with an id derived from it. */
        fun fromEmail(email: String): GoogleSignInAccount {
            val name = email.substringBefore('@')
            val id = UUID.nameUUIDFromBytes(email.toByteArray()).toString()
            return GoogleSignInAccount(email, name, name, null, id, null)
        }
    }
}
