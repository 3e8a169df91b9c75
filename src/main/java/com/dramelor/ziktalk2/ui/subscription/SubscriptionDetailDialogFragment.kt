/*
 * Shows a dialog for one subscription in one of three modes: mode 0 sets up a new subscription
 * with weekdays, a charge time and an advance option, mode 1 edits only the weekdays, and mode 2
 * edits only the charge time. onViewCreated fills the fields from the arguments or from saved
 * state, restoreViews pushes them into the day buttons and the time picker, and Ok sends the
 * NexusAddress request that matches the mode. Day choices live in daySelectionFlags, indexed
 * Sunday to Saturday, and are sent as a string of '0' and '1' characters. A static weak reference
 * exposes the live instance between onCreate and onDestroy.
 */
package com.dramelor.ziktalk2.ui.subscription

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.data.IdTicketOtherIdCustomPacket
import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.data.SubscriptionInitPacket
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.utils.RArrays

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Callable

import kotlinx.android.synthetic.main.fragment_subscription_detail_dialog.*

import org.parceler.Parcels

class SubscriptionDetailDialogFragment : DialogFragment(), View.OnClickListener {
    private var subscriptionId: String? = null
    private var subscriptionData: SubscriptionData? = null
    /**
     * 0 is initial setup, 1 is a days change and 2 is a time change; it decides which sections are
     * visible and which request Ok sends.
     */
    private var mode = 0
    /**
     * Invoked only after a successful day or time change response, never after the mode 0 setup
     * request.
     */
    var callback: Callable<Void?>? = null
    /**
     * Starts checked, flips on each tap of uiHolderAdvance and is sent as the last field of the
     * setup packet.
     */
    private var isCheckedAdvance = true
    /**
     * Index 0 is Sunday and 6 is Saturday, the same order used to fill dayViews and in onClick.
     */
    private var daySelectionFlags: ArrayList<Boolean> = ArrayList(Collections.nCopies(7, false))
    /**
     * Filled only in modes 0 and 1, so setDaySelected can be called only in those modes.
     */
    private val dayViews: ArrayList<TextView> = ArrayList<TextView>()

    /**
     * Emits one character per flag, so selecting only Sunday and Saturday gives "1000001".
     */
    private val daySelectionString: String
        get() {
            var string = ""
            for (i in daySelectionFlags.indices) {
                string += if (daySelectionFlags[i]) "1" else "0"
            }
            return string
        }

    /**
     * Formats the picker's hour and minute as 24-hour local time, so 9 and 5 give "09:05"; the
     * date part of the Calendar plays no role.
     */
    private val timeString: String
        get() {
            val c = Calendar.getInstance()
            c.set(Calendar.HOUR_OF_DAY, GlobalUtils.getTimePickerHour(
                    uiTime))
            c.set(Calendar.MINUTE, GlobalUtils.getTimePickerMinute(
                    uiTime))

            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            return sdf.format(c.time)
        }

    /**
     * Mode 0 keeps all three sections, while the other modes hide the sections they do not edit.
     */
    private fun restoreViews(savedInstanceState: Bundle?) {
        when (mode) {
            0 -> {
                restoreDays(savedInstanceState)
                restoreTime(savedInstanceState)
            }
            1 -> {
                restoreDays(savedInstanceState)
                uiHolderTime.visibility = GONE
                uiHolderAdvance.visibility = GONE
            }
            2 -> {
                restoreTime(savedInstanceState)
                uiHolderDays.visibility = GONE
                uiHolderAdvance.visibility = GONE
            }
        }
    }

    private fun restoreDays(savedInstanceState: Bundle?) {
        // On a fresh start the stored days string sets the buttons; if its length differs from
        // RArrays.weekdays.size, every day stays unselected.
        if (savedInstanceState == null) {
            val data = subscriptionData ?: return
            val dayString = data.days
            val l = dayString!!.length
            if (l == RArrays.weekdays.size) {
                for (j in 0 until l) {
                    // Any character other than '0' counts as selected.
                    setDaySelected(j, dayString[j] != '0')
                }
            }
        } else {
            // After recreation the flags are already restored, so this only redraws the button
            // backgrounds from them.
            val daySelectionString = daySelectionString
            for (j in daySelectionFlags.indices) {
                setDaySelected(j, daySelectionString[j] != '0')
            }
        }
    }

    private fun restoreTime(savedInstanceState: Bundle?) {
        // Only a fresh start loads the stored time into the picker; after recreation this does
        // nothing.
        if (savedInstanceState == null) {
            val data = subscriptionData
            if (data != null) {
                // chargeTime is stored in UTC and is shown to the user in local time.
                val timeStr = Helper.utcToLocal(data.chargeTime!!)

                if (timeStr.isEmpty()) {
                    return
                }

                // Splits at the first colon, so "21:30" gives hour 21 and minute 30.
                val idx = timeStr.indexOf(":")
                val hour = Integer.valueOf(timeStr.substring(0, idx))
                val minute = Integer.valueOf(timeStr.substring(idx + 1))
                GlobalUtils.setTimePickerHour(uiTime, hour)
                GlobalUtils.setTimePickerMinute(uiTime, minute)
            }
        }
    }

    /**
     * Returns whether the dialog may close: true when nothing needs sending or once the request is
     * sent, and false only when no day is selected, which keeps the dialog open with a warning.
     * The server's answer arrives later, through the listener.
     */
    private fun submitDayChange(): Boolean {
        if (mode != 1) {
            return true
        }

        val data = subscriptionData ?: return true
        val daysString = daySelectionString

        // An unchanged selection sends no request.
        if (daysString == data.days) {
            return true
        }

        if (!daysString.contains("1")) {
            Toast.makeText(G.context, R.string.subscription_ticket_detail_day_selection_alert, Toast.LENGTH_LONG).show()
            return false
        }

        // The indicator is dismissed either by the result listener below or by the error listener
        // it is handed to.
        val indicator = CommonIndicator.show(requireActivity(), false)

        val userId = G.userId
        val userSessionToken = G.ticket

        val packet = IdTicketOtherIdCustomPacket(
                userId, userSessionToken, subscriptionId!!, daysString)

        val listener = OnResultListener<CustomResponse<SubscriptionData>> { customResponse ->
            indicator.dismissAllowingStateLoss()

            when (customResponse.error) {
                0 -> {
                    // On success the SubscriptionsFragment list, if that fragment is still alive,
                    // gets the server's copy before callback runs.
                    val frag = SubscriptionsFragment.getCurrentInstance().get()
                    val value = customResponse.value
                    if (value != null && frag != null) {
                        frag.updateSubscription(value)
                    }
                    val cb = callback
                    cb?.call()
                }
                // Codes 1 and 2 show the change limit and the day selection warnings; any other
                // code only dismisses the indicator.
                1 -> Toast.makeText(G.context, R.string.subscription_ticket_detail_change_limit_alert, Toast.LENGTH_LONG).show()
                2 -> Toast.makeText(G.context, R.string.subscription_ticket_detail_day_selection_alert, Toast.LENGTH_LONG).show()
            }
        }

        NexusAddress.updateSubscriptionString(
                packet,
                listener,
                G.createErrorListener(requireActivity(), indicator))

        return true
    }

    /**
     * The mode 2 counterpart of submitDayChange: the picker time is converted to UTC and sent only
     * if it differs from the stored chargeTime. Unlike the days change, it cannot keep the dialog
     * open, and any error other than 0 or 1 is ignored.
     */
    private fun submitTimeChange() {
        if (mode != 2) {
            return
        }

        val data = subscriptionData ?: return

        val timeString = Helper.localToUtc(timeString)

        if (timeString == data.chargeTime) {
            return
        }

        val indicator = CommonIndicator.show(requireActivity(), false)

        val userId = G.userId
        val userSessionToken = G.ticket

        val packet = IdTicketOtherIdCustomPacket(
                userId, userSessionToken, subscriptionId!!,
                timeString)

        val listener = OnResultListener<CustomResponse<SubscriptionData>> { customResponse ->
            indicator.dismissAllowingStateLoss()

            when (customResponse.error) {
                0 -> {
                    val frag = SubscriptionsFragment.getCurrentInstance().get()
                    val value = customResponse.value
                    if (value != null && frag != null) {
                        frag.updateSubscription(value)
                    }
                    val cb = callback
                    cb?.call()
                }
                1 -> Toast.makeText(G.context, R.string.subscription_ticket_detail_change_limit_alert, Toast.LENGTH_LONG).show()
                else -> {
                }
            }
        }

        // Uses the same packet type as the days change, but carries the time in place of the days
        // string and goes to a different endpoint.
        NexusAddress.updateSubscriptionAlt(
                packet,
                listener,
                G.createErrorListener(requireActivity(), indicator))
    }

    /**
     * Requires at least one selected day, otherwise it warns and leaves the dialog open. It then
     * closes the dialog and sends the setup request, whose result goes to
     * SubscriptionInitOkListener; subscriptionData must not be null, which in mode 0 depends on
     * newInstance having been given it.
     */
    private fun processInitOk() {
        val daysString = daySelectionString
        if (!daysString.contains("1")) {
            Toast.makeText(G.context, R.string.subscription_ticket_detail_day_selection_alert, Toast.LENGTH_LONG).show()
            return
        }

        dismiss();

        // send packet to server
        val userId = G.userId
        val userSessionToken = G.ticket
        val data = subscriptionData!!
        val id = data.id
        val timeString = Helper.localToUtc(timeString)
        val checkAdvance = isCheckedAdvance
        val packet = SubscriptionInitPacket(
                userId, userSessionToken, id, daysString, timeString, checkAdvance)

        val indicator = CommonIndicator.show(requireActivity(), false)

        NexusAddress.initSubscription(
                packet,
                SubscriptionInitOkListener(indicator),
                G.createErrorListener(requireActivity(), indicator))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reference is weak, so getFragmentRef can reach this instance without keeping it
        // alive.
        instanceRef = WeakReference(this)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_subscription_detail_dialog, null)

        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        instanceRef.clear()
    }

    /**
     * These keys match the ones read back in onViewCreated; the data and the flags list are
     * wrapped with Parceler.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("subscriptionId", subscriptionId)
        outState.putParcelable("subscriptionData", Parcels.wrap(subscriptionData))
        outState.putInt("mode", mode)
        outState.putBoolean("isCheckedAdvance", isCheckedAdvance)
        outState.putParcelable("daySelectionFlags", Parcels.wrap(daySelectionFlags))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setCancelable(false)  // disable cancelling dialog on outside touch.

        // On a fresh start subscriptionData is read only in mode 0, because newInstance stores it
        // only then.
        if (savedInstanceState == null) {
            val args = arguments

            if (args != null) {
                args.apply {
                    subscriptionId = getString("subscriptionId")
                    mode = getInt("mode")
                    if (mode == 0) {
                        subscriptionData = Parcels.unwrap<SubscriptionData>(getParcelable("subscriptionData"))
                    }
                }
            }
        } else {
            savedInstanceState.apply {
                subscriptionId = getString("subscriptionId", null)
                subscriptionData =
                    Parcels.unwrap<SubscriptionData>(getParcelable("subscriptionData"))
                mode = getInt("mode")
                isCheckedAdvance = getBoolean("isCheckedAdvance")
                daySelectionFlags = Parcels.unwrap<ArrayList<Boolean>>(getParcelable("daySelectionFlags"))
            }
        }

        // The order Sunday to Saturday must match the flag indices and the RArrays.weekdays labels
        // set below.
        if (mode == 0 || mode == 1) {
            dayViews.apply {
                clear()
                add(uiSun)
                add(uiMon)
                add(uiTue)
                add(uiWed)
                add(uiThu)
                add(uiFri)
                add(uiSat)
            }

            for (i in 0 until dayViews.size) {
                dayViews[i].text = RArrays.weekdays[i]
            }
        }

        if (mode == 0) {
            // Mode 0 hides Cancel and ignores outside touches, so Ok is the only way to leave the
            // dialog.
            dialog!!.setCanceledOnTouchOutside(false)

            uiMessageForInit.visibility = VISIBLE
            setAdvanceChecked(isCheckedAdvance)
            val data = subscriptionData
            if (data != null) {
                // The "{s}" placeholder is replaced with the percentage that
                // GlobalHelper.ratioToPercentInt derives from the subscription's amount.
                uiAdvanceCheckMessage.text = getString(R.string.subscription_ticket_detail_advance_check_message).replace("{s}", GlobalHelper.ratioToPercentInt(data.amount).toString())
            }

            uiCancel.visibility = GONE
        } else {
            dialog!!.setCanceledOnTouchOutside(true)

            uiMessageForInit.visibility = GONE

            uiCancel.visibility = VISIBLE

            // Modes 1 and 2 look the data up by id in the SubscriptionsFragment list, replacing
            // any restored value; if that fragment is gone the data is null and the submit methods
            // return without sending.
            val frag = SubscriptionsFragment.getCurrentInstance().get()
            subscriptionData = if (frag != null) {
                frag.findSubscriptionById(subscriptionId)
            } else {
                null
            }
        }

        // Must run after dayViews and subscriptionData are set, since restoreDays reads both of
        // them.
        restoreViews(savedInstanceState)

        uiSun.setOnClickListener(this)
        uiMon.setOnClickListener(this)
        uiTue.setOnClickListener(this)
        uiWed.setOnClickListener(this)
        uiThu.setOnClickListener(this)
        uiFri.setOnClickListener(this)
        uiSat.setOnClickListener(this)
        uiHolderAdvance.setOnClickListener(this)

        uiCancel.setOnClickListener(this)
        uiOk.setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        // requestFeature has to be called before the window gets its content, which the base
        // DialogFragment sets later.
        window.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    /**
     * Keeps the flag and the button background in step, so a selected day shows the sub3
     * background.
     */
    private fun setDaySelected(idx: Int, selected: Boolean) {
        daySelectionFlags[idx] = selected
        dayViews[idx].background = ResourcesCompat.getDrawable(
            resources,
            if (
                daySelectionFlags[idx]
            ) {
                R.drawable.button_round_bg_sub3_border_dark
            } else {
                R.drawable.button_round_bg_white_border_dark
            },
            null
        )
    }

    /**
     * Shows the check image when checked and clears it otherwise.
     */
    private fun setAdvanceChecked(checked: Boolean) {
        uiAdvanceCheckImage.setImageDrawable(
                if (
                    checked
                ) ResourcesCompat.getDrawable(resources, R.drawable.check_8dp, null) else null)
    }

    override fun onClick(v: View) {
        when (v) {
            uiSun -> setDaySelected(0, !daySelectionFlags[0])
            uiMon -> setDaySelected(1, !daySelectionFlags[1])
            uiTue -> setDaySelected(2, !daySelectionFlags[2])
            uiWed -> setDaySelected(3, !daySelectionFlags[3])
            uiThu -> setDaySelected(4, !daySelectionFlags[4])
            uiFri -> setDaySelected(5, !daySelectionFlags[5])
            uiSat -> setDaySelected(6, !daySelectionFlags[6])
            uiHolderAdvance -> {
                isCheckedAdvance = !isCheckedAdvance
                setAdvanceChecked(isCheckedAdvance)
            }
            uiCancel -> dismiss()
            uiOk -> {
                // Mode 0 and a refused days change return early; every other path closes the
                // dialog right after sending, without waiting for the response.
                when(mode) {
                    0 -> {
                        // processInitOk dismisses the dialog itself
                        processInitOk()
                        return
                    }
                    1 -> if (!submitDayChange()) return
                    2 -> submitTimeChange()
                }
                dismiss()
            }
        }
    }

    companion object {
        private var instanceRef: WeakReference<SubscriptionDetailDialogFragment?> = WeakReference(null)
        fun getFragmentRef(): WeakReference<SubscriptionDetailDialogFragment?> {
            return instanceRef
        }

        /**
         * Only mode 0 puts subscriptionData into the arguments; the other modes look it up by
         * subscriptionId once the view is created.
         */
        fun newInstance(
            subscriptionId: String?, mode: Int, subscriptionData: SubscriptionData?
        ): SubscriptionDetailDialogFragment {
            val ret = SubscriptionDetailDialogFragment()

            val args = Bundle()
            args.apply {
                putString("subscriptionId", subscriptionId)
                putInt("mode", mode)
                if (mode == 0 && subscriptionData != null) {
                    putParcelable(
                        "subscriptionData",
                        Parcels.wrap(subscriptionData)
                    )
                }
            }
            ret.arguments = args

            return ret
        }
    }
}
