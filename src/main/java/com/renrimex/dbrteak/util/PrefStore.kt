package com.renrimex.dbrteak.util

import android.content.Context
import android.content.SharedPreferences

/**
 * A named SharedPreferences file with the reads and writes the screens use.
 */
class PrefStore(context: Context, name: String) {
    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun clear() = prefs.edit().clear().apply()
}
