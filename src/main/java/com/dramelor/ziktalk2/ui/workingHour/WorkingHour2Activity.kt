/*
 * Lets the user set working hours for each weekday. onCreate loads RegisterTutorDataParent and
 * builds seven WorkingHourItemView rows, weekday indices 0 to 6, each seeded with the same general
 * start and end hours. On save, applyWorkingHours copies each row's check state and its times, as
 * minutes since midnight, into that shared data and saves it. onClick then builds a
 * ChangeWorkingHoursPacket from the same data and sends it with NexusAddress.changeWorkingHours
 * while an indicator is shown. The result is set to RESULT_OK only when the response error is 0.
 */
package com.dramelor.ziktalk2.ui.workingHour

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.ChangeWorkingHoursPacket
import com.dramelor.ziktalk2.data.RegisterTutorDataParent
import com.dramelor.ziktalk2.data.response.UserProfileDataResponse
import com.dramelor.ziktalk2.global.GlobalProfile
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.common.CommonIndicator

// 요일별 근무시간을 설정하는 화면
class WorkingHour2Activity : AppCompatActivity(), View.OnClickListener {
    /**
     * Indexed by weekday 0..6 and filled in onCreate; a slot that is still null is skipped when
     * saving.
     */
    private val hourViews = arrayOfNulls<WorkingHourItemView>(7)

    private fun applyWorkingHours() {
        ZLog.d("WorkingHour2Activity", "applyToRegisterTutorData")
        val rtd = RegisterTutorDataParent.getInstance()!!
        // New arrays replace any earlier values, so a slot whose row is null stays false and 0.
        rtd.wh_checks = BooleanArray(7)
        rtd.wh_starts = IntArray(7)
        rtd.wh_ends = IntArray(7)
        for (i in 0..6) {
            val workingHourItemView = hourViews[i]
            if(workingHourItemView != null) {
                rtd.wh_checks!![i] = workingHourItemView.checked
                // Stored as minutes since midnight, for example 9:30 gives 9 * 60 + 30 = 570.
                rtd.wh_starts!![i] = workingHourItemView.mStartHours * 60 + workingHourItemView.mStartMinutes
                rtd.wh_ends!![i] = workingHourItemView.mEndHours * 60 + workingHourItemView.mEndMinutes
            }
        }
        RegisterTutorDataParent.save()
    }

    override fun onClick(v: View) {
        // Compares by identity with the save button found in the current layout.
        if (v === findViewById<View>(R.id.uiSave)) {
            applyWorkingHours()
            // Read after applyWorkingHours, which has just set the three arrays, so the non-null
            // assertions below rely on that order.
            val rtd = RegisterTutorDataParent.getInstance()
            val packet = ChangeWorkingHoursPacket()
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.wh_checks = rtd!!.wh_checks!!
            packet.wh_ends = rtd.wh_ends!!
            packet.wh_starts = rtd.wh_starts!!
            packet.timeZoneLong = rtd.timeZoneLong
            packet.timeZoneShort = rtd.timeZoneShort
            packet.timeZoneOffset = rtd.timeZoneOffset
            val indicator = CommonIndicator.show(this, false)
            // The success lambda only sets RESULT_OK when the response error is 0; any other error
            // code leaves the result unset.
            NexusAddress.changeWorkingHours(packet, GlobalProfile.getUpdateHandler(this, indicator) { response: UserProfileDataResponse ->
                if (response.error == 0) {
                    setResult(RESULT_OK)
                }
            }, G.createErrorListener(this, indicator))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d("WorkingHour2Activity", "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_working_hour_2)
        // load runs before getInstance so the rows below are seeded from the stored general
        // working hours.
        RegisterTutorDataParent.load()
        val rtd = RegisterTutorDataParent.getInstance()

        // 요일을 생성자로 생성하면서 addView합니다.
        findViewById<LinearLayout>(R.id.uiHourContainer).removeAllViews()
        for (i in 0..6) {
            // No fragment is passed, so the row's time picker gets no target fragment.
            val hourView = WorkingHourItemView(null, this)
            hourView.day = i
            // Every day starts from the general hours; day-specific values saved earlier in
            // wh_starts and wh_ends are not read here.
            hourView.mStartHours = rtd!!.generalWorkingHours_start_hours
            hourView.mStartMinutes = rtd.generalWorkingHours_start_minutes
            hourView.mEndHours = rtd.generalWorkingHours_end_hours
            hourView.mEndMinutes = rtd.generalWorkingHours_end_minutes
            hourView.updateDisplay()
            hourViews[i] = hourView
            findViewById<LinearLayout>(R.id.uiHourContainer).addView(hourView)
        }

        // 초기화
        findViewById<Button>(R.id.uiSave).setOnClickListener(this)
    }
}
