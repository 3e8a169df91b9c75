/*
 * Inflates the header row of the invite list and fills it from an InviteContentData. The row shows
 * a reward guide when both gem rewards are known and an SMS guide for non-guests who have phone
 * entries. It also shows a progress section driven by data.steps. Those steps act as rising
 * invitation thresholds. bindContent finds the step containing the current invitation count, then
 * shows progress toward that step's end and the step's reward.
 */
package com.dramelor.ziktalk2.ui.invite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.InviteContentData
import com.dramelor.ziktalk2.global.GlobalHelper

class InviteContentItemView : LinearLayout {
    constructor(context: Context) : super(context) {
        setupLayout()
    }

    private fun setupLayout() {
        // These parameters make the row span the full width of the list.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as the root attaches the layout's children here, which lets
        // bindContent find them with findViewById.
        inflater.inflate(R.layout.view_invite_content_item, this)
    }

    fun bindContent(data: InviteContentData) {
        val rewardGemsPerOneMine = data.rewardGemsPerOneMine
        val rewardGemsPerOneFriend = data.rewardGemsPerOneFriend
        if (rewardGemsPerOneMine != null && rewardGemsPerOneFriend != null) {
            val guideMessage2 = findViewById<TextView>(R.id.uiMainGuideMessage2)
            // The placeholders are replaced literally and case-sensitively.
            guideMessage2.text = G.context.getString(R.string.invite_guide_message_2)
                    .replace("{s1}", rewardGemsPerOneMine.toString(), false)
                    .replace("{s2}", rewardGemsPerOneFriend.toString(), false)
            guideMessage2.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.uiMainGuideMessage2).visibility = View.GONE
        }
        findViewById<TextView>(R.id.uiSendSMSMessagesGuide).visibility = if (G.isGuest() || data.isEmptyPhoneInfos) View.GONE else View.VISIBLE

        val steps = data.steps
        if (steps == null) {
            findViewById<LinearLayout>(R.id.uiHolderInvitationInfo).visibility = View.GONE
        } else {
            // The displayed count adds the invitations already recorded to the newly invited ones.
            val invitedNo = data.invitedNumberCurrent +
                           data.numberNewInvited
            var stepStart: Int
            var stepEnd = -1
            val stepCount = steps.size

            var percent = 0
            var stepSize = -1
            var invitedInStep = -1
            // find the step range that contains the current number of invitations
            for (index in 0 until stepCount) {
                stepStart = if (index == 0) 0 else steps[index - 1]
                stepEnd = steps[index]
                // Each step covers the half-open range [stepStart, stepEnd). A count at or above
                // the last step matches nothing and leaves percent at 0.
                if (stepStart <= invitedNo && stepEnd - 1 >= invitedNo) {
                    stepSize = stepEnd - stepStart
                    invitedInStep = invitedNo - stepStart

                    // stepsReward must be non-null and hold an entry for each matched index. Its
                    // ratio, passed through GlobalHelper.ratioToPercentInt, becomes the value
                    // shown.
                    percent = GlobalHelper.ratioToPercentInt(data.stepsReward!![index])
                    break
                }
            }

            // The section is hidden when no step matched or when the converted reward is 0.
            if (percent > 0) {
                findViewById<TextView>(R.id.uiMainGuideMessage1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.uiInvitationNumberCurrent).text = invitedNo.toString()
                // remain is the number of invitations still needed to reach stepEnd: 10 − 7 = 3 in
                // the example above.
                val remain = stepSize - invitedInStep
                if (remain > 0) {
                    findViewById<TextView>(R.id.uiInvitationNumberSlashMark).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.uiInvitationNumberNext).apply {
                        text = stepEnd.toString()
                        visibility = View.VISIBLE
                    }
                    // Integer division truncates, giving 2 * 100 / 5 = 40 in the example. stepSize
                    // is at least 1 here, because a match requires stepEnd > stepStart.
                    findViewById<ProgressBar>(R.id.uiInvitationProgressBar).progress = invitedInStep * 100 / stepSize

                    findViewById<TextView>(R.id.uiGems).text = percent.toString()
                    findViewById<LinearLayout>(R.id.uiHolderGems).visibility = View.VISIBLE

                    // The message shows how many more invitations are needed and the reward value
                    // that reaching the step brings.
                    findViewById<TextView>(R.id.uiGuideInvitationMore).apply {
                        text = G.context.getString(R.string.guide_invitation_more)
                                .replace("{s1}", remain.toString(), false)
                                .replace("{s2}", percent.toString(), false)
                        visibility = View.VISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.uiInvitationNumberSlashMark).visibility = View.GONE
                    findViewById<TextView>(R.id.uiInvitationNumberNext).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.uiInvitationProgressBar).progress = 100
                    findViewById<LinearLayout>(R.id.uiHolderGems).visibility = View.GONE
                    findViewById<TextView>(R.id.uiGuideInvitationMore).visibility = View.GONE
                }

                findViewById<LinearLayout>(R.id.uiHolderInvitationInfo).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.uiMainGuideMessage1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.uiHolderInvitationInfo).visibility = View.GONE
            }
        }
    }

}
