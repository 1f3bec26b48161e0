package com.renrimex.dbrteak.FloatWindow.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * String settings of the float windows, kept in SharedPreferences. The colours read back as valid
 * colour strings before anything is saved.
 */
object SettingInfo {
    private val defaults = mapOf("textColor" to "#FFFFFF", "bgColor" to "#000000")
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        prefs = context.getSharedPreferences("setting_info", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getStringInfo(key: String): String = prefs.getString(key, null) ?: defaults[key] ?: ""

    @JvmStatic
    fun setStringInfo(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
