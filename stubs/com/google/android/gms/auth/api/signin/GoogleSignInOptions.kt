// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions

class GoogleSignInOptions private constructor(
    internal val requestsEmail: Boolean,
    internal val scopes: Set<Scope>,
    internal val extensions: List<FitnessOptions>
) {
    class Builder(options: GoogleSignInOptions) {
        private var requestsEmail = options.requestsEmail
        private val scopes = options.scopes.toMutableSet()
        private val extensions = options.extensions.toMutableList()

        fun requestEmail(): Builder = apply { requestsEmail = true }

        fun requestScopes(scope: Scope, vararg scopes: Scope): Builder = apply {
            this.scopes.add(scope)
            this.scopes.addAll(scopes)
        }

        fun addExtension(extension: FitnessOptions): Builder = apply { extensions.add(extension) }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(requestsEmail, scopes.toSet(), extensions.toList())
    }

    companion object {
        /**
         * The real DEFAULT_SIGN_IN asks for the user's ID and basic profile; this one holds no
         * scopes and no email request.
         */
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false, emptySet(), emptyList())
    }
}
