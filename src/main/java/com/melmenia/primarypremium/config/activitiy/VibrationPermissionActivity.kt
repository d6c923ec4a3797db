/*
 * Requests the VIBRATE permission through RxPermissions when created, and closes itself on the
 * first answer, whether it is granted or denied.
 */
package com.melmenia.primarypremium.config.activitiy

import android.Manifest.permission.VIBRATE
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.melmenia.primarypremium.R
import com.tbruyelle.rxpermissions2.RxPermissions

class VibrationPermissionActivity : FragmentActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_permission)

		RxPermissions(this).request(VIBRATE)
			.subscribe {
				finish()
			}
	}
}
