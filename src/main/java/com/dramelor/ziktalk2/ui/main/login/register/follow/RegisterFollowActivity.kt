/*
 * Shows recommended accounts to follow after registration, and finishes registration when next is
 * tapped. onCreate builds an empty RegisterFollowAdapter, attaches a load-more listener and sets
 * up the RecyclerView. It then sends a recommendations request built from the user's languages and
 * learning languages, and the reply replaces the adapter's list with a header entry followed by
 * one entry per returned profile. Tapping next resets the registration state in G and hands
 * control to GlobalRegister.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetFollowingRecommendations
import com.dramelor.ziktalk2.data.GetFollowingRecommendationsResponse
import com.dramelor.ziktalk2.global.GlobalRegister
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager

class RegisterFollowActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; the local adapter captured by the callbacks is this same object.
     */
    private lateinit var adapter: RegisterFollowAdapter
    private fun onButtonNext(view: View?) {
        // The registration state is reset before GlobalRegister.register runs with this activity.
        G.resetRegistration()
        GlobalRegister.INSTANCE.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_register_follow)
        val infos = ArrayList<RegisterFollowInfo>()
        val adapter = RegisterFollowAdapter(this, infos)
        adapter.setLoadMoreListener(object : EndlessScrollListener {
            // Starts at 0 and is updated only when more than 10 ms have passed since the last
            // update; for example, calls at t and t+5 update only at t, and a call at t+15 updates
            // again.
            private var lastLoadTime: Long = 0
            override fun onScroll(i: Int): Boolean {
                ZLog.d("RegisterFollowFragment", "onLoadMore : position=$i")
                val curTime = System.currentTimeMillis()
                if (curTime - lastLoadTime > 10) {
                    lastLoadTime = curTime
                }
                return true
            }
        })
        this.adapter = adapter
        findViewById<RecyclerView>(R.id.uiListRegisterFollow).adapter = adapter
        // RecyclerView keeps up to 7 off-screen item views that it can reuse without binding them
        // again.
        findViewById<RecyclerView>(R.id.uiListRegisterFollow).setItemViewCacheSize(7)
        val layoutManager =
            ExtraLinearLayoutManager(this)
        layoutManager.withExtraLayoutSpace(Utils.dpToPx(360))
        findViewById<RecyclerView>(R.id.uiListRegisterFollow).layoutManager = layoutManager

        // The !! calls throw if the profile or either language list is null; 20 is passed as the
        // final request argument.
        val request = GetFollowingRecommendations(
            G.userId,
            G.ticket,
            G.userProfile?.langs!!,
            G.userProfile?.learnLangs!!, 20
        )
        NexusAddress.getFollowingRecommendations(request,
            object : OnResultListener<GetFollowingRecommendationsResponse> {
                override fun onResult(response: GetFollowingRecommendationsResponse?) {
                    // A non-zero error leaves the list empty, and because the error listener is
                    // null, failures are not reported here; a null response throws.
                    if (response!!.error == 0) {
                        val infos = adapter.infos
                        infos.clear()
                        // The header always sits at position 0, so user entries start at position
                        // 1.
                        infos.add(RegisterFollowHeadContentInfo())
                        for (data in response.profiles) {
                            infos.add(RegisterFollowUserInfo(data))
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }, null)
        findViewById<TextView>(R.id.uiNext).setOnClickListener { onButtonNext(null) }
    }
}
