/*
 * Gate screen that checks server reachability, server availability and the app version in sequence
 * before handing off to LaunchActivity. Each step is an asynchronous callback that starts the
 * next: ping, then checkAvailability, then checkAppVersion. A 504 at either server step shows
 * Error504Dialog, which finishes the activity; other failures only show a toast and leave the user
 * on this screen. A forced update, or a failed version request, shows a store dialog instead of
 * continuing.
 */
package com.dramelor.ziktalk2.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.newapi.CheckAppVersionDto
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener
import com.dramelor.ziktalk2.ui.dialog.Error504Dialog
import com.dramelor.ziktalk2.ui.dialog.OneButtonForceDialog

class VersionCheckActivity : AppCompatActivity() {

	companion object {
		private var TAG: String = VersionCheckActivity::class.java.simpleName

		public fun getTag(): String {
			return TAG
		}
	}

	private fun checkServerAvailability() {
		NexusAddress.ping(object: OnResultListener<Int?> {
			override fun onResult(result: Int?) {
				// For example, 200 moves on to checkServerStatus, 504 opens the dialog, and null
				// or 500 toasts "error code : null" or "error code : 500".
				if (result != null && result == 200) {
					checkServerStatus()
				} else if (result != null && result == 504) {
					openError504Dialog()
				} else {
					Toast.makeText(this@VersionCheckActivity, "error code : " + result, Toast.LENGTH_SHORT).show()
				}

			}
		})
	}

	private fun checkAppVersion() {
		NexusNew.checkAppVersion(
			object: OnResultListener<CheckAppVersionDto?> {
				override fun onResult(result: CheckAppVersionDto?) {
					// Only err_code 0 with forceUpdate true forces the update; a non-zero or null
					// err_code, or a false or null forceUpdate, restarts into LaunchActivity.
					if (result!!.err_code != null && result!!.err_code == 0 && result!!.forceUpdate == true) {
						openStoreForUpdate()
					} else {
						restartToLaunch()
					}
				}
			},
			object: OnResultListener<Throwable?> {
				override fun onResult(result: Throwable?) {
					// A failed version request is treated like a forced update and sends the user
					// to the store.
					ZLog.e(getTag(), "API 호출에 실패하여 스토어로 이동합니다")
					openStoreForUpdate()
				}
			}
		)
	}

	private fun checkServerStatus() {
		NexusNew.checkAvailability(
			object: OnVoidListener {
				// The version is checked only after the availability call reports completion.
				override fun onCompleted() {
					checkAppVersion()
				}
			},
			object: OnResultListener<Int?> {
				override fun onResult(result: Int?) {
					if (result != null && result == 504) {
						openError504Dialog()
					} else {
						Toast.makeText(this@VersionCheckActivity, "error code : " + result, Toast.LENGTH_SHORT).show()
					}

				}
			}
		)
	}

	private fun openError504Dialog() {

		Error504Dialog.show(this@VersionCheckActivity) {
			this@VersionCheckActivity.finish()
		}
	}

	private fun restartToLaunch() {
		LaunchActivity.start(this@VersionCheckActivity)

		this@VersionCheckActivity.finish()
	}

	private fun openStoreForUpdate() {
		OneButtonForceDialog.show(this@VersionCheckActivity, "앱 업데이트", "앱 업데이트가 있습니다. 스토어로 이동합니다", R.string.answer_yes) {
			val appName = this@VersionCheckActivity.packageName
			try {
				// The market scheme is tried first; when no installed app handles it, the web Play
				// Store URL is opened instead.
				this@VersionCheckActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appName")))
			} catch (anfe: ActivityNotFoundException) {
				this@VersionCheckActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appName")))
			}
		}
	}

	override protected fun onCreate(savedInstanceState: Bundle?) {
		overridePendingTransition(R.anim.anim_alpha_in_enter, R.anim.anim_alpha_out_exit)
		super.onCreate(savedInstanceState)
		run {
			val window: Window = this@VersionCheckActivity.window
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			val statusBarColor: Int = ContextCompat.getColor(this, R.color.white)
			window.statusBarColor = statusBarColor
		}
		// Reuses the launch layout, so the hand-off to LaunchActivity shows the same screen.
		this@VersionCheckActivity.setContentView(R.layout.activity_launch)
		this@VersionCheckActivity.checkServerAvailability()
	}


}
