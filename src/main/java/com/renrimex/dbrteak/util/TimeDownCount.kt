package com.renrimex.dbrteak.util

import android.os.CountDownTimer
import android.widget.TextView
import java.util.Locale

/**
 * Counts down millisInFuture in steps of interval on a CountDownTimer and writes the time left into
 * the bound TextView as MM:SS; minutes are not capped at 59, so 90 minutes shows 90:00. At the end
 * it shows 00:00 and then calls onFinish. Start it on a thread with a Looper (the UI thread).
 */
abstract class TimeDownCount(millisInFuture: Long, interval: Long) {
    private var textView: TextView? = null

    private val timer = object : CountDownTimer(millisInFuture, interval) {
        override fun onTick(millisUntilFinished: Long) {
            show(millisUntilFinished)
        }

        override fun onFinish() {
            show(0)
            this@TimeDownCount.onFinish()
        }
    }

    /** Runs once the time is up, after the TextView shows 00:00. */
    abstract fun onFinish()

    fun setTextView(tv: TextView) {
        textView = tv
    }

    fun start() {
        timer.start()
    }

    fun cancel() {
        timer.cancel()
    }

    private fun show(millis: Long) {
        // Rounded up, so 1,799,990 ms still shows 30:00 and the last second shows 00:01.
        val seconds = (millis + 999) / 1000
        textView?.text = String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
