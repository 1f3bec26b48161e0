package com.renrimex.dbrteak.FloatWindow.service

/**
 * The second floating clock window, separate from TimeService's and shown below it.
 */
class TimeService2 : ClockWindowService() {

    override val windowTopDp: Int = 160

    override fun markRunning(running: Boolean) {
        isRunning = running
    }

    companion object {
        @JvmStatic
        var isRunning = false
    }
}
