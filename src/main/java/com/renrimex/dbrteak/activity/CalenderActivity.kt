/*
 * Selects and shows today's date first, then rewrites the line under the calendar whenever the
 * user picks another day.
 */
package com.renrimex.dbrteak.activity

import com.renrimex.dbrteak.ad.AdActivity
import daoshu.com.jishi.R
import kotlinx.android.synthetic.main.activity_calender.*
import java.util.Calendar

/**
 * Tab-1 quick entry: a month calendar; the picked day is written out under it.
 */
class CalenderActivity : AdActivity() {

    /**
     * Ordered from Sunday so that index DAY_OF_WEEK - 1 gives the name.
     */
    private val weekDays = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    override fun getLayoutId(): Int = R.layout.activity_calender

    override fun init() {
        topBar.setTitle("日历")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val today = Calendar.getInstance()
        calendar_view.date = today.timeInMillis
        showDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        calendar_view.setOnDateChangeListener { _, year, month, dayOfMonth ->
            showDate(year, month, dayOfMonth)
        }
    }

    /**
     * month counts from 0, as in Calendar.
     */
    private fun showDate(year: Int, month: Int, dayOfMonth: Int) {
        // A fresh Calendar still holds the current time of day; only year, month and day are set,
        // which is all that is needed to find the weekday.
        val day = Calendar.getInstance()
        day.set(year, month, dayOfMonth)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekDays;
        // month + 1 turns the 0-based month into the usual number, e.g. 0 shows as 1月.
        tv_calendar_date.text = "${year}年${month + 1}月${dayOfMonth}日 " + weekDays[day.get(Calendar.DAY_OF_WEEK) - 1]
    }
}
