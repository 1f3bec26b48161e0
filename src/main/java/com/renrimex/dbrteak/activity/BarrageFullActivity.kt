package com.renrimex.dbrteak.activity

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.renrimex.dbrteak.ad.AdActivity
import com.renrimex.dbrteak.entity.BarrageModel
import daoshu.com.jishi.R

/**
 * Full-screen barrage: reads the BarrageModel saved under "barrage", fills the screen with its
 * background colour and moves its text from the right edge to the left, pass after pass, until a
 * tap closes the screen. A pass takes 12 s slow (-1), 8 s normal (0) or 4 s fast (1).
 */
class BarrageFullActivity : AdActivity() {
    private var scrollView: View? = null
    private var scrollFrame: Runnable? = null

    override fun getLayoutId(): Int = R.layout.activity_barrage_full

    override fun init() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val data = SPUtils.getInstance().getString("barrage")
        val model = if (data == "") BarrageModel() else Gson().fromJson(data, BarrageModel::class.java)
        // Blank colours mean white text on black, as on the barrage tab.
        val fontColor = if (model.fontColor == "") "#ffffff" else model.fontColor
        val bgColor = if (model.bgColor == "") "#000000" else model.bgColor

        val root = findViewById<FrameLayout>(R.id.fl_barrage_full)!!
        val textView = findViewById<TextView>(R.id.tv_barrage_full)!!
        root.setBackgroundColor(Color.parseColor(bgColor))
        textView.setTextColor(Color.parseColor(fontColor))
        textView.textSize = model.fontSize
        textView.text = model.text
        // The text may be wider than the screen, so its view gets the whole line's width.
        val params = textView.layoutParams
        params.width = textView.paint.measureText(model.text).toInt() + textView.paddingLeft + textView.paddingRight + 1
        textView.layoutParams = params
        // Kept off screen until the first pass starts.
        textView.translationX = resources.displayMetrics.widthPixels.toFloat()
        root.setOnClickListener { finish() }
        root.post { startScrolling(root, textView, model.speed) }
    }

    private fun startScrolling(root: View, textView: TextView, speed: Int) {
        if (isFinishing || isDestroyed) return
        // Falls back to the screen and the set widths if layout has not measured the views yet.
        val from = (if (root.width > 0) root.width else resources.displayMetrics.widthPixels).toFloat()
        val to = -(if (textView.width > 0) textView.width else textView.layoutParams.width).toFloat()
        val duration = when (speed) {
            -1 -> 12000L
            0 -> 8000L
            else -> 4000L
        }
        val startTime = SystemClock.uptimeMillis()
        // A frame loop placed by the clock rather than an animator, so the text keeps moving pass
        // after pass also when the system's animator duration scale is 0 (animations turned off).
        // The short delay gives about one step a frame and leaves the looper idle in between.
        val frame = object : Runnable {
            override fun run() {
                val fraction = ((SystemClock.uptimeMillis() - startTime) % duration).toFloat() / duration
                textView.translationX = from + (to - from) * fraction
                root.postOnAnimationDelayed(this, FRAME_DELAY)
            }
        }
        scrollView = root
        scrollFrame = frame
        frame.run()
    }

    override fun onStart() {
        super.onStart()
        scrollFrame?.let { scrollView?.postOnAnimationDelayed(it, FRAME_DELAY) }
    }

    // No frames while the screen is hidden; onStart resumes them.
    override fun onStop() {
        scrollFrame?.let { scrollView?.removeCallbacks(it) }
        super.onStop()
    }

    override fun onDestroy() {
        scrollFrame?.let { scrollView?.removeCallbacks(it) }
        scrollFrame = null
        super.onDestroy()
    }

    companion object {
        private const val FRAME_DELAY = 10L
    }
}
