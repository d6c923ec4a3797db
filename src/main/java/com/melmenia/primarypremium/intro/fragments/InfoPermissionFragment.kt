/*
 * Shows an onboarding list of two permission rows, location and the fitness account, and lets the
 * user grant each one by tapping it. onCreate builds fitnessOptions and then the item list from
 * the current grant state. onViewCreated builds the sign-in client, the adapter and the click
 * handling. Tapping row 0 asks for location at runtime. Tapping row 1 starts Google sign-in, whose
 * result goes through onActivityResult to handleSignInResult and then requestFitPermission, which
 * either asks for fitness access or rebuilds the list. The button at the bottom hands control to
 * the host activity through DataChangeListener.
 */
@file:JvmName("InfoPermissionFragmentKt")

package com.melmenia.primarypremium.intro.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.intro.DataChangeListener
import com.melmenia.primarypremium.intro.PermissionAdapter
import com.melmenia.primarypremium.intro.PermissionItem
import com.melmenia.primarypremium.uitility.RecyclerItemClickListener
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Top-level constant; because of the JvmName annotation, Java code reaches it as a static field of
 * InfoPermissionFragmentKt.
 */
const val TOTAL_PERMISSION_COUNT = 3

class InfoPermissionFragment : Fragment() {

    private val TAG = this::class.java.simpleName
    private lateinit var signInClient: GoogleSignInClient
    private lateinit var gso: GoogleSignInOptions
    private lateinit var fitnessOptions: FitnessOptions
    /**
     * The two request codes must differ, since onActivityResult tells the fitness-permission
     * result from the sign-in result only by these values.
     */
    private val fitReqCode = 546
    private val RC_SIGN_IN: Int = 685

    /**
     * Index 0 is location and index 1 is fitness, as built in initData; the when(position) branch
     * in the click handler depends on this order, not on the items' ids.
     */
    lateinit var items: MutableList<PermissionItem>
    lateinit var permissionAdapter: PermissionAdapter
    private lateinit var appContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before initData, because hasFitPermission reads this lateinit field and
        // would throw if it were still unset.
        fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ).build()

        initData(activity!!)

    }

    /**
     * Returns true only when the last signed-in account already holds read access to all six data
     * types in fitnessOptions.
     */
    private fun hasFitPermission(context: Context): Boolean {
        val gsa = GoogleSignIn.getLastSignedInAccount(context.applicationContext)
        return GoogleSignIn.hasPermissions(gsa, fitnessOptions)
    }

    /**
     * Replaces items with a new list each time, so an adapter built earlier still holds the old
     * list and must be given the new one through setData.
     */
    private fun initData(activity: Activity) {

        val locationGranted = ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED


        val fitItem =
            PermissionItem(1, R.drawable.ic_picto_fit, "Fit Account", "Fitness Data", hasFitPermission(activity))

        val locationItem = PermissionItem(0, R.drawable.ic_location,
            "Location",
            "Weather\nDistance\nSteps\nCalories",
            locationGranted
        )

        // Location is added before fitness so that it sits at position 0.
        items = ArrayList()
        items.add(locationItem)
        items.add(fitItem)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_info_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept so that requestFitPermission, which runs later from a sign-in result, has a context
        // to look up the account.
        appContext = view.context.applicationContext


        // The sign-in request asks for the four fitness scopes and email; whether fitness data can
        // be read is still checked separately against fitnessOptions in requestFitPermission.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(
                Scope("https://www.googleapis.com/auth/fitness.activity.write"),
                Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                Scope("https://www.googleapis.com/auth/fitness.location.write"),
                Scope("https://www.googleapis.com/auth/fitness.location.read")
            )
            .requestEmail()
            .build()


        // requestSignIn depends on this client, so row 1 only works after the view has been
        // created.
        signInClient = GoogleSignIn.getClient(activity!!, gso)

        requireView().findViewById<RecyclerView>(R.id.permissionList).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.permissionList).layoutManager = LinearLayoutManager(context)

        // The adapter gets the same items list, so setting checked on an item and then calling
        // notifyDataSetChanged is enough to redraw the row.
        permissionAdapter = PermissionAdapter(items, view.context)
        requireView().findViewById<RecyclerView>(R.id.permissionList).adapter = permissionAdapter

        requireView().findViewById<RecyclerView>(R.id.permissionList).addOnItemTouchListener(
            RecyclerItemClickListener(view.context, object :
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {


                    // The app cannot take a permission back itself, so tapping a row that is
                    // already checked only shows a toast.
                    if (items[position].checked) { // if already checked consider it as permission revoke request
                        Toast.makeText(
                            context,
                            "You need to manually revoke permission from system setting.",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }


                    when (position) {
                        0 -> {
                            // RxPermissions emits the result as a boolean; if it is denied nothing
                            // changes, and the row stays unchecked and can be tapped again.
                            RxPermissions(this@InfoPermissionFragment)
                                .request(
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                ).subscribe { granted ->
                                    if (granted) {
                                        items[position].checked = true


                                        // Here view is the tapped row passed to onItemClick, so
                                        // only that row's checkbox stops being clickable.
                                        view.findViewById<AppCompatCheckBox>(R.id.checkbox)
                                            .isClickable = false
                                        permissionAdapter.notifyDataSetChanged()


                                    }
                                }

                        }

                        // Sign-in comes first; the fitness permission request follows from
                        // handleSignInResult.
                        1 -> { // google fitness permission
                            requestSignIn()
                        }


                    }
                }

            })
        )

        // The cast throws a ClassCastException if the host activity does not implement
        // DataChangeListener.
        requireView().findViewById<LinearLayout>(R.id.buttonHolder).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                (activity as DataChangeListener).onNextClick()
            }

        })



    }

    fun requestSignIn() {
        val signInIntent = signInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }


    /**
     * Any result other than RESULT_OK is ignored for both codes, so a cancelled sign-in or
     * permission dialog leaves the row unchecked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == fitReqCode) {
                // The context check skips the refresh when the fragment is no longer attached.
                if (context != null) {
                    initData(activity!!)
                    // The cast holds because initData always assigns an ArrayList.
                    permissionAdapter.setData(items as ArrayList<PermissionItem>)
                }

            } else if (requestCode == RC_SIGN_IN) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }

    }

    /**
     * If access is already granted, the list is rebuilt at once. Otherwise the fitness dialog
     * opens, and its result comes back to onActivityResult under fitReqCode.
     */
    private fun requestFitPermission() {
        // check app has permission or not
        val account = GoogleSignIn.getLastSignedInAccount(appContext)
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                this,
                fitReqCode, // request code of request permission
                account,
                fitnessOptions
            )

        } else {
            initData(activity!!)
            permissionAdapter.setData(items as ArrayList<PermissionItem>)
        }

    }

    /**
     * getResult throws ApiException when sign-in failed; that case is only logged, so no fitness
     * request follows.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            var account = completedTask.getResult(
                ApiException::class.java
            )

            // The account fields are only written to the log and are not kept.
            account?.let { acc ->
                val name: String? = acc.displayName
                val givenName: String? = acc.givenName
                val familyName: String? = acc.familyName
                val email: String? = acc.email
                val id: String? = acc.id
                val photoUrl: Uri? = acc.photoUrl
                Log.i(
                    TAG,
                    "$name $givenName  $familyName mmmm"
                )
                Log.i(TAG, "$email, $id, $photoUrl")

            }

            // This is reached only when getResult did not throw.
            requestFitPermission()

        } catch (e: ApiException) {
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)

        }

    }


    companion object {
        @JvmStatic
        fun newInstance(): InfoPermissionFragment {
            return InfoPermissionFragment()
        }
    }


    /**
     * When the pager shows this page, the host activity's title is set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {

            (activity as DataChangeListener).setTitle("Authorisations")
        }
    }

    /**
     * Returns 0, 1 or 2, adding one for location and one for fitness access.
     */
    private fun getGrantedPermissionCount(context: Context): Int {
        val locationPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        var count: Int = 0
        if (locationPermission) ++count
        val googleFitPermission = hasFitPermission(context)
        if (googleFitPermission) ++count

        return count
    }


    private fun showAlertDialog(permissionCount: Int) {

        val alertLayout = layoutInflater.inflate(R.layout.dialog_authorization, null)

        val title = alertLayout.findViewById<AppCompatTextView>(R.id.title)
        val subtitle = alertLayout.findViewById<AppCompatTextView>(R.id.subtitle)
        val proceed = alertLayout.findViewById<AppCompatTextView>(R.id.proceed)
        val back = alertLayout.findViewById<AppCompatTextView>(R.id.back)

        // A count of 0 or 1 gives the plural title and 2 gives the singular one.
        if (permissionCount < 2) {
            title.text = "Authorisations Missing"
        } else {
            title.text = "Authorisation Missing"
        }

        // The dialog cannot be cancelled, so it closes only through proceed or back.
        var alert: AlertDialog = AlertDialog.Builder(activity as Context)
            .setView(alertLayout)
            .setCancelable(false)
            .create()


        proceed.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog is dismissed before moving to the next page, so it does not stay over
                // the next screen.
                alert.dismiss()

                (activity as DataChangeListener).onNextClick()
            }

        })

        back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                alert.dismiss()
            }
        })

        alert.show()
    }
}
