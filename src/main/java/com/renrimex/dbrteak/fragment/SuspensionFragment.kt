/*
 * A fragment that lets the user style a clock preview (text colour, background colour or picture,
 * 12- or 24-hour time). It saves the colours through SettingInfo and passes each change straight
 * to whichever float window is running, through FloatWindowView's static methods. The quick-entry
 * buttons store a code in action and call showAd. When the ad finishes, onAdFinished reads that
 * code and either opens an activity or asks MainActivity to show a float window with the current
 * timeType, picResId and picPath. Most view lookups use !!, so initViews and onAdFinished must run
 * while the view exists.
 */
package com.renrimex.dbrteak.fragment

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.renrimex.dbrteak.FloatWindow.service.TimeService
import com.renrimex.dbrteak.FloatWindow.service.TimeService2
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.FloatWindow.view.FloatWindowView
import com.renrimex.dbrteak.R as AppR
import com.renrimex.dbrteak.activity.CalenderActivity
import com.renrimex.dbrteak.activity.ClockAlarmActivity
import com.renrimex.dbrteak.activity.MainActivity
import com.renrimex.dbrteak.activity.PhotographActivity
import com.renrimex.dbrteak.activity.RecordRestActivity
import com.renrimex.dbrteak.activity.SecondActivity
import com.renrimex.dbrteak.activity.SendMiddleActivity
import com.renrimex.dbrteak.activity.SetPersonalizedActivity
import com.renrimex.dbrteak.activity.ToolActivity
import com.renrimex.dbrteak.ad.AdFragment
import com.renrimex.dbrteak.adapter.BgAdapter
import com.renrimex.dbrteak.adapter.GraffitiColorAdapter
import com.renrimex.dbrteak.entity.TimeEvent
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import daoshu.com.jishi.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.startActivity

/**
 * Quick-entry codes written to action by the buttons below and read in onAdFinished: 0 and 7
 * open the two float windows, 1 to 6 open activities, and -1 means nothing is pending.
 * 8 and 9 open the transfer (SendMiddleActivity) and settings (SetPersonalizedActivity) screens.
 */
class SuspensionFragment : AdFragment() {

    /**
     * 当前字体颜色
     */
    private var textColor = "#000000"

    /**
     * 浮动窗背景颜色
     */
    private var bgColor = "#FE8E8C"

    /**
     * 时间格式
     */
    private var timeFormat = "hh:mm:ss"

    /**
     * 背景图片
     */
    private var picResId = -1
    /**
     * Set by a button click before showAd is called; onAdFinished reads it later to
     * decide what to open.
     */
    private var action = -1
    /**
     * 0 means the 12-hour "hh" pattern and 1 the 24-hour "HH" pattern; rg_time_format keeps it in
     * step with timeFormat, and it is passed on when a float window is opened.
     */
    private var timeType = 0

    /**
     * 浮动窗背景图片路径
     */
    private var picPath = ""
    /**
     * Stays null until initViews registers it, which is why add_pic launches it with a null-safe
     * call.
     */
    private var pickLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    /**
     * 在根布局中查找控件，视图未创建时返回 null
     */
    private fun <T : View> findViewById(id: Int): T? = view?.findViewById(id)

    /**
     * Called once for each colour adapter, so the font and background lists are separate ArrayList
     * instances holding the same 21 colours.
     */
    private fun buildColorList(): ArrayList<String?> {
        val colorList = ArrayList<String?>()
        // The first two entries use the 8-digit #AARRGGBB form and the rest use #RRGGBB;
        // Color.parseColor accepts both, so any item can be passed to it directly.
        val fontColor = arrayOf(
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
        for (i in fontColor.indices) {
            colorList.add(fontColor[i])
        }
        return colorList
    }

    /**
     * Does nothing when the view is not created; otherwise formats the current time with
     * timeFormat, e.g. 15:04:05 shows as "03:04:05" under "hh:mm:ss" and as "15:04:05" under
     * "HH:mm:ss".
     */
    fun updateClockTime() {
        if (findViewById<TextView>(AppR.id.tv_clock_time) != null) {
            findViewById<TextView>(AppR.id.tv_clock_time)!!.text =
                TimeUtils.millis2String(System.currentTimeMillis(), timeFormat)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_suspension
    }

    override fun initViews() {
        // The banner goes into fl_ad first; the host is then cast to MainActivity, which throws
        // ClassCastException under any other activity.
        showBannerAd(findViewById<FrameLayout>(AppR.id.fl_ad))

        (mActivity as MainActivity).scheduleTimer()

        // Saved strings go through Color.parseColor, which throws IllegalArgumentException for any
        // value it cannot parse.
        textColor = SettingInfo.getStringInfo("textColor")
        bgColor = SettingInfo.getStringInfo("bgColor")
        findViewById<TextView>(AppR.id.tv_clock_time)!!.setTextColor(Color.parseColor(textColor))

        val fontColorAdapter = GraffitiColorAdapter(buildColorList())
        fontColorAdapter.setOnItemClickListener { _, _, position ->
            if (fontColorAdapter.updateChecked(position)) {
                Log.d("89757", "initKotlinWidget: " + fontColorAdapter.getItem(position))
                // Saving before updating the views means the next initViews starts from this
                // colour.
                textColor = fontColorAdapter.getItem(position)!!
                SettingInfo.setStringInfo("textColor", textColor)
                findViewById<TextView>(AppR.id.tv_clock_time)!!.setTextColor(Color.parseColor(textColor))
                // The two branches make at most one updateColor call per click: TimeService's
                // window comes first, and TimeService2's is used only when TimeService is stopped.
                // With neither running, only the preview changes.
                if (TimeService.isRunning) {
                    FloatWindowView.updateColor("textColor", Color.parseColor(textColor))
                }
                // TimeService2's window alone takes the same live changes.
                if (!TimeService.isRunning && TimeService2.isRunning) {
                    FloatWindowView.updateColor("textColor", Color.parseColor(textColor))
                }
            }
        }
        // The cast works with the default DefaultItemAnimator; turning off change animations lets
        // a newly checked swatch redraw in place rather than cross-fade.
        val rvFontColor = findViewById<RecyclerView>(AppR.id.recycler_view_font_color)!!
        rvFontColor.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        (rvFontColor.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvFontColor.adapter = fontColorAdapter

        // The same steps as the font picker, but for the background colour, saved under "bgColor".
        val bgColorAdapter = GraffitiColorAdapter(buildColorList())
        bgColorAdapter.setOnItemClickListener { _, _, position ->
            if (bgColorAdapter.updateChecked(position)) {
                bgColor = bgColorAdapter.getItem(position)!!
                SettingInfo.setStringInfo("bgColor", bgColor)
                findViewById<TextView>(AppR.id.tv_clock_time)!!.setBackgroundColor(Color.parseColor(bgColor))
                if (TimeService.isRunning) {
                    FloatWindowView.updateColor("bgColor", Color.parseColor(bgColor))
                    // Once the colour is set, the window's background resource is replaced with
                    // bg_tans, which removes any picture set earlier through setBackgroundRes.
                    FloatWindowView.setBackgroundRes(R.drawable.bg_tans)
                }
                if (!TimeService.isRunning && TimeService2.isRunning) {
                    FloatWindowView.updateColor("bgColor", Color.parseColor(bgColor))
                    FloatWindowView.setBackgroundRes(R.drawable.bg_tans)
                }
            }
        }
        val rvBgColor = findViewById<RecyclerView>(AppR.id.rv_color)!!
        rvBgColor.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        (rvBgColor.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvBgColor.adapter = bgColorAdapter

        // rb_btn1 shows the picture choices and hides the colour list; rb_btn2 does the reverse.
        findViewById<RadioGroup>(AppR.id.rg_bg_type)!!.setOnCheckedChangeListener { group: RadioGroup?, checkId: Int ->
            when (checkId) {
                R.id.rb_btn1 -> {
                    findViewById<View>(AppR.id.rv_pic)!!.visibility = View.VISIBLE
                    findViewById<View>(AppR.id.add_pic)!!.visibility = View.VISIBLE
                    findViewById<View>(AppR.id.rv_color)!!.visibility = View.GONE
                }
                R.id.rb_btn2 -> {
                    // Clearing both picture fields means a float window opened afterwards gets
                    // picResId -1 and no path.
                    picResId = -1
                    picPath = ""
                    findViewById<View>(AppR.id.rv_pic)!!.visibility = View.GONE
                    findViewById<View>(AppR.id.add_pic)!!.visibility = View.GONE
                    findViewById<View>(AppR.id.rv_color)!!.visibility = View.VISIBLE
                }
            }
        }
        // Only timeFormat and timeType change here; the preview text is redrawn the next time
        // updateClockTime runs.
        findViewById<RadioGroup>(AppR.id.rg_time_format)!!.setOnCheckedChangeListener { group: RadioGroup?, checkId: Int ->
            when (checkId) {
                R.id.rb_time1 -> {
                    timeFormat = "hh:mm:ss"
                    timeType = 0
                    // The new type is also broadcast as a TimeEvent through the default EventBus
                    // to any subscribers.
                    EventBus.getDefault().post(TimeEvent(timeType))
                }
                R.id.rb_time2 -> {
                    timeFormat = "HH:mm:ss"
                    timeType = 1
                    EventBus.getDefault().post(TimeEvent(timeType))
                }
            }
        }
        // Items are drawable resource ids; a click applies one to the preview and, when a window
        // is running, to that window.
        val bgAdapter = BgAdapter()
        val rvBg = findViewById<RecyclerView>(AppR.id.rv_pic)!!
        rvBg.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        rvBg.adapter = bgAdapter
        bgAdapter.setOnItemClickListener { _, _, position ->
            picPath = ""
            // picPath is cleared first so that only one background source, the resource id, is
            // handed on when a window opens.
            picResId = bgAdapter.getItem(position)
            findViewById<TextView>(AppR.id.tv_clock_time)!!.setBackgroundResource(bgAdapter.getItem(position))
            if (TimeService.isRunning) {
                // A colour int of 0 is fully transparent, so the window's colour background no
                // longer covers the picture resource set next.
                FloatWindowView.updateColor("bgColor", 0)
                FloatWindowView.setBackgroundRes(picResId)
            }
            if (!TimeService.isRunning && TimeService2.isRunning) {
                FloatWindowView.updateColor("bgColor", 0)
                FloatWindowView.setBackgroundRes(picResId)
            }
        }
        // AndroidX only accepts registration before the fragment is started, so the launcher is
        // created during setup and only launched from add_pic.
        pickLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicked) {
                picResId = -1
                // Index 0 is the only entry, because the request sets max(1); picResId goes back
                // to -1 so a path and a resource id are never both set.
                picPath = result.resultData[0].path
                // Removes the colour background from the preview text before Glide loads the
                // picture into iv_bg.
                findViewById<TextView>(AppR.id.tv_clock_time)!!.setBackgroundColor(Color.TRANSPARENT)
                Glide.with(mContext).load(picPath)
                    .into(findViewById<ImageView>(AppR.id.iv_bg)!!)
                if (TimeService.isRunning) {
                    FloatWindowView.updateColor("bgColor", 0)
                    FloatWindowView.setBackgroundPath(picPath)
                }
                if (!TimeService.isRunning && TimeService2.isRunning) {
                    FloatWindowView.updateColor("bgColor", 0)
                    FloatWindowView.setBackgroundPath(picPath)
                }
            }
        }

        findViewById<QMUIAlphaImageButton>(AppR.id.add_pic)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // picture() limits the picker to images and max(1) to a single choice.
                pickLauncher?.apply {
                    launch(
                        PickerMediaParameter().apply {
                            picture()
                            max(1)
                        }
                    )
                }
            }
        })

        // Each shortcut only records its code and starts the ad; the code is acted on later, in
        // onAdFinished.
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_float_time)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 0
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_float_time2)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 7
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_calendar)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 1
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_timer)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 2
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_second)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 3
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_record_rest)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 4
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_photograph)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 5
                showAd()
            }
        })
        findViewById<ImageView>(AppR.id.iv_clock_alarm)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 6
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_transfer)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 8
                showAd()
            }
        })
        findViewById<QMUIAlphaImageButton>(AppR.id.ib_set)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                action = 9
                showAd()
            }
        })

        // This runs after the saved textColor was applied, so tv_clock_time turns white here and
        // gets the saved colours back below.
        findViewById<TextView>(AppR.id.tv_clock_time)!!.setTextColor(Color.WHITE)
        findViewById<TextView>(AppR.id.tv_timer_time)!!.setTextColor(Color.WHITE)
        // The timer preview is reset to zero each time the view is built.
        findViewById<TextView>(AppR.id.tv_timer_time)!!.text = "00:00:00"
        // The preview then shows the saved colours again, as the float window will.
        findViewById<TextView>(AppR.id.tv_clock_time)!!.setTextColor(Color.parseColor(textColor))
        findViewById<TextView>(AppR.id.tv_clock_time)!!.setBackgroundColor(Color.parseColor(bgColor))
    }

    /**
     * Runs when AdFragment reports that the ad has finished, then dispatches the code last set in
     * action.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        // Posting to fl_ad runs the dispatch on the main thread after the current message, not
        // inside the ad callback.
        findViewById<FrameLayout>(AppR.id.fl_ad)!!.post(object : Runnable {
            override fun run() {
                // action is not reset after dispatch, so -1 only stops anything opening when no
                // button has been pressed since the fragment was created.
                if (action == -1) return
                when (action) {
                    // Code 0 does nothing if TimeService already runs; otherwise MainActivity
                    // receives the current type and background, e.g. (1, -1, path) after a 24-hour
                    // choice and a picked image.
                    0 -> {
                        // 显示计时浮窗
                        if (!TimeService.isRunning) {
                            (mActivity as MainActivity).showTimeFloatWindow(
                                timeType,
                                picResId,
                                picPath
                            )
                        }
                    }
                    1 -> {
                        startActivity<CalenderActivity>()
                    }
                    2 -> {
                        startActivity<ToolActivity>()
                    }
                    3 -> {
                        startActivity<SecondActivity>()
                    }
                    4 -> {
                        startActivity<RecordRestActivity>()
                    }
                    5 -> {
                        startActivity<PhotographActivity>()
                    }
                    6 -> {
                        startActivity<ClockAlarmActivity>()
                    }
                    8 -> {
                        startActivity<SendMiddleActivity>()
                    }
                    9 -> {
                        startActivity<SetPersonalizedActivity>()
                    }
                    // Code 7 does the same for the second window and does nothing while
                    // TimeService2 runs.
                    7 -> {
                        // 显示计时浮窗2
                        if (!TimeService2.isRunning) {
                            (mActivity as MainActivity).showTimeFloatWindow2(
                                timeType,
                                picResId,
                                picPath
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * Only calls AdFragment's version; nothing set up in initViews is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
