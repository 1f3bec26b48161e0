package com.renrimex.dbrteak.util

/**
 * Colour swatches of the barrage pickers. Position 0 is the custom-colour entry (""), every later
 * item is a "#rrggbb" string Color.parseColor accepts.
 */
object ColorPresets {
    @JvmStatic
    fun getColors(): MutableList<String> = mutableListOf(
        "",
        "#ffffff", "#000000", "#f44336", "#e91e63", "#9c27b0",
        "#673ab7", "#3f51b5", "#2196f3", "#03a9f4", "#00bcd4",
        "#009688", "#4caf50", "#8bc34a", "#ffeb3b", "#ff9800"
    )
}
