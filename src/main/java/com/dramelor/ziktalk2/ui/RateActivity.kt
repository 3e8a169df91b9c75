/*
 * Shows a review screen for one user and sends the review to the server. createIntent packs the
 * user details and a flag into extras under "argument" and "canAppReview", and onCreate reads them
 * back. The OK button checks the input before submitReview sends it without waiting for an answer.
 * After OK or Skip, finishOrStartReview closes the screen and may open the app review screen
 * first.
 */
package com.dramelor.ziktalk2.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.RateActivityArgument
import com.dramelor.ziktalk2.data.SimpleReviewData
import com.dramelor.ziktalk2.data.WriteReviewPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener

import kotlinx.android.synthetic.main.activity_rate.*

class RateActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mArgument: RateActivityArgument
    private var canAppReview = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate)
        // Both extras must be present, as createIntent puts them; launching the screen any other
        // way fails here.
        mArgument = intent.extras!!.getSerializable("argument") as RateActivityArgument
        canAppReview = intent.extras!!.getBoolean("canAppReview")

        // The name must be non-null; it replaces the "{s}" placeholder in the translated title.
        uiTitle.text = G.context.getString(R.string.please_rate_this_user).replace("{s}", mArgument.name!!)
        // The star bar appears only for this user type, and onClick uses the same check to pick
        // which input it validates.
        uiRatingBar.visibility = if (G.isUserType(mArgument.type, 5)) View.VISIBLE else View.GONE

        val data = mArgument.data
        // When an earlier review is passed in, its stars and text are filled in so the user can
        // edit them.
        if (data != null) {
            uiRatingBar.rating = data.rating.toFloat()
            uiReviewMessage.setText(data.text)
        }

        // Touches outside the window do not close it, so the screen ends only through Skip or OK.
        setFinishOnTouchOutside(false)

        uiSkip.setOnClickListener(this)
        uiOk.setOnClickListener(this)
    }

    private fun submitReview(starRating: Double?) {
        val userId = G.userId
        val deviceId = G.ticket
        val text = uiReviewMessage.text.toString()
        val packet = WriteReviewPacket(userId, deviceId, starRating, "", text, mArgument.id, mArgument.sessionId)
        NexusAddress.writeReview(packet, object : OnResultListener<ResponseBase> {
            override fun onResult(result: ResponseBase) {
                // Only a zero error code counts as success; a failed result gets no message.
                if (result.error == 0) {
                    Nexus.getUserProfileCache(mArgument.id)

                    Toast.makeText(G.context, R.string.thanks_for_writing_review, Toast.LENGTH_LONG).show()
                }
            }
        }, null)
    }

    override fun onClick(view: View) {
        when (view) {
            uiSkip -> {
                // skipping closes the screen without sending a review
            }
            uiOk -> {
                if (G.isUserType(mArgument.type, 5)) {
                    // A rating of 0.5 or less is rejected, so half a star is not enough, while 1.0
                    // is sent.
                    if (uiRatingBar.rating <= 0.5) {

                        Toast.makeText(G.context, R.string.rating_select_alert_message, Toast.LENGTH_LONG).show()

                        return
                    }
                    submitReview(uiRatingBar.rating.toDouble())
                } else {
                    if (uiReviewMessage.text.isEmpty()) {

                        Toast.makeText(G.context, R.string.enter_text_alert_message, Toast.LENGTH_LONG).show()

                        return
                    }
                    submitReview(null)
                }
            }
            else -> return
        }
        // This runs right after submitReview starts the request, so the screen closes before the
        // answer arrives; the thanks toast uses G.context and can still appear afterwards.
        finishOrStartReview()
    }

    private fun finishOrStartReview() {
        if (canAppReview) {
            val intent = AppReviewActivity.createIntent(applicationContext)
            startActivity(intent)
        }
        finish()
    }

    companion object {
        /**
         * The caller's values are wrapped in one serializable argument that onCreate reads back
         * under the same keys.
         */
        fun createIntent(context: Context?, name: String, id: String, type: Int, sessionId: String,
                         data: SimpleReviewData?, canAppReview: Boolean): Intent {
            val intent = Intent(context, RateActivity::class.java).apply {
                val argument = RateActivityArgument().apply {
                    this.name = name
                    this.id = id
                    this.type = type
                    this.sessionId = sessionId
                    this.data = data
                }
                putExtra("argument", argument)
                putExtra("canAppReview", canAppReview)
            }
            return intent
        }
    }
}
