/*
 * Reads the hour and minute from a 24-hour TimePicker when the button is tapped and sends them
 * with ACTION_SET_ALARM, labelled 闹钟, to whichever app handles that action; if no app handles it,
 * a toast says so.
 */
package com.renrimex.dbrteak.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.provider.AlarmClock
import com.renrimex.dbrteak.ad.AdActivity
import daoshu.com.jishi.R
import kotlinx.android.synthetic.main.activity_clock_alarm.*

/**
 * Tab-1 quick entry: pick a time and hand it to the system alarm clock app.
 */
class ClockAlarmActivity : AdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_clock_alarm

    override fun init() {
        topBar.setTitle("闹钟")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        time_picker.setIs24HourView(true)
        btn_set_alarm.setOnClickListener { setAlarm() }
    }

    private fun setAlarm() {
        val hour: Int
        val minute: Int
        // TimePicker.hour and minute exist from API 23; older versions use the deprecated
        // currentHour and currentMinute, which give the same values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = time_picker.hour
            minute = time_picker.minute
        } else {
            @Suppress("DEPRECATION")
            hour = time_picker.currentHour
            @Suppress("DEPRECATION")
            minute = time_picker.currentMinute
        }
        val intent = Intent(AlarmClock.ACTION_SET_ALARM)
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour)
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minute)
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, "闹钟")
        // With no app to handle the intent, startActivity throws ActivityNotFoundException, caught
        // here so the tip shows instead of a crash.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showTip("没有找到可设置闹钟的应用")
        }
    }
}
