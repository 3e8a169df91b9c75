/*
 * Lets the user choose a start time and an end time in one dialog. Two TimePickers share the same
 * place on screen, and the start and end tabs choose which one is visible. Callers set the hour
 * and minute fields before showing the dialog. onViewCreated loads those fields into the pickers,
 * and the pickers' change listeners write any edits back into them. Minute spinners are limited to
 * 0, 15, 30 and 45, and minuteValues maps a spinner index to its minute. OK only invokes callback,
 * which can then read the four public fields.
 */
package com.dramelor.ziktalk2.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.ZLog

import java.util.concurrent.Callable

import org.apache.commons.lang3.ArrayUtils

class DialogTimePicker : DialogFragment(), View.OnClickListener {
    companion object {
        private const val TAG = "DialogTimePicker"

        fun newInstance(): DialogTimePicker {
            return DialogTimePicker()
        }
    }

    /**
     * Defaults give a 9:00 to 18:00 range.
     */
    var startHour = 9
    var startMinute = 0
    var endHour = 18
    var endMinute = 0

    private var startTabColor = 0
    private var endTabColor = 0
    /**
     * Maps a minute-spinner index to a real minute. It is an identity table of 60 entries until
     * configureMinutePicker replaces it with the four quarter-hour values.
     */
    private var minuteValues = IntArray(60)
    private var startSelected = true

    var callback: Callable<Void>? = null

    private fun updateTabs() {
        // Returns early while there is no view, so setStartSelected can be called before the
        // dialog is shown. The stored flag is applied when onViewCreated calls this method.
        if (view?.findViewById<TimePicker>(R.id.uiStartHourPicker) == null) return
        requireView().findViewById<TimePicker>(R.id.uiStartHourPicker).visibility = if (startSelected) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<TimePicker>(R.id.uiEndHourPicker).visibility = if (startSelected) View.INVISIBLE else View.VISIBLE

        // The selected tab always takes the start tab's original color and the other tab takes the
        // end tab's, so the colors swap when the selection changes.
        requireView().findViewById<TextView>(R.id.uiTabStart).setBackgroundColor(if (startSelected) startTabColor else endTabColor)
        requireView().findViewById<TextView>(R.id.uiTabEnd).setBackgroundColor(if (startSelected) endTabColor else startTabColor)

        ZLog.d(TAG, "update : mIsStart=$startSelected,start=$startHour:$startMinute, end=$endHour:$endMinute")
    }

    // Restricts the picker's internal minute spinner to quarter-hour steps
    @SuppressLint("PrivateApi")
    private fun configureMinutePicker(picker: TimePicker?) {
        // Looks up the platform's internal "minute" view id by reflection to reach the
        // NumberPicker inside the TimePicker.
        @SuppressLint("PrivateApi")
        val classForName = Class.forName("com.android.internal.R\$id")
        val field = classForName.getField("minute")
        val minutePicker = picker!!.findViewById<View>(field.getInt(null)) as NumberPicker
        minutePicker.minValue = 0
        // Four positions, indices 0 to 3, one for each quarter hour.
        minutePicker.maxValue = 3
        val displayedValues = ArrayList<String>()
        run {
            var i = 0
            // Produces the labels "00", "15", "30" and "45".
            while (i < 60) {
                displayedValues.add(String.format("%02d", i))
                i += 15
            }
        }
        minutePicker.displayedValues = displayedValues.toTypedArray()
        minutePicker.wrapSelectorWheel = true
        // Results in [0, 15, 30, 45], so spinner index 2 means 30 minutes.
        minuteValues = IntArray(displayedValues.size)
        run {
            var i = 0
            var j = 0
            while (i < 60) {
                minuteValues[j] = i
                i += 15
                j++
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.dialog_time_picker, null)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Captures both tab colors from the layout backgrounds before updateTabs starts swapping
        // them. The cast requires each background to be a plain ColorDrawable.
        startTabColor = (requireView().findViewById<TextView>(R.id.uiTabStart).background as ColorDrawable).color
        endTabColor = (requireView().findViewById<TextView>(R.id.uiTabEnd).background as ColorDrawable).color

        // Resets to the identity table. Both configureMinutePicker calls below then overwrite it
        // with the quarter-hour table.
        minuteValues = IntArray(60)
        for (i in 0..59) {
            minuteValues[i] = i
        }

        configureMinutePicker(requireView().findViewById<TimePicker>(R.id.uiStartHourPicker))
        configureMinutePicker(requireView().findViewById<TimePicker>(R.id.uiEndHourPicker))

        GlobalUtils.setTimePickerHour(requireView().findViewById(R.id.uiStartHourPicker), startHour)
        // Converts a minute to a spinner index, so startMinute 30 gives index 2.
        // ArrayUtils.indexOf returns -1 for a minute that is not a multiple of 15.
        GlobalUtils.setTimePickerMinute(requireView().findViewById(R.id.uiStartHourPicker), ArrayUtils.indexOf(minuteValues, startMinute))
        GlobalUtils.setTimePickerHour(requireView().findViewById(R.id.uiEndHourPicker), endHour)
        GlobalUtils.setTimePickerMinute(requireView().findViewById(R.id.uiEndHourPicker), ArrayUtils.indexOf(minuteValues, endMinute))

        requireView().findViewById<TimePicker>(R.id.uiStartHourPicker).setOnTimeChangedListener { view, hour, _minute ->
            val minute = minuteValues[_minute]
            startHour = hour
            startMinute = minute

            ZLog.d(TAG, "onTimeChanged : picker1, mIsStart=${startSelected},start=$startHour:$startMinute, end=$endHour:$endMinute")
        }
        requireView().findViewById<TimePicker>(R.id.uiEndHourPicker).setOnTimeChangedListener { view, hour, _minute ->
            val minute = minuteValues[_minute]
            endHour = hour
            endMinute = minute

            ZLog.d(TAG, "onTimeChanged : picker2, mIsStart=${startSelected},start=$startHour:$startMinute, end=$endHour:$endMinute")
        }

        updateTabs()

        requireView().findViewById<TextView>(R.id.uiTabStart).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.uiTabEnd).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.uiOk).setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onClick(view: View?) {
        if (view == requireView().findViewById<TextView>(R.id.uiTabStart)) {
            setStartSelected(true)
        } else if (view == requireView().findViewById<TextView>(R.id.uiTabEnd)) {
            setStartSelected(false)
        } else if (view == requireView().findViewById<Button>(R.id.uiOk)) {
            // OK does not dismiss the dialog; it only runs the callback.
            if (callback != null) {
                callback?.call()
            }
        }
    }

    /**
     * Returns this so the call can be chained onto newInstance().
     */
    fun setStartSelected(start: Boolean): DialogTimePicker {
        startSelected = start

        updateTabs()

        return this
    }
}
