package com.renrimex.dbrteak.ad

import android.app.Activity

/**
 * Stand-in for the ad manager: it only remembers the activity and the switch; no ad is loaded.
 */
class AdManager private constructor() {
    private var activity: Activity? = null
    private var enabled = false

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
