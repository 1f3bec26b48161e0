/*
 * Runs a timing screen where the start and reset buttons only record which one was pressed and
 * show an ad, and the real work happens in onAdClosed. Start toggles the active mode between
 * running and stopped, with a separate flag per mode, and shows a confirm dialog before ending the
 * stopwatch or the focus run. The focus run is driven by startTimers and stopTimers through a
 * TimeDownCount and a java.util.Timer. Reset cancels every mode's timers and sets all flags back
 * to idle, and onDestroy cancels the timers as well. Views are looked up through a lazily filled
 * id cache.
 */
package com.renrimex.dbrteak.activity

import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.R
import com.renrimex.dbrteak.ad.AdActivity
import com.renrimex.dbrteak.util.TimeDownCount
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import daoshu.com.jishi.R as AppR
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Stopwatch screen whose start button has three modes, kept in mode. Each button sets clickWhat before
 * calling showAd(), and onAdClosed() reads it.
 */
class SecondActivity : AdActivity() {
    /**
     * Both colors are replaced in init with the strings stored in SettingInfo before any view uses
     * them.
     */
    private var textColor: String = "#f44336" // 默认颜色
    private var bgColor: String = "#FE8E8C" // 默认颜色

    /**
     * Which button triggered the pending ad: -1 for none yet, 0 for start, 1 for reset. onAdClosed
     * branches on it, and it keeps its last value after being handled.
     */
    private var clickWhat = -1
    /**
     * 0 runs the Chronometer stopwatch, 1 counts down totalTime ms, and 2 runs the focus timer of
     * `focusMinutes` minutes. Any other value does nothing.
     */
    private var mode: Int = 0
    /**
     * Background Timer of the focus run. It is non-null only between startTimers and stopTimers,
     * and the reset branch uses that to tell whether a focus run exists.
     */
    private var timer: Timer? = null
    private var timeDownCount: TimeDownCount? = null
    /**
     * Countdown of mode 1, replaced with a new instance on every start press.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Length of the mode 1 countdown in milliseconds.
     */
    private var totalTime = 0
    /**
     * Mode 1 flag: true means the next start press begins the countdown, false means it cancels
     * it.
     */
    private var canPause = true
    /**
     * Mode 2 flag: true means the next start press begins a focus run, false means it asks whether
     * to end it.
     */
    private var canPauseTimer = true
    /**
     * Mode 0 flag: true means the stopwatch is idle and the next press starts it from zero, false
     * means the next press pauses it.
     */
    private var canStopTimer = true
    /**
     * Length of the focus run in minutes; 30 becomes 30 * 60 * 1000 = 1,800,000 ms in startTimers.
     */
    private var focusMinutes = 30
    /**
     * Milliseconds the stopwatch showed at its last pause, used to resume from the same reading.
     */
    private var timePass: Long = 0
    override fun getLayoutId(): Int {
        return AppR.layout.activity_second
    }


    override fun onAdClosed() {
        super.onAdClosed()
        // Posting to the top bar's message queue runs the action on the UI thread, which is needed
        // because it changes views and shows dialogs.
        getView<QMUITopBarLayout>(R.id.top_bar)!!.post(object : Runnable {
            override fun run() {
                when (clickWhat) {
                    -1 -> {}
                    0 -> {
                        when (mode) {
                            -1 -> {}
                            0 -> {
                                if (canStopTimer) {
                                    getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.time_icon_pause)
                                    // Setting base to now makes the Chronometer count up from
                                    // 00:00.
                                    getView<Chronometer>(R.id.chronometer)!!.base = SystemClock.elapsedRealtime()
                                    getView<Chronometer>(R.id.chronometer)!!.start()
                                    canStopTimer = false
                                } else {
                                    // A Chronometer shows elapsedRealtime minus base, so this is
                                    // the reading at the pause; for example, 65,000 if it showed
                                    // 01:05.
                                    timePass = SystemClock.elapsedRealtime() - getView<Chronometer>(R.id.chronometer)!!.base
                                    getView<Chronometer>(R.id.chronometer)!!.stop()

                                    val builder = QMUIDialog.MessageDialogBuilder(mActivity)
                                    builder.setTitle("提示")
                                    builder.setMessage("结束计时吗?")
                                    // Ending keeps the stopped reading on screen, and the flag
                                    // goes back to true so the next press restarts from zero.
                                    builder.addAction("结束", QMUIDialogAction.ActionListener { dialog, index ->
                                        getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.time_icon_start)
                                        canStopTimer = true

                                        dialog.dismiss()

                                    })
                                    // Moving base back by timePass continues from the paused
                                    // reading; with timePass 65,000 it shows 01:05 again, and the
                                    // time the dialog was open is not counted.
                                    builder.addAction("继续计时", QMUIDialogAction.ActionListener { dialog, index ->
                                        getView<Chronometer>(R.id.chronometer)!!.base =
                                            SystemClock.elapsedRealtime() - timePass
                                        getView<Chronometer>(R.id.chronometer)!!.start()
                                        dialog.dismiss()
                                    })
                                    builder.show()
                                }
                            }

                            1 -> {
                                // Each start builds a new CountDownTimer from the full totalTime,
                                // so cancelling and starting again does not resume from the
                                // remaining time.
                                if (canPause) {
                                    getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.time_icon_pause)
                                    countDownTimer =
                                        object : CountDownTimer(totalTime.toLong(), 1000) {
                                            override fun onTick(millisUntilFinished: Long) {
                                                // Example: 3,725,000 ms left gives 3725 s, so 1
                                                // hour, (3725 / 60) % 60 = 2 minutes, 3725 % 60 = 5
                                                // seconds, shown as 01:02:05.
                                                val seconds = millisUntilFinished / 1000
                                                val hours = seconds / 3600
                                                val minutes = (seconds / 60) % 60
                                                val secondsLeft = seconds % 60
                                                val timeStr = String.format(
                                                    Locale.CHINA,
                                                    "%02d:%02d:%02d",
                                                    hours,
                                                    minutes,
                                                    secondsLeft
                                                )
                                                getView<TextView>(R.id.tv_clock_time)!!.text = timeStr
                                            }

                                            override fun onFinish() {
                                            }
                                        }.start()
                                    canPause = false
                                } else {
                                    getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.time_icon_start)
                                    countDownTimer?.cancel()
                                    canPause = true
                                }
                            }

                            2 -> {
                                // Unlike the stopwatch, the focus timers keep running while this
                                // dialog is open.
                                if (canPauseTimer) {
                                    startTimers()
                                    getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.time_icon_pause)
                                    canPauseTimer = false
                                } else {
                                    val builder = QMUIDialog.MessageDialogBuilder(mActivity)
                                    builder.setTitle("提示")
                                    builder.setMessage("结束关注吗?")

                                    // Ending stops both focus timers; the next press calls
                                    // startTimers, which begins a new full run.
                                    builder.addAction("结束", QMUIDialogAction.ActionListener { dialog, index ->
                                        stopTimers()
                                        getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.time_icon_start)
                                        canPauseTimer = true
                                        dialog.dismiss()
                                    })
                                    // Continuing only closes the dialog, since the run was never
                                    // stopped.
                                    builder.addAction("继续关注", DismissListener)
                                    builder.show()
                                }
                            }
                        }
                    }

                    1 -> {
                        // Reset clears the state of every mode, whichever mode is active.
                        countDownTimer?.cancel()
                        // stopTimers is only needed while a focus run exists, which a non-null
                        // timer marks.
                        timer?.let {
                            stopTimers()
                        }
                        if (getView<Chronometer>(R.id.chronometer) != null) {
                            getView<Chronometer>(R.id.chronometer)!!.stop()
                            // Setting base to now makes the stopped Chronometer read zero.
                            getView<Chronometer>(R.id.chronometer)!!.base = SystemClock.elapsedRealtime()
                        }


                        timePass = 0
                        getView<TextView>(R.id.tv_clock_time)!!.text = "00:00:00"

                        // Reset shows icon_start, a different image from the time_icon_start used
                        // after ending a run.
                        getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.icon_start)
                        canPause = true
                        canPauseTimer = true
                        // A reset stopwatch starts afresh on the next press.
                        canStopTimer = true
                    }
                }

            }
        })
    }

    /**
     * Sets up the title, back button, colors and the two buttons; each button stores its code in
     * clickWhat before showAd, so onAdClosed knows which action to run.
     */
    override fun init() {
        getView<QMUITopBarLayout>(R.id.top_bar)!!.setTitle("秒表")
        getView<QMUITopBarLayout>(R.id.top_bar)!!.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        //获取背景颜色
        textColor = SettingInfo.getStringInfo("textColor")
        bgColor = SettingInfo.getStringInfo("bgColor")

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // values stored in SettingInfo must be valid color strings.
        getView<TextView>(R.id.tv_clock_time)!!.setTextColor(Color.parseColor(textColor))
        getView<Chronometer>(R.id.chronometer)!!.setTextColor(Color.parseColor(textColor))
        getView<TextView>(R.id.tv_clock_time)!!.setBackgroundColor(Color.parseColor(bgColor))
        getView<Chronometer>(R.id.chronometer)!!.setBackgroundColor(Color.parseColor(bgColor))

        getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setOnClickListener {
            clickWhat = 0
            showAd()

        }
        getView<QMUIAlphaImageButton>(R.id.ib_reset)!!.setOnClickListener {
            clickWhat = 1
            showAd()
        }

    }


    /**
     * A Handler built with no Looper binds to the Looper of the thread that creates it, here the
     * UI thread running startTimers. Its handleMessage only calls the base implementation.
     */
    private class TickHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Runs on the Timer's background thread and passes each tick to the handler as a message with
     * what = 1.
     */
    private class TickTask(private val handler: TickHandler) : TimerTask() {
        override fun run() {
            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        }
    }

    /**
     * Starts one focus run: a TimeDownCount of focusMinutes minutes with a 1000 ms interval, given
     * the clock TextView, plus a Timer posting tick messages.
     */
    private fun startTimers() {
        timer = Timer()
        timeDownCount = object : TimeDownCount(focusMinutes * 60 * 1000L, 1000) {
            override fun onFinish() {
                val builder = QMUIDialog.MessageDialogBuilder(mActivity)
                builder.setTitle("提示")
                builder.setMessage("恭喜您，专注成功")
                // Only the confirm action can close the success dialog, so the run is always
                // stopped and the flag reset before it goes away.
                builder.setCancelable(false)
                builder.setCanceledOnTouchOutside(false)
                builder.addAction("确认", QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    stopTimers()
                    // The run is over, so the next start begins a new one.
                    getView<QMUIAlphaImageButton>(R.id.ib_start)!!.setImageResource(AppR.mipmap.time_icon_start)
                    canPauseTimer = true
                })
                builder.show()
            }

        }


        val tickHandler = TickHandler()
        val timerTask = TickTask(tickHandler)

        timeDownCount!!.setTextView(getView<TextView>(R.id.tv_clock_time)!!)
        timeDownCount!!.start()
        // The first tick comes after 2000 ms, then one every 1000 ms.
        timer!!.schedule(timerTask, 2000, 1000)
    }

    /**
     * Each part is cancelled only if it exists, so a call with no run in progress does nothing.
     * timer is nulled because a cancelled Timer cannot schedule tasks again, and the reset branch
     * checks it for null.
     */
    private fun stopTimers() {
        if (timeDownCount != null) timeDownCount!!.cancel()
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Leaving the screen stops every run, so no success dialog opens for a closed screen and the
     * Timer thread ends.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        stopTimers()
        super.onDestroy()
    }

    /**
     * Views found by id, filled on first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Searches the layout only on the first request for an id. A null result is stored too, but it
     * reads like a missing entry, so later calls search again.
     */
    fun <T : View> getView(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }
}
