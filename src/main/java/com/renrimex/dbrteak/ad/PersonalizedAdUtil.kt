package com.renrimex.dbrteak.ad

import com.blankj.utilcode.util.SPUtils

/**
 * The personalized-ad switch, kept in preferences. On until the user turns it off.
 */
object PersonalizedAdUtil {
    private const val KEY = "personalized_ad"

    @JvmStatic
    fun isEnabled(): Boolean = SPUtils.getInstance().getBoolean(KEY, true)

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        SPUtils.getInstance().put(KEY, enabled)
    }
}
