package com.renrimex.dbrteak.FloatWindow.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The floating text window's content. Two layers: the frame's background holds the picture (a
 * drawable or a picked image) and the text view's own background holds the colour, so a colour 0
 * lets the picture show through.
 */
class FloatTextView(context: Context) : FrameLayout(context) {
    val textView = TextView(context)

    init {
        val padding = (12 * resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textView.gravity = toGravity(gravityCode)
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    companion object {
        /**
         * The view in the window showing now; TextService sets it when it adds the window and
         * clears it when it removes it. The entry points below do nothing while it is null.
         */
        @JvmStatic
        var showing: FloatTextView? = null

        /**
         * The last alignment code, kept so a window opened later starts with it.
         */
        private var gravityCode = 0

        private fun toGravity(code: Int) = if (code == 1) Gravity.CENTER_HORIZONTAL else Gravity.START

        @JvmStatic
        fun updateText(text: String) {
            showing?.textView?.text = text
        }

        /**
         * key "textColor" sets the text colour, "bgColor" the colour behind the text.
         */
        @JvmStatic
        fun updateColor(key: String, color: Int) {
            val view = showing ?: return
            when (key) {
                "textColor" -> view.textView.setTextColor(color)
                "bgColor" -> view.textView.setBackgroundColor(color)
            }
        }

        /**
         * 0 aligns the text to the start, 1 centres it horizontally.
         */
        @JvmStatic
        fun updateGravity(code: Int) {
            gravityCode = code
            showing?.textView?.gravity = toGravity(code)
        }

        @JvmStatic
        fun updateBackgroundRes(resId: Int) {
            showing?.setBackgroundResource(resId)
        }

        /**
         * Decodes the picture at path, scaled down to at most about 1024 px a side; an unreadable
         * file leaves the background as it is.
         */
        @JvmStatic
        fun updateBackgroundPath(path: String) {
            val view = showing ?: return
            val bitmap = decodeScaledPicture(path) ?: return
            view.background = BitmapDrawable(view.resources, bitmap)
        }
    }
}
