/*
 * Drives Google sign-in and read access to Google Fit step, calorie and distance data, showing the
 * account state in one info text and switching between the login and logout buttons. onCreate
 * builds the fitness and sign-in options and picks the view from the last signed-in account. It
 * then asks for fine location, and checks Play services only if that is granted. Login starts
 * sign-in, whose result goes to handleSignInResult and then to the Fit permission request, and a
 * granted Fit permission closes the screen. Logout revokes access and then signs out. The shared
 * isActivityRunning flag is set on create and cleared before each finish and on destroy.
 */
package com.melmenia.primarypremium.config.activitiy

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.melmenia.primarypremium.R
import com.tbruyelle.rxpermissions2.RxPermissions

class FitPermissionActivity : FragmentActivity() {

	private val TAG = javaClass.simpleName
	/**
	 * The three request codes must differ so that onActivityResult can tell sign-in results from
	 * Fit permission results.
	 */
	private val fitReqCode = 546
	private val RC_SIGN_IN = 9954
	private val playServiceReqCode = 547
	/**
	 * This is used as the sign-in extension and in every permission check, so onCreate must build
	 * it before any of those calls.
	 */
	private lateinit var fitnessOptions: FitnessOptions
	private lateinit var gso: GoogleSignInOptions
	private lateinit var signInClient: GoogleSignInClient

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		isActivityRunning = true
		setContentView(R.layout.activity_fit_permission)

		// Read access to the raw and aggregate step, calorie and distance types; hasPermissions
		// checks an account against exactly this set.
		fitnessOptions = FitnessOptions.builder()
			.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
			.addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
			.build()

		// Asks for email and the fitness activity and location scopes, and attaches fitnessOptions
		// as an extension of the same sign-in.
		gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestEmail()
			.requestScopes(
				Scope("https://www.googleapis.com/auth/fitness.activity.write"),
				Scope("https://www.googleapis.com/auth/fitness.activity.read"),
				Scope("https://www.googleapis.com/auth/fitness.location.write"),
				Scope("https://www.googleapis.com/auth/fitness.location.read")
			)
			.addExtension(fitnessOptions)
			.build()
		// The client is built from gso, so it has to come after it.
		signInClient = GoogleSignIn.getClient(this, gso)
		val infoTxt = findViewById<AppCompatTextView>(R.id.info)
		infoTxt.text = "Processing account..."
		// The first view depends only on the cached last signed-in account, so no network call is
		// needed to draw it.
		if (isFitPermissionGranted())
			setLoggedInView()
		else
			setLogOutView()

		findViewById<MaterialButton>(R.id.login).setOnClickListener {
			requestSignIn()
		}
		findViewById<MaterialButton>(R.id.logout).setOnClickListener {
			disConnectAccount()
		}

		// Location is requested on every create. Play services are checked only when it is
		// granted, so a denial leaves the screen as it is.
		RxPermissions(this).request(ACCESS_FINE_LOCATION)
			.subscribe { granted ->
				if (granted) {
					checkServiceAvailable()
				}
			}
	}

	private fun setLoggedInView() {
		val fitAccount = GoogleSignIn.getAccountForExtension(applicationContext, fitnessOptions)
		val infoTxt = findViewById<AppCompatTextView>(R.id.info)
		// The string template prints "null" for a missing account, name or email, because the safe
		// calls yield null.
		infoTxt.text = "Welcome ${fitAccount?.displayName}! You are logged in to fit using ${fitAccount?.email}"
		findViewById<MaterialButton>(R.id.login).visibility = View.GONE
		findViewById<MaterialButton>(R.id.logout).visibility = View.VISIBLE
	}

	private fun setLogOutView() {
		findViewById<MaterialButton>(R.id.logout).visibility = View.GONE
		findViewById<MaterialButton>(R.id.login).visibility = View.VISIBLE
		val infoTxt = findViewById<AppCompatTextView>(R.id.info)
		infoTxt.text = "You are not logged in. Please login to start using google fit."
	}

	private fun requestSignIn() {
		// The result comes back through onActivityResult with RC_SIGN_IN.
		val signInIntent = signInClient.signInIntent
		startActivityForResult(signInIntent, RC_SIGN_IN)
	}

	/**
	 * Runs after a successful sign-in. If the account lacks the fitness options, it opens the
	 * permission flow, which answers with fitReqCode; otherwise it shows the logged-in view
	 * directly.
	 */
	private fun requestFitPermission() {
		val infoTxt = findViewById<AppCompatTextView>(R.id.info)
		infoTxt.text = "Requesting fit account..."
		val acct = GoogleSignIn.getLastSignedInAccount(applicationContext)
		if (!GoogleSignIn.hasPermissions(acct, fitnessOptions)) {
			GoogleSignIn.requestPermissions(this, fitReqCode, acct, fitnessOptions)
		} else {
			setLoggedInView()
		}
	}

	private fun isFitPermissionGranted(): Boolean {
		val acct = GoogleSignIn.getLastSignedInAccount(applicationContext)
		return GoogleSignIn.hasPermissions(acct, fitnessOptions)
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled sign-in or permission dialog leaves the current
	 * view and info text unchanged. A granted Fit permission closes the activity instead of
	 * showing the logged-in view.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode == RESULT_OK) {
			if (requestCode == fitReqCode) {
				isActivityRunning = false
				finish()
			}
			if (requestCode == RC_SIGN_IN) {
				val task = GoogleSignIn.getSignedInAccountFromIntent(data)
				handleSignInResult(task)
			}
		}
	}

	private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
		try {
			// getResult throws ApiException when sign-in failed. That case is only logged with its
			// status code, and the view is not changed.
			val account = completedTask.getResult(ApiException::class.java)
			if (account != null) {
				val personName: String? = account.displayName
				val personGivenName: String? = account.givenName
				val personFamilyName: String? = account.familyName
				val personEmail: String? = account.email
				val personId: String? = account.id
				val personPhoto: Uri? = account.photoUrl
				Log.i(TAG, "$personName $personGivenName  $personFamilyName")
				Log.i(TAG, "$personEmail, $personId, $personPhoto")
			}
			// The Fit permission is requested even when the account is null.
			requestFitPermission()
		} catch (e: ApiException) {
			Log.w(TAG, "signInResult:failed code=" + e.statusCode)
		}
	}

	private fun signOut() {
		// The view resets only in the success listener, and a failed sign-out is not handled.
		signInClient.signOut()
			.addOnSuccessListener {
				Log.e(TAG, "Signed Out Successfully")
				setLogOutView()
			}
	}

	private fun disConnectAccount() {
		// Logout revokes access first and signs out only after that succeeds, so the view switches
		// after both steps complete.
		signInClient.revokeAccess()
			.addOnSuccessListener {
				Log.e(TAG, "Account Disconnected Successfully")
				signOut()
			}
	}

	override fun onDestroy() {
		// Clears the flag for exits that do not go through the explicit finish paths.
		isActivityRunning = false
		super.onDestroy()
	}

	private fun checkServiceAvailable() {
		val apiAvailability = GoogleApiAvailability.getInstance()
		val status = apiAvailability.isGooglePlayServicesAvailable(applicationContext)
		// Any status other than SUCCESS replaces the info text. A resolvable error shows a dialog
		// that closes the activity when cancelled, and any other error closes it at once.
		if (status != ConnectionResult.SUCCESS) {
			val infoTxt = findViewById<AppCompatTextView>(R.id.info)
			infoTxt.text = "Something went wrong!"
			if (apiAvailability.isUserResolvableError(status)) {
				val errorDialog =
					apiAvailability.getErrorDialog(this, status, playServiceReqCode) {
						isActivityRunning = false
						finish()
					}
				// getErrorDialog may return null. In that case nothing is shown and the activity
				// stays open.
				errorDialog?.show()
			} else {
				isActivityRunning = false
				finish()
			}
		}
	}

	companion object {
		/**
		 * A single static flag shared by all instances, not tracked per activity.
		 */
		var isActivityRunning: Boolean = false
	}
}
