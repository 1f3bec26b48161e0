/*
 * Puts a FloatTextView in an overlay window, centred 80 dp below the top, and forwards bus events
 * to it through FloatTextView's static entry points, which act only on the view registered as
 * showing. onCreate registers that view before applying the saved colours, since those entry
 * points do nothing while nothing is showing. onDestroy removes the window, drops the
 * registration, unregisters from EventBus and clears the running flag.
 */
package com.renrimex.dbrteak.FloatWindow.service

import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.FloatWindow.view.FloatTextView
import com.renrimex.dbrteak.entity.ImageEvent2
import com.renrimex.dbrteak.entity.UpdateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the floating text window over other apps. The text comes with UpdateEvent, the
 * background with ImageEvent2; the colours are the saved ones in SettingInfo.
 */
class TextService : Service() {
    private lateinit var windowManager: WindowManager
    private var floatView: FloatTextView? = null

    companion object {
        @JvmStatic
        var isRunning = false
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // The 80 dp offset is turned into pixels; at density 2.75 that is (80 * 2.75).toInt() =
        // 220 px.
        val params = overlayParams(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (80 * resources.displayMetrics.density).toInt())

        val view = FloatTextView(this)
        windowManager.addView(view, params)
        floatView = view
        // This must come before the colour calls below, because updateColor returns at once while
        // showing is null.
        FloatTextView.showing = view
        FloatTextView.updateColor("textColor", Color.parseColor(SettingInfo.getStringInfo("textColor")))
        FloatTextView.updateColor("bgColor", Color.parseColor(SettingInfo.getStringInfo("bgColor")))
        isRunning = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: UpdateEvent) {
        FloatTextView.updateText(event.title)
    }

    /**
     * A drawable id or a picture path replaces the colour behind the text, as in the preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageEvent(event: ImageEvent2) {
        // The drawable id is checked first, so an event carrying both an id and a path uses the
        // drawable; with neither, nothing changes. The text's colour goes transparent so the
        // frame's picture shows through.
        if (event.resId != -1) {
            FloatTextView.updateColor("bgColor", Color.TRANSPARENT)
            FloatTextView.updateBackgroundRes(event.resId)
        } else if (event.path.isNotEmpty()) {
            FloatTextView.updateColor("bgColor", Color.TRANSPARENT)
            FloatTextView.updateBackgroundPath(event.path)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        floatView?.let { windowManager.removeView(it) }
        // The shared reference is cleared only if it still points at this service's view; a view
        // set there since is left in place.
        if (FloatTextView.showing === floatView) {
            FloatTextView.showing = null
        }
        floatView = null
        EventBus.getDefault().unregister(this)
        isRunning = false
    }
}
