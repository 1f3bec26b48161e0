/*
 * Runs a stopwatch, a countdown timer or a pomodoro focus timer on one screen, picked with the
 * rg_tool radio group, and lets the user choose the clock's text color, background color or
 * background picture. init wires every view once, and each tool branch stops running timers, sets
 * mode and, for countdown and pomodoro, rebuilds the picker behind tv_clock_time. The start and
 * reset buttons only store action and call showAd. onAdClosed later reads action and mode to do
 * the work, and three idle flags tell, per tool, whether start begins a run or pauses or ends it.
 */
package com.renrimex.dbrteak.activity

import android.graphics.Color
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.github.gzuliyujiang.wheelpicker.NumberPicker
import com.github.gzuliyujiang.wheelpicker.TimePicker
import com.github.gzuliyujiang.wheelpicker.contract.OnTimePickedListener
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.R.id
import com.renrimex.dbrteak.ad.AdActivity
import com.renrimex.dbrteak.adapter.BgAdapter
import com.renrimex.dbrteak.adapter.GraffitiColorAdapter
import com.renrimex.dbrteak.util.TimeDownCount
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import daoshu.com.jishi.R
import org.jetbrains.anko.textAppearance
import java.util.Locale
import java.util.Timer

/**
 * Builds on AdActivity, which with its supertypes supplies the getLayoutId, init and onAdClosed
 * hooks overridden here as well as showAd, showTip, mActivity and mContext.
 */
class ToolActivity : AdActivity() {
    private lateinit var picker: TimePicker
    /**
     * Countdown-mode timer; a new one is made on each start, and it is cancelled on pause, reset,
     * tool switch and onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Pomodoro timer made by startCountdown; cancelCountdown cancels it but leaves the reference
     * set.
     */
    private var timeDownCount: TimeDownCount? = null
    /**
     * Last time picked for countdown mode, kept for display; the countdown itself runs from
     * durationMillis.
     */
    private var hour = 0
    private var minute = 10
    private var second = 0
    /**
     * Countdown length in milliseconds. It stays 0 until setupTimePicker runs, which happens each
     * time rb_tool2 is checked and so before countdown mode can start.
     */
    private var durationMillis = 0
    /**
     * Non-null only between startCountdown and cancelCountdown, so the null checks before
     * cancelCountdown mean a pomodoro run exists.
     */
    private var timer: Timer? = null
    /**
     * Stopwatch time in milliseconds captured at pause; resuming subtracts it from the current
     * time to rebuild the Chronometer base.
     */
    private var pausedElapsed = 0L
    /**
     * 0 is stopwatch, 1 countdown and 2 pomodoro, as set by the rg_tool branches in init; it
     * starts at 0.
     */
    private var mode = 0
    /**
     * Stays -1 until a button is pressed; onAdClosed does nothing while it is -1.
     */
    private var action = -1
    /**
     * Hex color strings for Color.parseColor; init replaces these defaults with the values stored
     * in SettingInfo.
     */
    private var textColor = "#f44336"
    private var bgColor = "#ffffff"
    /**
     * True while a tool is stopped, so a start press begins a run; otherwise the press pauses it
     * or asks to end it. Reset sets all three back to true, and a tool switch sets the other
     * tools' flags.
     */
    private var countdownIdle = true
    private var pomodoroIdle = true
    private var stopwatchIdle = true
    /**
     * Pomodoro length in minutes, 30 until the minute picker changes it, and kept across tool
     * switches.
     */
    private var pomodoroMinutes = 30
    /**
     * Media picker launcher, registered in init and launched by the add_pic button.
     */
    private var pickLauncher: ActivityResultLauncher<PickerMediaParameter>? = null      
    
    /**
     * 获取布局文件
     *
     * @return 布局文件id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_tool
    }   

    /**
     * Returns a new list of 21 color strings on each call, so the font and background adapters
     * never share one list. The first two use #AARRGGBB and the rest #RRGGBB, both forms
     * Color.parseColor accepts.
     */
    private fun buildColorList(): ArrayList<String> {
        val list = ArrayList<String>()
        val colors = arrayOf(
            "#FFFFFFFF","#FF000000","#4caf50","#8bc34a","#cddc39","#ffeb3b","#ffc107",
            "#ff9800","#ff5722","#795548","#9e9e9e","#f44336","#e91e63","#9c27b0",
            "#673ab7","#3f51b5","#2196f3","#03a9f4","#00bcd4","#009688","#607d8b"
        )
        // 0..20 is inclusive and matches the 21 entries; a different array size needs a matching
        // range, or colors[i] throws or entries are skipped.
        for (i in 0..20) {
            list.add(colors[i])
        }
        return list
    }

    /**
     * Called on each switch to countdown mode: it builds a fresh TimePicker, resets the time to
     * 00:10:00 and takes over the click listener of tv_clock_time.
     */
    private fun setupTimePicker() {
        picker = TimePicker(mActivity)
        picker.wheelLayout.setTimeMode(1)
        // Each entry starts from 10 minutes, so the display shows the same 00:10:00.
        hour = 0; minute = 10; second = 0

        // 初始化显示
        findViewById<TextView>(id.tv_clock_time).text = String.format(
            Locale.CHINA,
            "%02d:%02d:%02d",
            hour, minute, second
        )
        // 10 * 60 * 1000 = 600000, the same 00:10:00 just shown, so start works before anything is
        // picked.
        durationMillis = 10 * 60 * 1000   // 初始 10 分钟

        picker.setOnTimePickedListener(object : OnTimePickedListener {
            override fun onTimePicked(h: Int, m: Int, s: Int) {
                // 更新状态
                hour = h; minute = m; second = s
                // 更新显示
                val text = String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s)
                findViewById<TextView>(id.tv_clock_time).text = text
                // 总毫秒
                durationMillis = ((h * 3600) + (m * 60) + s) * 1000
            }
        })

        // 点击 TextView —— 未在倒计时时弹出时间选择器
        findViewById<TextView>(id.tv_clock_time).setOnClickListener {
            // This replaces any listener set by setupMinutePicker, so tapping the clock opens the
            // picker of the tool set up last; during a run the picker is refused with a tip.
            if (countdownIdle) {
                picker.show()
            } else {
                showTip("正在倒计时")
            }
        }
    }

    /**
     * Called on each switch to pomodoro mode: it shows pomodoroMinutes as MM:00, builds a new
     * minute-only NumberPicker and takes over the click listener of tv_clock_time.
     */
    private fun setupMinutePicker() {
        // 初始显示：当前分钟数
        fun updateDisplay() {
            // Minutes then a fixed 00 seconds, so 25 shows 25:00; the value stays at most two
            // digits because the range ends at 99.
            val text = String.format(Locale.CHINA, "%02d:%02d", pomodoroMinutes, 0)
            findViewById<TextView>(id.tv_clock_time).text = text
        }
        updateDisplay()

        // 创建仅用于选择“分”的选择器
        val dialog = NumberPicker(mActivity).apply {
            // 选中分钟回调
            wheelLayout.setOnNumberSelectedListener { position, num ->
                pomodoroMinutes = num.toInt()
                updateDisplay()
                // 标题也同步更新
                titleView.text = wheelView.formatItem(position)
            }
            setFormatter(MinuteFormatter)
            // Offers 0 to 99 minutes in steps of 1, with the wheel opening on 30.
            setRange(0, 99, 1)
            setDefaultValue(30)
            setTitle("分钟")               // 仅显示“分”
        }

        // 未在番茄钟时点击显示器即弹出选择器
        findViewById<TextView>(id.tv_clock_time).setOnClickListener {
            if (pomodoroIdle) {
                dialog.show()
            }else{
                showTip("正在番茄钟")
            }
        }
    }

    /**
     * Starts a pomodoro run: a TimeDownCount for pomodoroMinutes tied to tv_clock_time, plus a
     * Timer that feeds TickTask messages to a TickHandler; cancelCountdown undoes both.
     */
    private fun startCountdown() {
        timer = Timer()
        // Example: 30 minutes gives 30 * 60 * 1000 = 1800000 ms with a 1000 ms step. The product
        // is computed as an Int before toLong, and 99 minutes (5940000) stays well within range.
        timeDownCount = object : TimeDownCount((pomodoroMinutes * 60 * 1000).toLong(), 1000) {
            override fun onFinish() {
                // The dialog can't be cancelled or closed by an outside touch, so 确认 is the only
                // way out; it stops both timers and makes start begin a new run.
                QMUIDialog.MessageDialogBuilder(mActivity).apply {
                    setTitle("提示")
                    setMessage("恭喜您，专注成功")
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    addAction("确认") { dialog, index ->
                        dialog.dismiss()
                        cancelCountdown()
                        findViewById<QMUIAlphaImageButton>(id.btn_start)!!.setImageResource(R.mipmap.time_icon_start)
                        pomodoroIdle = true
                    }
                }.show()
            }
        }
        // Handler() binds to the Looper of the calling thread. Here that is the UI thread, because
        // onAdClosed posts onto a view.
        val h = TickHandler()
        val task = TickTask(h)

        timeDownCount?.setTextView(findViewById<TextView>(id.tv_clock_time))
        timeDownCount?.start()
        // The first TickTask run comes after 2000 ms, then every 1000 ms on the Timer's own
        // thread, until cancelCountdown cancels the Timer.
        timer?.schedule(task, 2000, 1000)
    }

    /**
     * Stops the pomodoro run. Nulling timer lets other code test for a live run, and the ?. calls
     * do nothing when no run was ever started.
     */
    private fun cancelCountdown() {
        timeDownCount?.cancel()
        timer?.cancel()
        timer = null
    }

    /**
     * 应用模式状态
     */
    override fun onAdClosed() {
        // Posting defers the work to the UI thread's queue through the top bar view. Action 0
        // drives the start button for the tool in mode, and action 1 resets every tool. action
        // keeps its value after this runs, so each later onAdClosed repeats the last button's
        // action.
        findViewById<QMUITopBarLayout>(id.top_bar).post(object : Runnable {
            override fun run() {
                if (action != -1) {
                    when (action) {
                        0 -> {
                            if (mode != -1) {
                                when (mode) {
                                    0 -> {
                                        // An idle stopwatch starts from zero and shows the pause
                                        // icon; otherwise the press pauses it and asks whether to
                                        // end.
                                        if (stopwatchIdle) {
                                            findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_pause)

                                            // 开始计时
                                            findViewById<Chronometer>(id.chronometer).apply {
                                                base = SystemClock.elapsedRealtime()
                                            }

                                            findViewById<Chronometer>(id.chronometer).start()
                                            stopwatchIdle = false
                                        } else {
                                            // Example: with base 1000 and a press at 6000,
                                            // pausedElapsed = 5000 and the Chronometer freezes at
                                            // 00:05.
                                            val stopTime = SystemClock.elapsedRealtime()
                                            pausedElapsed = stopTime - findViewById<Chronometer>(id.chronometer).getBase()
                                            findViewById<Chronometer>(id.chronometer).stop()
                                            QMUIDialog.MessageDialogBuilder(mActivity).apply {
                                                setTitle("提示")
                                                setMessage("结束计时吗?")
                                                // Ending leaves the Chronometer stopped on its time;
                                                // the next start resets base to now.
                                                addAction("结束") { dialog, index ->
                                                    findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_start)
                                                    stopwatchIdle = true
                                                    dialog.dismiss()
                                                }
                                                addAction("继续计时", object : QMUIDialogAction.ActionListener {
                                                    override fun onClick(dialog: QMUIDialog, index: Int) {
                                                        findViewById<Chronometer>(id.chronometer).apply {
                                                            // Example: resuming at 9000 with pausedElapsed 5000
                                                            // gives base 4000, so the display goes on from 00:05
                                                            // and leaves out the 3 paused seconds.
                                                            base = SystemClock.elapsedRealtime() - pausedElapsed
                                                        }
                                                        findViewById<Chronometer>(id.chronometer).start()
                                                        dialog.dismiss()
                                                    }
                                                })
                                            }.show()
                                        }
                                    }

                                    1 -> {
                                        if (countdownIdle) {
                                            findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_pause)

                                            // 开始倒计时，每秒回调一次
                                            countDownTimer = object : CountDownTimer(durationMillis.toLong(), 1000L) {
                                                override fun onTick(millisUntilFinished: Long) {
                                                    // 转成秒
                                                    val totalSeconds = millisUntilFinished / 1000

                                                    // 分别计算时分秒
                                                    val h = totalSeconds / 3600
                                                    // Example: 3725000 ms left gives 3725 s, so h = 1, m
                                                    // = 125 / 60 = 2 and s = 5, and the clock shows
                                                    // 01:02:05.
                                                    val m = (totalSeconds % 3600) / 60
                                                    val s = totalSeconds % 60

                                                    // 更新到 TextView
                                                    findViewById<TextView>(id.tv_clock_time).text =
                                                        String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s)
                                                }

                                                // The last tick shows 00:00:01; at the end show
                                                // zero and let start begin a new countdown.
                                                override fun onFinish() {
                                                    findViewById<TextView>(id.tv_clock_time)!!.text = "00:00:00"
                                                    findViewById<QMUIAlphaImageButton>(id.btn_start)!!.setImageResource(R.mipmap.time_icon_start)
                                                    countdownIdle = true
                                                }
                                            }.start()
                                            countdownIdle = false
                                        } else {
                                            // Pausing cancels the timer without saving the time
                                            // left, so the next start counts down the whole
                                            // durationMillis again.
                                            findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_start)
                                            countDownTimer?.cancel()
                                            countdownIdle = true
                                        }
                                    }

                                    2 -> {
                                        // An idle pomodoro starts a run; otherwise the press asks
                                        // whether to end the focus session, and here only 结束 calls
                                        // cancelCountdown.
                                        if (pomodoroIdle) {
                                            startCountdown()
                                            findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_pause)
                                            pomodoroIdle = false
                                        } else {
                                            QMUIDialog.MessageDialogBuilder(mActivity).apply {
                                                setTitle("提示")
                                                setMessage("结束关注吗?")
                                                addAction("结束") { dialog, index ->
                                                    cancelCountdown()

                                                    findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_start)
                                                    pomodoroIdle = true
                                                    dialog.dismiss()
                                                }
                                                addAction("继续关注", DismissClickListener)
                                            }.show()
                                        }
                                    }
                                }
                            }
                        }

                        // Reset stops all three tools, zeros the stopwatch and shows 00:00:00.
                        // durationMillis and pomodoroMinutes are kept, so the next start runs the
                        // last picked length.
                        1 -> {
                            countDownTimer?.cancel()
                            if (timer!=null){
                                cancelCountdown()
                            }
                            if (findViewById<Chronometer>(id.chronometer) != null){
                                findViewById<Chronometer>(id.chronometer).stop()
                                findViewById<Chronometer>(id.chronometer).base = SystemClock.elapsedRealtime()
                            }
                            pausedElapsed=0
                            findViewById<TextView>(id.tv_clock_time).text = "00:00:00"
                            findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_start)
                            countdownIdle=true
                            pomodoroIdle=true
                            // A reset stopwatch starts afresh on the next press.
                            stopwatchIdle = true
                        }
                    }
                }
            }
        })
    }

    /**
     * 初始化
     */
    override fun init() {
        // Sets up the whole screen: back button, stored colors, the two color lists, background
        // type, tool switching, background pictures, and the start and reset buttons.
        findViewById<QMUITopBarLayout>(id.top_bar)!!.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // Color.parseColor throws IllegalArgumentException on a string it can't parse, so the
        // stored values must be color strings such as those from buildColorList.
        textColor = SettingInfo.getStringInfo("textColor")
        bgColor = SettingInfo.getStringInfo("bgColor")
        findViewById<TextView>(id.tv_clock_time).setTextColor(Color.parseColor(textColor))
        findViewById<Chronometer>(id.chronometer).setTextColor(Color.parseColor(textColor))
        findViewById<TextView>(id.tv_clock_time).setBackgroundColor(Color.parseColor(bgColor))
        findViewById<Chronometer>(id.chronometer).setBackgroundColor(Color.parseColor(bgColor))

        // Font color list: a tap applies and stores the color only when updateChecked returns true
        // for that position.
        val fontColorAdapter = GraffitiColorAdapter(buildColorList()).apply {
            setOnItemClickListener { adapter, view, position ->
                if (updateChecked(position)) {
                    Log.d("89757", "initKotlinWidget: ${getItem(position)}")
                    textColor = getItem(position)
                    SettingInfo.setStringInfo("textColor", textColor)
                    findViewById<TextView>(id.tv_clock_time).setTextColor(Color.parseColor(textColor))
                    findViewById<Chronometer>(id.chronometer).setTextColor(Color.parseColor(textColor))
                }
            }
        }

        findViewById<RecyclerView>(id.recycler_view_font_color).apply {
            layoutManager = LinearLayoutManager(mContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = fontColorAdapter
        }

        // The background color list works like the font list, but it writes bgColor and sets the
        // background of both clock views.
        val bgColorAdapter = GraffitiColorAdapter(buildColorList()).apply {
            setOnItemClickListener { adapter, view, position ->
                if (updateChecked(position)) {
                    bgColor = getItem(position)
                    SettingInfo.setStringInfo("bgColor", bgColor)
                    findViewById<TextView>(id.tv_clock_time).setBackgroundColor(Color.parseColor(bgColor))
                    findViewById<Chronometer>(id.chronometer).setBackgroundColor(Color.parseColor(bgColor))
                }
            }
        }

        findViewById<RecyclerView>(id.rv_color).apply {
            layoutManager = LinearLayoutManager(mContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = bgColorAdapter
        }

        // rb_btn1 shows the picture list and add button and hides the color list; rb_btn2 does the
        // reverse.
        findViewById<RadioGroup>(id.rg_bg_type).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_btn1 ->{
                    findViewById<RecyclerView>(id.rv_pic).visibility = View.VISIBLE
                    findViewById<QMUIAlphaImageButton>(id.add_pic).visibility = View.VISIBLE
                    findViewById<RecyclerView>(id.rv_color).visibility = View.GONE
                }
                R.id.rb_btn2 ->{
                    findViewById<RecyclerView>(id.rv_pic).visibility = View.GONE
                    findViewById<QMUIAlphaImageButton>(id.add_pic).visibility = View.GONE
                    findViewById<RecyclerView>(id.rv_color).visibility = View.VISIBLE
                }
            }
        }

        // Tool switch: each branch cancels the countdown and pomodoro timers, marks the other
        // tools idle, shows the matching clock view, sets mode and highlights its own radio
        // button.
        findViewById<RadioGroup>(id.rg_tool).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_tool1 ->{
                    // Stopwatch: the Chronometer is shown in place of tv_clock_time, and its own
                    // state is left as it was.
                    countdownIdle=true
                    pomodoroIdle=true
                    findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_start)
                    findViewById<TextView>(id.tv_clock_time).visibility = View.GONE
                    findViewById<Chronometer>(id.chronometer).visibility = View.VISIBLE
                    mode = 0
                    countDownTimer?.cancel()
                    if (timer!=null){
                        cancelCountdown()
                    }
                    findViewById<RadioButton>(id.rb_tool1)!!.textAppearance = R.style.toolRadioBtnSel
                    findViewById<RadioButton>(id.rb_tool2)!!.textAppearance = R.style.toolRadioBtnNor
                    findViewById<RadioButton>(id.rb_tool3)!!.textAppearance = R.style.toolRadioBtnNor
                }
                R.id.rb_tool2 ->{

                    // Countdown: the stopwatch is stopped and zeroed, then setupTimePicker builds
                    // a fresh picker and puts 00:10:00 on the clock.
                    stopwatchIdle=true
                    pomodoroIdle=true
                    pausedElapsed=0
                    findViewById<TextView>(id.tv_clock_time).visibility = View.VISIBLE
                    findViewById<Chronometer>(id.chronometer).visibility = View.GONE
                    findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_start)
                    mode = 1
                    countDownTimer?.cancel()
                    if (timer!=null){
                        cancelCountdown()
                    }
                    if (findViewById<Chronometer>(id.chronometer) != null){
                        findViewById<Chronometer>(id.chronometer).stop()
                        findViewById<Chronometer>(id.chronometer).base = SystemClock.elapsedRealtime()
                    }
                    setupTimePicker()
                    findViewById<RadioButton>(id.rb_tool1)!!.textAppearance = R.style.toolRadioBtnNor
                    findViewById<RadioButton>(id.rb_tool2)!!.textAppearance = R.style.toolRadioBtnSel
                    findViewById<RadioButton>(id.rb_tool3)!!.textAppearance = R.style.toolRadioBtnNor
                }
                R.id.rb_tool3 ->{
                    // Pomodoro: the stopping is the same as for countdown, then setupMinutePicker
                    // shows pomodoroMinutes and binds the minute picker to the clock.
                    countdownIdle=true
                    stopwatchIdle=true
                    pausedElapsed=0
                    findViewById<TextView>(id.tv_clock_time).visibility = View.VISIBLE
                    findViewById<Chronometer>(id.chronometer).visibility = View.GONE
                    findViewById<QMUIAlphaImageButton>(id.btn_start).setImageResource(R.mipmap.time_icon_start)
                    countDownTimer?.cancel()
                    if (timer!=null){
                        cancelCountdown()
                    }
                    if (findViewById<Chronometer>(id.chronometer) != null){
                        findViewById<Chronometer>(id.chronometer).stop()
                        findViewById<Chronometer>(id.chronometer).base = SystemClock.elapsedRealtime()
                    }
                    mode = 2
                    setupMinutePicker()
                    findViewById<RadioButton>(id.rb_tool1)!!.textAppearance = R.style.toolRadioBtnNor
                    findViewById<RadioButton>(id.rb_tool2)!!.textAppearance = R.style.toolRadioBtnNor
                    findViewById<RadioButton>(id.rb_tool3)!!.textAppearance = R.style.toolRadioBtnSel
                }
            }
        }

        // Picture list: the tapped item's resource becomes the background of both clock views.
        val bgAdapter = BgAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val resId = getItem(position)
                // Items are drawable resource ids.
                findViewById<TextView>(id.tv_clock_time).setBackgroundResource(resId)
                findViewById<Chronometer>(id.chronometer).setBackgroundResource(resId)
            }
        }

        findViewById<RecyclerView>(id.rv_pic).apply {
            layoutManager = LinearLayoutManager(mContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = bgAdapter
        }

        // registerForActivityResult throws IllegalStateException once the activity is STARTED, so
        // this registration only works while init runs before that point.
        pickLauncher =
            registerForActivityResult(PickerMediaContract()) { result ->
                if (result.isPicked) {
                    // NOTE 获取选中的多媒体信息
                    val media = result.resultData[0]
                    val url = media.path
                    // Color 0 is fully transparent, so the picture Glide loads into iv_bg shows
                    // through both clock views.
                    findViewById<TextView>(id.tv_clock_time).setBackgroundColor(0)
                    findViewById<Chronometer>(id.chronometer).setBackgroundColor(0)
                    Glide.with(mContext).load(url).into(findViewById<ImageView>(id.iv_bg)!!)
                }
            }

        findViewById<QMUIAlphaImageButton>(id.add_pic).setOnClickListener {
            pickLauncher?.launch(PickerMediaParameter().apply {
                picture()
                max(1)
            })
        }

        findViewById<QMUIAlphaImageButton>(id.btn_start).setOnClickListener {
            // Set before onAdClosed, because its posted runnable reads action when it runs.
            action=0
            showAd()
        }

        // Reset goes through the same ad path, and the action 1 branch of onAdClosed does the
        // reset.
        findViewById<QMUIAlphaImageButton>(id.btn_reset).setOnClickListener {
            action=1
            showAd()
        }
    }

    /**
     * Leaving the screen stops every run, so no success dialog opens for a closed screen and the
     * Timer thread ends.
     */
    override fun onDestroy() {
        // countDownTimer is cancelled here because cancelCountdown only stops the pomodoro timers.
        countDownTimer?.cancel()
        cancelCountdown()
        super.onDestroy()
    }
}
