/*
 * Handles the answer to the subscription setup request: on error 0 it stores the returned profile
 * in G.userProfile, dispatches profileInfoEvent through Couple and refreshes the shop's
 * subscriptions.
 */
package com.dramelor.ziktalk2.ui.subscription

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.Couple
import com.dramelor.ziktalk2.data.response.SubscriptionUserProfileResponse
import com.dramelor.ziktalk2.global.GlobalShop
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.enums.CoupleEvents

internal class SubscriptionInitOkListener(private val indicator: CommonIndicator) : OnResultListener<SubscriptionUserProfileResponse> {
    override fun onResult(response: SubscriptionUserProfileResponse) {
        // The indicator is dismissed first, so a nonzero error only removes it.
        indicator.dismissAllowingStateLoss()
        if (response.error == 0) {
            response.subscription
            G.userProfile = response.profile

            val couple = Couple.getInstance()
            couple.dispatch(CoupleEvents.profileInfoEvent, null)

            GlobalShop.refreshSubscriptions()
        }
    }
}
