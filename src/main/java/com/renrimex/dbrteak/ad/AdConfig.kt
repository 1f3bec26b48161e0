package com.renrimex.dbrteak.ad

/**
 * Ad settings. Stand-in: this build shows no ads, so ads are closed and no usage limit is
 * configured.
 */
object AdConfig {
    var adClosed = true
    var adMode = 0
    private var timesLimit = ""

    @JvmStatic
    fun getTimesLimit(): String = timesLimit
}
