/*
 * Application startup attaches the context to G, initialises Nexus's Gson and registers lifecycle
 * callbacks. The callbacks refresh subscriptions when an activity resumes, and call
 * Nexus.launchAuto when an AppCompatActivity other than CallIncomingActivity starts after a gap of
 * more than an hour.
 */
package com.dramelor.ziktalk2.ui.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.global.GlobalShop
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.ui.call.CallIncomingActivity

open class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ZLog.d("MyApplication", "onCreate")

        G.attachContext(this)
        Nexus.initGson(this)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Starting at Int.MIN_VALUE makes the first qualifying start always pass the hour
            // check: for any positive now the gap is now plus 2,147,483,648 ms, well above
            // 3,600,000.
            private var lastActivityStartTime = Int.MIN_VALUE.toLong()
            override fun onActivityCreated(
                    activity: Activity,
                    savedInstanceState: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                // The refresh happens only when the activity's application context is the very
                // same object as G.context.
                if (activity.applicationContext === G.context)
                    GlobalShop.refreshSubscriptions()
            }

            override fun onActivitySaveInstanceState(
                    activity: Activity,
                    bundle: Bundle) {

            }

            override fun onActivityStarted(activity: Activity) {
                ZLog.d("MyApplication", "onActivityStarted : " + activity.localClassName)
                if (activity is AppCompatActivity && activity !is CallIncomingActivity) {
                    val now = System.currentTimeMillis()
                    val senti = now - lastActivityStartTime
                    // The timestamp updates on every qualifying start, so the hour is measured
                    // between consecutive starts, not since the last launchAuto.
                    lastActivityStartTime = now
                    // more than one hour since the last start
                    if (senti > 3600000) {
                        Nexus.launchAuto()
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }
}
