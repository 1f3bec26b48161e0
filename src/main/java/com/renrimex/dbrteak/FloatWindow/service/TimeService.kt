/*
 * Clock window placed 80 dp from the top, keeping its running state in its own companion flag.
 */
package com.renrimex.dbrteak.FloatWindow.service

/**
 * The first floating clock window.
 */
class TimeService : ClockWindowService() {

    override val windowTopDp: Int = 80

    override fun markRunning(running: Boolean) {
        isRunning = running
    }

    companion object {
        @JvmStatic
        var isRunning = false
    }
}
