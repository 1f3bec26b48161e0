/*
 * Three timing modes share one screen, chosen through the rg_tool radio group: a stopwatch on the
 * chronometer (mode 0), a countdown from a picked hours/minutes/seconds (mode 1) and a focus timer
 * counting down a picked number of minutes (mode 2). The start and reset buttons only record which
 * one was pressed and call showAd(); the real work runs in onAdFinished, which branches on that
 * action and on mode. One idle flag per mode decides whether the next start press begins a run or
 * pauses or ends it. Switching modes cancels whatever is running. Clock text and background
 * colours come from two colour lists and are saved through SettingInfo, and the background can
 * also be a bundled image or a picked picture.
 */
package com.renrimex.dbrteak.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.ad.AdFragment
import com.renrimex.dbrteak.adapter.BgAdapter
import com.renrimex.dbrteak.adapter.GraffitiColorAdapter
import com.renrimex.dbrteak.util.TimeDownCount
import com.github.gzuliyujiang.wheelpicker.NumberPicker
import com.github.gzuliyujiang.wheelpicker.TimePicker
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import daoshu.com.jishi.R
import kotlinx.android.synthetic.main.fragment_tool.*
import org.jetbrains.anko.textAppearance
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class ToolFragment : AdFragment() {

    /**
     * Assigned only in initTimePicker, so it must not be read before mode 1 has been entered; the
     * minute picker uses a local variable instead.
     */
    private lateinit var picker: TimePicker
    /**
     * Built anew on each countdown start in mode 1, and cancelled on mode switch, reset and
     * onDestroyView.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * The focus-run countdown, created in startTicker and cancelled in stopTicker.
     */
    private var timeDownCount: TimeDownCount? = null
    /**
     * hour, minute and second mirror the last picked countdown; the countdown itself only reads
     * countDownMillis.
     */
    private var hour = 0
    private var minute = 10
    private var second = 0

    ///定时器
    private var timer: Timer? = null
    /**
     * Focus length in minutes. It keeps the last pick across mode switches, and startTicker turns
     * it into milliseconds.
     */
    private var minutes = 30

    /**
     * The start button and the reset button branch on this value inside onAdFinished's posted
     * block.
     */
    private var mode = 0//模式：0表示正计时，1表示倒计时，2表示番茄钟
    /**
     * Countdown length in milliseconds, for example 00:10:00 gives 600,000. Each start in mode 1
     * begins from this full value.
     */
    private var countDownMillis = 0
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    /**
     * -1 means no button has been pressed yet. 0 is start/pause and 1 is reset. The click
     * listeners set it just before showAd().
     */
    private var action = -1
    /**
     * Defaults only; initViews replaces both colours with the saved values before using them.
     */
    private var textColor = "#f44336"
    private var bgColor = "#ffffff"

    /**
     * For each mode, true means the next start press begins a new run and false means a run is
     * under way. The clock-text click listeners also read countdownIdle and minuteIdle to decide
     * whether the picker may open.
     */
    private var countdownIdle = true
    private var minuteIdle = true
    private var stopwatchIdle = true
    /**
     * Stopwatch time captured at a pause; resuming sets chronometer.base to now minus this so the
     * display continues from where it stopped.
     */
    private var elapsedMillis: Long = 0

    override fun getLayoutId(): Int = R.layout.fragment_tool

    /**
     * Restores the saved colours, wires the two colour lists and both radio groups, and sets up
     * the background sources and the two buttons.
     */
    override fun initViews() {

        textColor = SettingInfo.getStringInfo("textColor")
        bgColor = SettingInfo.getStringInfo("bgColor")

        tv_clock_time.setTextColor(Color.parseColor(textColor))
        chronometer.setTextColor(Color.parseColor(textColor))

        tv_clock_time.setBackgroundColor(Color.parseColor(bgColor))
        chronometer.setBackgroundColor(Color.parseColor(bgColor))

        // Each colour adapter gets its own copy of the list. The listener acts only when
        // updateChecked returns true, then saves the colour and applies it to both clock views so
        // either mode shows it.
        val textColorAdapter = GraffitiColorAdapter(createColorList())
        textColorAdapter.setOnItemClickListener { _, _, position ->
            if (textColorAdapter.updateChecked(position)) {
                Log.d("89757", "initKotlinWidget: ${textColorAdapter.getItem(position)}")
                textColor = textColorAdapter.getItem(position)
                SettingInfo.setStringInfo("textColor", textColor)
                tv_clock_time.setTextColor(Color.parseColor(textColor))
                chronometer.setTextColor(Color.parseColor(textColor))
            }

        }
        // 横向线性布局
        recycler_view_font_color.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        (recycler_view_font_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Change animations were turned off just above, so an item rebound after updateChecked
        // redraws in place without a cross-fade.
        recycler_view_font_color.adapter = textColorAdapter

        // Like the text list, but the chosen colour becomes the background of both clock views,
        // replacing any bundled background resource set on them.
        val bgColorAdapter = GraffitiColorAdapter(createColorList())
        bgColorAdapter.setOnItemClickListener { _, _, position ->
            if (bgColorAdapter.updateChecked(position)) {
                bgColor = bgColorAdapter.getItem(position)
                SettingInfo.setStringInfo("bgColor", bgColor)
                tv_clock_time.setBackgroundColor(Color.parseColor(bgColor))
                chronometer.setBackgroundColor(Color.parseColor(bgColor))
            }

        }
        // 横向线性布局
        rv_color.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        (rv_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_color.adapter = bgColorAdapter

        // rb_btn1 shows the picture sources (bundled list and add button), and rb_btn2 shows the
        // background colour list instead.
        rg_animator.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_btn1 -> {
                    rv_pic.visibility = View.VISIBLE
                    add_pic.visibility = View.VISIBLE
                    rv_color.visibility = View.GONE
                }
                R.id.rb_btn2 -> {
                    rv_pic.visibility = View.GONE
                    add_pic.visibility = View.GONE
                    rv_color.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }

        // Each branch cancels the countdown and the ticker, marks the other modes idle, sets mode
        // and highlights the chosen radio button.
        rg_tool.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // The stopwatch uses the chronometer view, so the text clock is hidden.
                R.id.rb_tool1 -> {
                    countdownIdle = true
                    minuteIdle = true
                    btn_start.setImageResource(R.mipmap.icon_start)
                    tv_clock_time.visibility = View.GONE
                    chronometer.visibility = View.VISIBLE
                    mode = 0
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                    }
                    if (timer != null) {
                        stopTicker()
                    }
                    rb_tool1.apply { textAppearance = R.style.toolRadioBtnSel }
                    rb_tool2.apply { textAppearance = R.style.toolRadioBtnNor }
                    rb_tool3.apply { textAppearance = R.style.toolRadioBtnNor }
                }

                // The chronometer is stopped and rebased so it stops updating and shows zero, and
                // elapsedMillis is cleared so no paused stopwatch time carries over.
                R.id.rb_tool2 -> {

                    stopwatchIdle = true
                    minuteIdle = true
                    elapsedMillis = 0
                    tv_clock_time.visibility = View.VISIBLE
                    chronometer.visibility = View.GONE
                    btn_start.setImageResource(R.mipmap.icon_start)
                    mode = 1
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                    }
                    if (timer != null) {
                        stopTicker()
                    }
                    if (chronometer != null) {
                        chronometer.stop()
                        chronometer.base = SystemClock.elapsedRealtime()
                    }
                    // Recreates the time picker and resets the display and countDownMillis to 10
                    // minutes on every entry to this mode.
                    initTimePicker()

                    rb_tool1.apply { textAppearance = R.style.toolRadioBtnNor }
                    rb_tool2.apply { textAppearance = R.style.toolRadioBtnSel }
                    rb_tool3.apply { textAppearance = R.style.toolRadioBtnNor }
                }
                R.id.rb_tool3 -> {
                    countdownIdle = true
                    stopwatchIdle = true
                    elapsedMillis = 0
                    tv_clock_time.visibility = View.VISIBLE
                    chronometer.visibility = View.GONE
                    btn_start.setImageResource(R.mipmap.icon_start)
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                    }
                    if (timer != null) {
                        stopTicker()
                    }
                    if (chronometer != null) {
                        chronometer.stop()
                        chronometer.base = SystemClock.elapsedRealtime()
                    }
                    mode = 2
                    // Shows the current minutes value, which is not reset here, and replaces
                    // tv_clock_time's click listener with the minute picker.
                    initMinutePicker() //番茄钟
                    rb_tool1.apply { textAppearance = R.style.toolRadioBtnNor }
                    rb_tool2.apply { textAppearance = R.style.toolRadioBtnNor }
                    rb_tool3.apply { textAppearance = R.style.toolRadioBtnSel }
                }
            }
        }
        // pickerLauncher is registered inside setUpBg; until then add_pic's safe call does
        // nothing.
        setUpBg()
        // Asks the media picker for at most one picture.
        add_pic.setOnClickListener {
            pickerLauncher?.launch(PickerMediaParameter().apply {
                picture()
                max(1)
            })
        }

        // Only records the action; the start logic runs in onAdFinished.
        btn_start.setOnClickListener {
            action = 0
            showAd()
        }
        btn_reset.setOnClickListener {
            action = 1
            showAd()
        }
    }

    /**
     * Bundled backgrounds are applied as background resources on both clock views. A picked
     * picture clears both to transparent and is loaded into iv_bg instead.
     */
    private fun setUpBg() {
        val bgAdapter = BgAdapter()
        rv_pic.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        rv_pic.adapter = bgAdapter
        bgAdapter.setOnItemClickListener { _, _, position ->
            val bg = bgAdapter.getItem(position)
            tv_clock_time.setBackgroundResource(bg)
            chronometer.setBackgroundResource(bg)
        }

        pickerLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicked) {

                // Takes the first entry, since launch asks for at most one picture.
                val path = result.resultData[0].path
                tv_clock_time.setBackgroundColor(Color.TRANSPARENT)
                chronometer.setBackgroundColor(Color.TRANSPARENT)
                Glide.with(mContext).load(path).into(iv_bg)
            }
        }

    }

    /**
     * View.post queues the block on the UI thread's message queue, so all view changes below run
     * there whichever thread calls this.
     */
    override fun onAdFinished() {

        ToolFragmentTopBar.post {
            // -1 means neither button has been pressed, so nothing happens.
            if (action != -1) {
                when (action) {
                    0 -> { //播放
                        if (mode != -1) {
                            when (mode) {
                                // The first press sets base to now so the stopwatch starts at
                                // 00:00. A second press pauses it and asks whether to end or
                                // continue. For example, if it is paused at 65,000 ms and resumed
                                // when elapsedRealtime is 500,000, base becomes 435,000 and the
                                // display resumes at 01:05.
                                0 -> {
                                    if (stopwatchIdle) {
                                        btn_start.setImageResource(R.mipmap.icon_pause)
                                        chronometer.base = SystemClock.elapsedRealtime()
                                        chronometer.start()
                                        stopwatchIdle = false
                                    } else {
                                        //记录时间
                                        elapsedMillis = SystemClock.elapsedRealtime() - chronometer.base
                                        chronometer.stop()
                                        QMUIDialog.MessageDialogBuilder(context).apply {
                                            setTitle("提示")
                                            setMessage("结束计时吗?")
                                            // Ending leaves the stopped time on screen; the next
                                            // start press rebases it to zero.
                                            addAction("结束") { dialog: QMUIDialog, _: Int ->
                                                btn_start.setImageResource(R.mipmap.icon_start)
                                                stopwatchIdle = true
                                                dialog.dismiss()
                                            }
                                            addAction("继续计时") { dialog: QMUIDialog, _: Int ->
                                                chronometer.base =
                                                    SystemClock.elapsedRealtime() - elapsedMillis
                                                chronometer.start()
                                                dialog.dismiss()
                                            }
                                            show()
                                        }
                                    }
                                }
                                // A press while running cancels the timer and keeps no remaining
                                // time, so the next start counts down again from the full
                                // countDownMillis.
                                1 ->
                                    if (countdownIdle) {
                                        btn_start.setImageResource(R.mipmap.icon_pause)
                                        countDownTimer =
                                            object : CountDownTimer(
                                                countDownMillis.toLong(),
                                                1000
                                            ) {
                                                // millisUntilFinished is truncated to whole seconds
                                                // and then split. For example, 3,723,400 gives 3723
                                                // s, then 62 minutes and 3 seconds, then 1 hour and
                                                // 2 minutes, which shows as 01:02:03.
                                                override fun onTick(millisUntilFinished: Long) {
                                                    var time = millisUntilFinished
                                                    time /= 1000
                                                    val seconds = time % 60
                                                    val totalMinutes = time / 60
                                                    val minutes = totalMinutes % 60
                                                    val hour = totalMinutes / 60
                                                    val timeStr: String = String.format(
                                                        Locale.CHINA,
                                                        "%02d:%02d:%02d",
                                                        hour,
                                                        minutes,
                                                        seconds
                                                    )
                                                    tv_clock_time.text = timeStr
                                                }

                                                // The last tick shows 00:00:01; at the end show
                                                // zero and let start begin a new countdown.
                                                override fun onFinish() {

                                                    tv_clock_time.text = "00:00:00"
                                                    btn_start.setImageResource(R.mipmap.icon_start)
                                                    countdownIdle = true
                                                }
                                            }.start()
                                        // While this is false, tapping the clock shows a tip
                                        // instead of the time picker.
                                        countdownIdle = false
                                    } else {
                                        btn_start.setImageResource(R.mipmap.icon_start)
                                        if (countDownTimer != null) {
                                            countDownTimer!!.cancel()
                                        }
                                        countdownIdle = true
                                    }
                                // The focus timer keeps running while its dialog is open;
                                // "continue" only closes the dialog, and "end" stops the ticker
                                // and makes the mode idle.
                                2 ->
                                    if (minuteIdle) {
                                        startTicker()
                                        btn_start.setImageResource(R.mipmap.icon_pause)
                                        minuteIdle = false
                                    } else {
                                        QMUIDialog.MessageDialogBuilder(context).apply {
                                            setTitle("提示")
                                            setMessage("结束关注吗?")

                                            addAction("结束") { dialog: QMUIDialog, _: Int ->
                                                stopTicker()
                                                btn_start.setImageResource(R.mipmap.icon_start)
                                                minuteIdle = true
                                                dialog.dismiss()
                                            }
                                            addAction("继续关注") { dialog: QMUIDialog, _: Int ->
                                                dialog.dismiss()
                                            }
                                            show()
                                        }
                                    }
                            }
                        }
                    }
                    // Reset stops every mode's timers regardless of the current mode and marks all
                    // three idle. countDownMillis and minutes keep their picked values, so the
                    // next start uses them even though the display now reads 00:00:00.
                    1 -> {

                        if (countDownTimer != null) {
                            countDownTimer!!.cancel()
                        }
                        if (timer != null) {
                            stopTicker()
                        }
                        if (chronometer != null) {
                            chronometer.stop()
                            chronometer.base = SystemClock.elapsedRealtime()
                        }
                        elapsedMillis = 0
                        tv_clock_time.text = "00:00:00"
                        btn_start.setImageResource(R.mipmap.icon_start)
                        countdownIdle = true
                        minuteIdle = true
                        // A reset stopwatch starts afresh on the next press.
                        stopwatchIdle = true
                    }
                }
            }

        }

    }

    /**
     * Shows minutes as MM:00 and builds a fresh 0 to 99 minute picker on every entry to mode 2. A
     * selection updates minutes and the display, for example 45 gives "45:00". The clock opens the
     * picker only while no focus run is active.
     */
    @SuppressLint("SetTextI18n")
    private fun initMinutePicker() {

        val minuteStr = String.format(Locale.CHINA, "%02d:%02d", minutes, 0)
        tv_clock_time.text = minuteStr
        val picker = NumberPicker(requireActivity())
        picker.wheelLayout.setOnNumberSelectedListener { position, item ->
            minutes = item.toInt()
            val timeStr = String.format(Locale.CHINA, "%02d:%02d", minutes, 0)
            tv_clock_time.text = timeStr
            picker.titleView.text =
                picker.wheelView.formatItem(position)
        }
        picker.setFormatter(MinuteFormatter)
        // 0 到 99，步长为1
        picker.setRange(0, 99, 1)
        //默认选中 30
        picker.setDefaultValue(30)
        picker.setTitle("分钟")
        tv_clock_time.setOnClickListener {
            if (minuteIdle) {
                picker.show()
            } else {
                showTip("正在番茄钟")
            }
        }

    }

    /**
     * Copies all 21 colours, indexes 0 through 20, into a new list on each call. The first two
     * carry an alpha byte and the rest are six-digit, and Color.parseColor accepts both forms.
     */
    private fun createColorList(): ArrayList<String> {
        val list: ArrayList<String> = ArrayList()
        val colors = arrayOf(
            "#FFFFFFFF",
            "#FF000000",
            "#f44336",
            "#e91e63",
            "#9c27b0",
            "#673ab7",
            "#3f51b5",
            "#2196f3",
            "#03a9f4",
            "#00bcd4",
            "#009688",
            "#4caf50",
            "#8bc34a",
            "#cddc39",
            "#ffeb3b",
            "#ffc107",
            "#ff9800",
            "#ff5722",
            "#795548",
            "#9e9e9e",
            "#607d8b"
        )
        for (i in 0..20) {
            list.add(colors[i])
        }
        return list
    }

    /**
     * A new picker is created on every entry. A pick sets countDownMillis to 1000 × (hour × 3600 +
     * 60 × minute + second); for example 0 h 1 min 30 s gives 90,000.
     */
    private fun initTimePicker() {

        picker = TimePicker(requireActivity())
        picker.wheelLayout.setTimeMode(1)
        // Each entry starts from 10 minutes, so the display shows the same 00:10:00.
        hour = 0; minute = 10; second = 0

        val timeStr = String.format(Locale.CHINA,
            "%02d:%02d:%02d", hour, minute, second,
        )
        tv_clock_time.text = timeStr
        countDownMillis = 1000 * 60 * 10
        picker.setOnTimePickedListener { hour, minute, second ->
            val timeStr = String.format(Locale.CHINA,
                "%02d:%02d:%02d", hour, minute, second,
            )
            // The lambda parameters shadow the fields, so the fields are written through this.
            this.hour = hour
            this.minute = minute
            this.second = second
            tv_clock_time.text = timeStr
            countDownMillis = 1000 * (hour * 3600 + 60 * minute + second)
        }
        // The picker may only open while no countdown is running.
        tv_clock_time.setOnClickListener {
            if (countdownIdle)
                picker.show()
            else {
                showTip("正在倒计时")
            }

        }
    }

    /**
     * Creates a new Timer and a new TimeDownCount for minutes × 60 × 1000 ms, for example 30
     * minutes gives 1,800,000 ms. The completion dialog cannot be dismissed without pressing
     * confirm, which stops the ticker and makes mode 2 idle.
     */
    private fun startTicker() {
        timer = Timer()
        timeDownCount = object : TimeDownCount((minutes*60) * 1000L, 1000) {
            override fun onFinish() {
                QMUIDialog.MessageDialogBuilder(context).apply {
                    setTitle("提示")
                    setMessage("恭喜您，专注成功")
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    addAction("确认") { dialog: QMUIDialog, _: Int ->
                        dialog.dismiss()
                        stopTicker()
                        // The run is over, so the next start begins a new one.
                        btn_start.setImageResource(R.mipmap.icon_start)
                        minuteIdle = true
                    }
                    show()
                }
            }

        }

        // 两秒后开始，之后每秒执行一次
        val time: Long = 2000
        // This runs on the UI thread through onAdFinished's posted block, so the no-argument
        // Handler binds to the main looper. The task first runs after 2000 ms and then every 1000
        // ms.
        val task: TimerTask = TickTask(TickHandler())
        timeDownCount!!.setTextView(tv_clock_time)
        timeDownCount!!.start()
        timer!!.schedule(task, time, 1000)
    }

    /**
     * The Timer is set to null after cancelling, because a cancelled Timer cannot schedule again;
     * startTicker always makes a new one, and callers test timer != null to see whether a run
     * exists.
     */
    private fun stopTicker() {
        timeDownCount?.cancel()
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    override fun onDestroyView() {
        // Nothing may tick or open the success dialog once the view is gone.
        countDownTimer?.cancel()
        stopTicker()
        super.onDestroyView()
    }
}
