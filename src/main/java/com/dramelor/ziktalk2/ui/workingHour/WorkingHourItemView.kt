/*
 * One weekday row showing the day name, a check toggle and a start and an end time in 12-hour
 * format. The four time fields are the row's state; updateDisplay copies them into the row's own
 * DialogTimePicker and the two text views, so callers set the fields and then call updateDisplay.
 * Tapping the start or end text opens the picker, and its callback copies the picked values back
 * into the fields, dismisses the picker and refreshes the display. The checked state is not stored
 * in a field; it is derived from whether the check image has a drawable.
 */
package com.dramelor.ziktalk2.ui.workingHour

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.ui.dialog.DialogTimePicker
import java.util.concurrent.Callable

@SuppressLint("ViewConstructor")
class WorkingHourItemView
    (fragment: Fragment?, context: Context) : FrameLayout(context), View.OnClickListener {
    // The setter looks up the name in R.array.Weekdays, so the value must be a valid index into
    // that array. The initializer assigns the field directly and does not run the setter.
    var day = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.uiDay).text = resources.getStringArray(R.array.Weekdays)[value]
        }

    var mStartHours = 0
    var mStartMinutes = 0
    var mEndHours = 0
    var mEndMinutes = 0
    // Each row creates its own picker instance when it is constructed.
    private val timePicker: DialogTimePicker = DialogTimePicker.newInstance()

    // Throws a ClassCastException if the activity found from the context is not an
    // AppCompatActivity.
    private val supportFragmentManager: FragmentManager
        get() = (Utils.getActivity(context) as AppCompatActivity).getSupportFragmentManager()

    // This runs after the property initializers above it, so timePicker already exists when init
    // uses it.
    init {
        init(fragment, null, 0)
    }

    private fun init(fragment: Fragment?, attrs: AttributeSet?, defStyle: Int) {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // 뷰 XML 불러옴
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as the root attaches the row's children, which triggers
        // onViewAdded.
        inflater.inflate(R.layout.view_working_hour_item, this)
        if (null != fragment) {
            timePicker.setTargetFragment(fragment, 0)
        }
        @Suppress("UNCHECKED_CAST")
        timePicker.callback = Callable<Void?> {
            // Time picker 값 변경
            mStartHours = timePicker.startHour
            mStartMinutes = timePicker.startMinute
            mEndHours = timePicker.endHour
            mEndMinutes = timePicker.endMinute
            // Dismissed before refreshing; updateDisplay then writes the same values back into the
            // picker.
            timePicker.dismiss()

            // 표시 변경
            updateDisplay()
            null
        } as Callable<Void>
    }

    fun updateDisplay() {
        // Keeping the picker in step with the fields means its next opening shows the current
        // times.
        timePicker.startHour = mStartHours
        timePicker.startMinute = mStartMinutes
        timePicker.endHour = mEndHours
        timePicker.endMinute = mEndMinutes
        findViewById<TextView>(R.id.uiStart).text =
            Helper.formatTwelveHour(mStartHours, mStartMinutes)
        findViewById<TextView>(R.id.uiEnd).text =
            Helper.formatTwelveHour(mEndHours, mEndMinutes)
    }

    // Unlike the toggle in onClick, this setter changes only the image and leaves the alpha
    // dimming as it was.
    var checked: Boolean
        get() = findViewById<ImageView>(R.id.uiCheckImage).drawable != null
        set(check) {
            findViewById<ImageView>(R.id.uiCheckImage).setImageDrawable(if ((check)) {
                ResourcesCompat.getDrawable(resources, R.drawable.check_8dp, null)
            } else {
                null
            })
        }

    override fun onClick(v: View) {
        if (v === findViewById<View>(R.id.uiCheckTouch)) {
            // This is the new state: an empty image means the row is currently unchecked and
            // becomes checked.
            val check = findViewById<ImageView>(R.id.uiCheckImage).drawable == null
            // Checked rows are fully opaque, while unchecked rows are dimmed to 0.27 alpha on the
            // toggle, day and both times.
            findViewById<FrameLayout>(R.id.uiCheckTouch).alpha = if (check) 1f else 0.27f
            findViewById<ImageView>(R.id.uiCheckImage).setImageDrawable(
                    if (check) ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.check_8dp,
                            null
                        ) else null
                )
            findViewById<TextView>(R.id.uiDay).alpha = if (check) 1f else 0.27f
            findViewById<TextView>(R.id.uiStart).alpha = if (check) 1f else 0.27f
            findViewById<TextView>(R.id.uiEnd).alpha = if (check) 1f else 0.27f
        } else if (v === findViewById<View>(R.id.uiStart)) {
            // Both taps open the same picker; setStartSelected tells it whether the start or the
            // end time is being edited.
            timePicker.show(supportFragmentManager, null)
            timePicker.setStartSelected(true)
        } else if (v === findViewById<View>(R.id.uiEnd)) {
            timePicker.show(supportFragmentManager, null)
            timePicker.setStartSelected(false)
        }
    }

    // Called for every child attached, including during inflation, so the listeners may be
    // assigned more than once; each call reassigns the same listener.
    override fun onViewAdded(child: View) {
        findViewById<FrameLayout>(R.id.uiCheckTouch).setOnClickListener(this)
        findViewById<TextView>(R.id.uiStart).setOnClickListener(this)
        findViewById<TextView>(R.id.uiEnd).setOnClickListener(this)
    }
}
