/*
 * Shows the closing page of the intro flow, whose finish button asks the host activity to move on.
 * Each time the page becomes visible it also checks two grants: fine location and read access to
 * step, calorie and distance fitness data for the last signed-in account. When fewer than both are
 * held, it shows a dialog that cannot be cancelled and offers to stay or go back a page. The host
 * activity must implement DataChangeListener, because every navigation and title call casts the
 * activity to it.
 */
package com.melmenia.primarypremium.intro.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.intro.DataChangeListener

class InfoFinishFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ino_finish, container, false) as ViewGroup
    }

    /**
     * Click wiring happens here rather than in onCreateView and uses requireView, so it needs the
     * view returned by onCreateView to exist already.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val finish: AppCompatTextView = requireView().findViewById(R.id.finish)
        finish.setOnClickListener {
            (activity as DataChangeListener).onNextClick()
        }
    }

    /**
     * Runs on every visibility change reported by the pager, so the grant check repeats each time
     * the user returns to this page; requireContext throws if the fragment is not attached at that
     * moment.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            checkPermissions(requireContext())
            (activity as DataChangeListener).setTitle("Done")
        }
    }

    private fun checkPermissions(context: Context) {
        val delay = 1500L
        val count: Int = getGrantedPermissionCount(context)

        // With location granted but no fitness access, count is 1 and the dialog opens with a
        // singular title; with neither, count is 0 and the title is plural; with both, no dialog
        // appears.
        if (count < 2) {
            showAlertDialog(count)

            Handler().postDelayed({
            }, delay)
        }
    }

    /**
     * Returns a value from 0 to 2, adding one for each grant held.
     */
    private fun getGrantedPermissionCount(context: Context): Int {
        var count = 0

        /* Location */
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            count++
        }

        /* Google Fit */
        if (hasFitPermission(context)) {
            count++
        }

        return count
    }

    /**
     * GoogleSignIn.hasPermissions is true only if the account holds every scope built from these
     * six read-access data types, so a missing grant for any single type counts as no fitness
     * access.
     */
    private fun hasFitPermission(context: Context): Boolean {
        val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ) /* Steps */
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(
                DataType.TYPE_CALORIES_EXPENDED,
                FitnessOptions.ACCESS_READ
            ) /* Calories */
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ) /* Distance */
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .build()

        return GoogleSignIn.hasPermissions(
            GoogleSignIn.getLastSignedInAccount(context.applicationContext),
            fitnessOptions
        )
    }

    /**
     * The argument is the number of grants held, not the number missing.
     */
    private fun showAlertDialog(permissions: Int) {

        val alertLayout = layoutInflater.inflate(
            R.layout.dialog_authorization,
            null
        )

        val title = alertLayout
            .findViewById<AppCompatTextView>(R.id.title)

        val subtitle = alertLayout
            .findViewById<AppCompatTextView>(R.id.subtitle)

        val proceed = alertLayout
            .findViewById<AppCompatTextView>(R.id.proceed)

        val back = alertLayout
            .findViewById<AppCompatTextView>(R.id.back)

        if (permissions == 1) {
            title.text = "Authorisation Missing"
        } else {
            title.text = "Authorisations Missing"
        }

        val alert = AlertDialog.Builder(activity as Context)
        alert.setView(alertLayout)
        // The dialog cannot be dismissed by tapping outside it or pressing back, so the user must
        // pick one of its two buttons.
        alert.setCancelable(false)

        val dialog = alert.create()

        proceed.setOnClickListener {
            dialog.dismiss()
        }

        // Closes the dialog first, then asks the host activity to step back to the previous page.
        back.setOnClickListener {
            dialog.dismiss()
            (activity as DataChangeListener).onPreviousClick()
        }

        dialog.show()
    }

    companion object {
        fun newInstance(): InfoFinishFragment {
            return InfoFinishFragment()
        }
    }

}
