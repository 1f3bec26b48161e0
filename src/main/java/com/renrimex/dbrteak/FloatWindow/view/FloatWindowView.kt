package com.renrimex.dbrteak.FloatWindow.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The floating clock's window: the time text over a background colour, with an optional background picture
 * (a built-in drawable or a picked file) stretched over the colour. The picture is drawn in onDraw, so it never
 * changes the window's size.
 */
class FloatWindowView(context: Context) : TextView(context) {

    /**
     * Background colour under the picture and the text; 0 is transparent.
     */
    var bgColor: Int = Color.TRANSPARENT
        private set

    /**
     * Background picture drawn over the colour; null means none.
     */
    var bgPicture: Drawable? = null
        private set

    init {
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        gravity = Gravity.CENTER
        textSize = 28f
        setSingleLine()
    }

    /**
     * "textColor" sets the time's colour, "bgColor" the background colour; other keys are ignored.
     */
    fun applyColor(key: String, color: Int) {
        when (key) {
            "textColor" -> setTextColor(color)
            "bgColor" -> {
                bgColor = color
                invalidate()
            }
        }
    }

    fun applyBackgroundRes(resId: Int) {
        bgPicture = ContextCompat.getDrawable(context, resId)
        invalidate()
    }

    /**
     * Uses the picture file at path as the background; a file that cannot be decoded leaves no picture.
     */
    fun applyBackgroundPath(path: String) {
        val bitmap = decodeScaledPicture(path)
        bgPicture = if (bitmap != null) BitmapDrawable(resources, bitmap) else null
        invalidate()
    }

    fun clearBackgroundPicture() {
        bgPicture = null
        invalidate()
    }

    /**
     * Adds this view as an overlay window and makes it a target of the live changes below.
     */
    fun addToWindow(windowManager: WindowManager, params: WindowManager.LayoutParams) {
        windowManager.addView(this, params)
        liveViews.add(this)
    }

    fun removeFromWindow(windowManager: WindowManager) {
        liveViews.remove(this)
        windowManager.removeView(this)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(bgColor)
        bgPicture?.let {
            it.setBounds(scrollX, scrollY, scrollX + width, scrollY + height)
            it.draw(canvas)
        }
        super.onDraw(canvas)
    }

    companion object {
        /**
         * The floating clock windows now showing; the screens' live changes apply to each of them.
         */
        private val liveViews = ArrayList<FloatWindowView>()

        @JvmStatic
        fun updateColor(key: String, color: Int) {
            for (view in liveViews) {
                view.applyColor(key, color)
            }
        }

        @JvmStatic
        fun setBackgroundRes(resId: Int) {
            for (view in liveViews) {
                view.applyBackgroundRes(resId)
            }
        }

        @JvmStatic
        fun setBackgroundPath(path: String) {
            for (view in liveViews) {
                view.applyBackgroundPath(path)
            }
        }
    }
}
