package com.renrimex.dbrteak.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.renrimex.dbrteak.util.SimpleSeekBarListener
import daoshu.com.jishi.R

/**
 * Popup for choosing any colour with red, green and blue bars (0..255), starting from
 * initialColor ("#rrggbb"; white if it does not parse). 确定 hands the colour to the listener
 * and closes the popup.
 */
class ColorSelectDialog(
    activity: Activity,
    private val title: String,
    private val initialColor: String,
    private val listener: OnColorSelectedListener
) : CenterPopupView(activity) {

    fun interface OnColorSelectedListener {
        fun onColorSelected(dialog: ColorSelectDialog, color: Int)
    }

    private lateinit var seekBarRed: SeekBar
    private lateinit var seekBarGreen: SeekBar
    private lateinit var seekBarBlue: SeekBar

    override fun getImplLayoutId(): Int = R.layout.barrage_dialog_color_select

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_color_dialog_title)!!.text = title
        seekBarRed = findViewById(R.id.seek_bar_red)!!
        seekBarGreen = findViewById(R.id.seek_bar_green)!!
        seekBarBlue = findViewById(R.id.seek_bar_blue)!!
        val start = try {
            Color.parseColor(initialColor)
        } catch (e: IllegalArgumentException) {
            Color.WHITE
        }
        seekBarRed.progress = Color.red(start)
        seekBarGreen.progress = Color.green(start)
        seekBarBlue.progress = Color.blue(start)
        val barListener = object : SimpleSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updatePreview()
            }
        }
        seekBarRed.setOnSeekBarChangeListener(barListener)
        seekBarGreen.setOnSeekBarChangeListener(barListener)
        seekBarBlue.setOnSeekBarChangeListener(barListener)
        updatePreview()
        findViewById<Button>(R.id.btn_color_ok)!!.setOnClickListener {
            listener.onColorSelected(this, getSelectedColor())
            dismiss()
        }
    }

    /** The opaque colour the three bars make. */
    private fun getSelectedColor(): Int = Color.rgb(seekBarRed.progress, seekBarGreen.progress, seekBarBlue.progress)

    private fun updatePreview() {
        val color = getSelectedColor()
        findViewById<View>(R.id.view_color_preview)!!.setBackgroundColor(color)
        findViewById<TextView>(R.id.tv_color_value)!!.text = String.format("#%06x", color and 0xffffff)
    }
}
