/*
 * Lets the user set up a floating clock and shows a live preview clock that is redrawn every
 * second by a Timer. The user can choose the text colour, a background colour, a built-in
 * background drawable or a picked photo, and 12- or 24-hour time. The two colours are saved
 * through SettingInfo and read back in init. While TimeService runs, each change is also pushed
 * straight to FloatWindowView. The show button calls showAd, and onAdClosed then calls
 * showFloatWindow, which checks overlay permission, starts TimeService and, 500 ms later, sends
 * the time format and background to it over EventBus.
 */
package com.renrimex.dbrteak.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.renrimex.dbrteak.FloatWindow.service.TimeService
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.FloatWindow.view.FloatWindowView
import com.renrimex.dbrteak.ad.AdActivity
import com.renrimex.dbrteak.adapter.BgAdapter
import com.renrimex.dbrteak.adapter.GraffitiColorAdapter
import com.renrimex.dbrteak.entity.ImageEvent
import com.renrimex.dbrteak.entity.TimeEvent
import com.renrimex.dbrteak.util.PermissionUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import com.quexin.pickmedialib.PickerMediaResult
import daoshu.com.jishi.R
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_suspension.*
import org.greenrobot.eventbus.EventBus

/**
 * The preview views and the floating window take their state from the fields below, and the click
 * listeners in init change those fields.
 */
class SuspensionActivity : AdActivity() {

    private var textColor: String = "#f44336"
    private var bgColor: String = "#ffffff"
    /**
     * -1 means no built-in drawable is chosen. It is always reset to -1 whenever a photo is picked
     * or the colour tab is checked.
     */
    private var bgResId = -1
    /**
     * An empty path means no photo is picked. It is cleared whenever a built-in drawable is chosen
     * or the colour tab is checked, so at most one of bgResId and bgImagePath is set by those
     * paths.
     */
    private var bgImagePath: String = ""
    /**
     * Passed to TimeUtils.millis2String on each tick. "hh" gives 12-hour time with no AM/PM
     * marker, for example 15:04 shows as 03:04:00, while "HH" gives 15:04:00.
     */
    private var timePattern = "hh:mm:ss"
    /**
     * 0 stands for rb_time1 (12-hour) and 1 for rb_time2 (24-hour). It is sent in TimeEvent and
     * passed to showFloatWindow.
     */
    private var timeFormat = 0

    /**
     * Written only by showFloatWindow and read by startTimeService's delayed post.
     */
    private var timeStyle = 0

    private val timer = Timer()
    /**
     * A TimerTask can be scheduled only once, so scheduleClock must run at most once per activity.
     * The task runs on the Timer's thread, so it hands the view update to the UI thread.
     */
    private val clockTask: TimerTask = object : TimerTask() {
        override fun run() {
            runOnUiThread(Runnable { updateClock() })
        }
    }

   private lateinit var overlayPermissionLauncher: ActivityResultLauncher<Intent>
   private var picLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    override fun getLayoutId(): Int = R.layout.activity_suspension

    /**
     * The show button leads here through showAd. The post defers the check to the UI message
     * queue, and the window is not shown again while the service is already running.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        topBar.post(object:Runnable {
            override fun run() {
                if (!TimeService.isRunning) {
                    showFloatWindow(timeFormat, bgResId, bgImagePath)
                }
            }
        })
    }

    fun scheduleClock() {
        // First tick at once, then roughly every 1000 ms with fixed delay, so the preview seconds
        // keep advancing.
        timer.schedule(clockTask, 0, 1000)
    }

    override fun onDestroy() {
        // Stops the clock's Timer thread with the screen.
        timer.cancel()
        super.onDestroy()
    }

    fun updateClock() {
        // Guards against the synthetic view lookup returning null, so a late tick does nothing
        // instead of crashing.
        if (null != tv_clock_time) {
            tv_clock_time.setText(TimeUtils.millis2String(System.currentTimeMillis(), timePattern))
        }
    }

    /**
     * Loads the saved colours over the field defaults before painting the preview.
     * Color.parseColor throws IllegalArgumentException if a stored string is not a valid colour.
     */
    override fun init() {
        topBar.setTitle("悬浮设置")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        scheduleClock()
        textColor = SettingInfo.getStringInfo("textColor")
        bgColor = SettingInfo.getStringInfo("bgColor")
        tv_clock_time.setTextColor(Color.parseColor(textColor))
        tv_preview_hint.setTextColor(Color.parseColor(textColor))
        tv_preview_label.setTextColor(Color.parseColor(textColor))
        tv_preview_tip.setTextColor(Color.parseColor(textColor))
        tv_clock_time.setBackgroundColor(Color.parseColor(bgColor))
        // Each adapter gets its own list from createColorList, so the text and background pickers
        // keep separate checked states.
        val adapter = GraffitiColorAdapter(createColorList())
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The click acts only when updateChecked returns true.
                if (adapter.updateChecked(position)) {
                    Log.d("89757", "initKotlinWidget: " + adapter.getItem(position))
                    textColor = adapter.getItem(position)
                    SettingInfo.setStringInfo("textColor",textColor)
                    tv_clock_time.setTextColor(Color.parseColor(textColor))
                    tv_preview_hint.setTextColor(Color.parseColor(textColor))
                    tv_preview_label.setTextColor(Color.parseColor(textColor))
                    tv_preview_tip.setTextColor(Color.parseColor(textColor))
                    if(TimeService.isRunning) {
                        FloatWindowView.updateColor("textColor",Color.parseColor(textColor))
                    }
                }
            }
        })
        recycler_view_font_color.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        // The cast assumes the default animator, which is a SimpleItemAnimator. With change
        // animations off, re-binding for the checked mark does not cross-fade.
        val itemAnimator = (recycler_view_font_color.getItemAnimator() as SimpleItemAnimator)
        itemAnimator.setSupportsChangeAnimations(false)
        recycler_view_font_color.setAdapter(adapter)

        val bgColorAdapter = GraffitiColorAdapter(createColorList())
        bgColorAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                if (bgColorAdapter.updateChecked(position)) {
                    bgColor = bgColorAdapter.getItem(position)
                    SettingInfo.setStringInfo("bgColor",bgColor)
                    tv_clock_time.setBackgroundColor(Color.parseColor(bgColor))
                    if(TimeService.isRunning) {
                        FloatWindowView.updateColor("bgColor",Color.parseColor(bgColor))
                        // Besides the colour, the running window's background is set to the
                        // bg_tans drawable, which replaces any image set earlier.
                        FloatWindowView.setBackgroundRes(R.drawable.bg_tans)
                    }
                }
            }
        })
        rv_color.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        val bgItemAnimator = (rv_color.getItemAnimator() as SimpleItemAnimator)
        bgItemAnimator.setSupportsChangeAnimations(false)
        rv_color.setAdapter(bgColorAdapter)

        rg_bg.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(
                group: RadioGroup,
                checkedId: Int
            ) {
                // rb_btn1 shows the picture choices. rb_btn2 shows the colours and clears both
                // image fields, so a later ImageEvent carries no image.
                when (checkedId) {
                    R.id.rb_btn1 -> {
                        //组件联动
                        rv_pic.visibility = View.VISIBLE
                        add_pic.visibility = View.VISIBLE
                        rv_color.visibility = View.GONE
                    }
                    R.id.rb_btn2 -> {
                        //组件联动
                        bgResId = -1
                        bgImagePath = ""
                        rv_pic.visibility = View.GONE
                        add_pic.visibility = View.GONE
                        rv_color.visibility = View.VISIBLE
                    }
                }
            }

        })
        rg_time.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(
                group: RadioGroup,
                checkedId: Int
            ) {
                when (checkedId) {
                    R.id.rb_time1 -> {
                        timePattern = "hh:mm:ss"
                        timeFormat = 0
                        // Only subscribers are told here. The preview picks up the new timePattern
                        // on its next tick, within about a second.
                        EventBus.getDefault().post(TimeEvent(timeFormat))
                    }
                    R.id.rb_time2 ->{
                        timePattern = "HH:mm:ss"
                        timeFormat = 1
                        EventBus.getDefault().post(TimeEvent(timeFormat))
                    }
                }
            }

        })
        val picAdapter = BgAdapter()
        // Built-in backgrounds are shown in a two-column grid.
        rv_pic.setLayoutManager(GridLayoutManager(mActivity, 2))
        rv_pic.setAdapter(picAdapter)
        picAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                // Choosing a built-in drawable drops any picked photo. For example, path "/a.jpg"
                // with bgResId -1 becomes path "" with bgResId set to the item's resource id.
                bgImagePath = ""
                bgResId = picAdapter.getItem(position)
                tv_clock_time.setBackgroundResource(picAdapter.getItem(position))
                if(TimeService.isRunning) {
                    FloatWindowView.updateColor("bgColor",Color.TRANSPARENT)
                    FloatWindowView.setBackgroundRes(bgResId)
                }
            }
        })

        // The launcher is registered once here. It is nullable, and the click handler uses ?.let,
        // so a click made before registration does nothing.
        picLauncher = registerForActivityResult(PickerMediaContract(), object : ActivityResultCallback<PickerMediaResult> {
            override fun onActivityResult(result: PickerMediaResult) {
                if (result.isPicked()) {
                    bgResId = -1
                    // The parameter below limits the pick to one picture, so only the first result
                    // is used.
                    bgImagePath = result.resultData[0].path
                    // The clock's colour is cleared so that iv_bg, which Glide fills with the
                    // photo, shows through.
                    tv_clock_time.setBackgroundColor(Color.TRANSPARENT)
                    Glide.with(mContext)
                        .load(bgImagePath)
                        .into(iv_bg)

                    if(TimeService.isRunning) {
                        FloatWindowView.updateColor("bgColor", Color.TRANSPARENT)
                        FloatWindowView.setBackgroundPath(bgImagePath)
                    }
                }
            }
        })


        add_pic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                picLauncher?.let {
                    it.launch(PickerMediaParameter().apply {
                        picture()
                        max(1)
                    })
                }
            }
        })

        // Runs when the user comes back from the overlay settings screen. Permission is checked
        // again, and the service starts only if it has been granted; otherwise nothing happens.
        overlayPermissionLauncher = registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {
                    if (PermissionUtil.hasOverlayPermission(mActivity)) {
                        startTimeService()
                    }
                }
            }
        )

        btn_show_float.setOnClickListener {
            // The ad's close callback, onAdClosed, continues the flow to showFloatWindow.
            showAd()
        }
    }
    /**
     * Below Android M, overlay permission is granted at install time, so no runtime check is
     * needed. The arguments are stored only after startTimeService is called. This still works
     * because startTimeService reads them in a post delayed by 500 ms. For example, a timeStyle of
     * 1 from onAdClosed is in the field by the time the events are sent.
     */
    fun showFloatWindow(timeStyle: Int, bgResId: Int, imagePath: String) {
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(mActivity)
        } else {
            true
        }
        if (hasPermission) {
            //启动服务
            startTimeService()
        } else {
            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("温馨提示")
                .setMessage("您暂未开启悬浮窗权限，开启后才可以悬浮展示")
                .addAction(
                    "取消",
                    QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() }
                )
                .addAction(
                    "去开启",
                    object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            val intent =
                                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                            // A "package:" URI opens the overlay setting for this app rather than
                            // the list of all apps.
                            intent.data = Uri.parse("package:$packageName")
                            overlayPermissionLauncher.launch(intent)
                        }

                    }
                ).create(R.style.CustomDialog)
                .show()
        }
        this.timeStyle = timeStyle
        this.bgResId = bgResId
        bgImagePath = imagePath
    }

    /**
     * Returns a fresh list of 21 colour strings. The first two are 8-digit ARGB and the rest are
     * 6-digit RGB; Color.parseColor accepts both forms.
     */
    private fun createColorList(): ArrayList<String> {
        val data: ArrayList<String> = ArrayList()
        val colors = arrayOf(
            "#FFFFFFFF",
            "#FF000000",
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
            "#f44336",
            "#e91e63",
            "#9c27b0",
            "#673ab7",
            "#3f51b5",
            "#2196f3",
            "#03a9f4",
            "#00bcd4",
            "#607d8b"
        )
        for (index in 0 until colors.size) {
            data.add(colors[index])
        }
        return data
    }

    private fun startTimeService() {
        // The events are posted 500 ms after startService rather than at once. A plain EventBus
        // post is not sticky, so it reaches only subscribers that are already registered.
        startService(Intent(this@SuspensionActivity, TimeService::class.java))
        topBar.postDelayed(object : Runnable {
            override fun run() {
                EventBus.getDefault().post(TimeEvent(timeStyle))
                // Both values are sent together. The receiver has to tell which one is set: a
                // resource id of -1 and an empty path mean unset.
                EventBus.getDefault().post(ImageEvent(bgResId, bgImagePath))
            }

        }, 500)

    }


}
