/*
 * Holds referral details: a message and its type, rewards for the user and the friend, a steps
 * list with a stepsReward list, referred phones, code and URL.
 */
package com.dramelor.ziktalk2.data

import com.dramelor.ziktalk2.data.response.GetReferralInfoResponse

data class ReferralInfo(
	var msg:String?, var msgType: String?,
	var reward:Double,
	var rewardFriend:Double,
	var steps:List<Int>, var stepsReward:List<Double>,
	var referredPhones: List<String>,
	var code:String?, var url:String?)
{
	/**
	 * Builds the holder from a GetReferralInfoResponse by passing each of its nine same-named
	 * fields to the primary constructor in order.
	 */
	constructor(getReferralInfoResponse: GetReferralInfoResponse):
			this(getReferralInfoResponse.msg, getReferralInfoResponse.msgType,
			getReferralInfoResponse.reward,
			getReferralInfoResponse.rewardFriend,
			getReferralInfoResponse.steps, getReferralInfoResponse.stepsReward,
			getReferralInfoResponse.referredPhones,
			getReferralInfoResponse.code, getReferralInfoResponse.url) {}
}
