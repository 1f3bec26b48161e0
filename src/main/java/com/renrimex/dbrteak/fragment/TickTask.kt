/*
 * A TimerTask that, each time it runs on the Timer's thread, sends a new Message with what = 1 to
 * its handler.
 */
package com.renrimex.dbrteak.fragment

import android.os.Message
import java.util.TimerTask

class TickTask internal constructor(private val handler: TickHandler) : TimerTask() {
    override fun run() {
        val message = Message()
        message.what = 1
        handler.sendMessage(message)
    }
}
