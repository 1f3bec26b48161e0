package com.renrimex.dbrteak.FloatWindow.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import com.blankj.utilcode.util.TimeUtils
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.FloatWindow.view.FloatWindowView
import com.renrimex.dbrteak.entity.ImageEvent
import com.renrimex.dbrteak.entity.TimeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shared code of TimeService and TimeService2: each shows its own floating clock window that ticks every second,
 * in the saved colours, and follows TimeEvent / ImageEvent while it runs.
 */
abstract class ClockWindowService : Service() {

    var floatView: FloatWindowView? = null
        private set

    private lateinit var windowManager: WindowManager
    private val handler = Handler(Looper.getMainLooper())

    /**
     * "hh:mm:ss" (12-hour) until a TimeEvent of type 1 asks for "HH:mm:ss".
     */
    private var timePattern = "hh:mm:ss"

    private val tick = object : Runnable {
        override fun run() {
            showTime()
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Sets the isRunning flag in the concrete service's companion.
     */
    protected abstract fun markRunning(running: Boolean)

    /**
     * The window's distance from the top of the screen, so two clock windows do not cover each other.
     */
    protected abstract val windowTopDp: Int

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = FloatWindowView(this)
        view.applyColor("textColor", Color.parseColor(SettingInfo.getStringInfo("textColor")))
        view.applyColor("bgColor", Color.parseColor(SettingInfo.getStringInfo("bgColor")))

        val params = overlayParams(Gravity.TOP or Gravity.START, (windowTopDp * resources.displayMetrics.density).toInt())
        view.addToWindow(windowManager, params)
        floatView = view
        markRunning(true)
        tick.run()
    }

    private fun showTime() {
        floatView?.text = TimeUtils.millis2String(System.currentTimeMillis(), timePattern)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeEvent(event: TimeEvent) {
        timePattern = if (event.type == 1) "HH:mm:ss" else "hh:mm:ss"
        showTime()
    }

    /**
     * A picture path wins over a drawable id; with neither, the picture goes and the colour shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageEvent(event: ImageEvent) {
        val view = floatView ?: return
        if (event.path.isNotEmpty()) {
            view.applyBackgroundPath(event.path)
        } else if (event.resId != -1) {
            view.applyBackgroundRes(event.resId)
        } else {
            view.clearBackgroundPicture()
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        floatView?.removeFromWindow(windowManager)
        floatView = null
        EventBus.getDefault().unregister(this)
        markRunning(false)
        super.onDestroy()
    }
}
