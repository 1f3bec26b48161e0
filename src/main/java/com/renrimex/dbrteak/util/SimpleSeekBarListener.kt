package com.renrimex.dbrteak.util

import android.widget.SeekBar

/**
 * SeekBar listener with empty bodies, so callers override only what they need.
 */
open class SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
