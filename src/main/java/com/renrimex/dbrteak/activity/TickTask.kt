/*
 * TimerTask that, each time its Timer runs it, sends a new Message with what = 1 to the given
 * TickHandler.
 */
package com.renrimex.dbrteak.activity

import android.os.Message
import java.util.TimerTask

class TickTask(private val handler: TickHandler) : TimerTask() {
    override fun run() {
        // 创建一个Message并发送到Handler
        Message().apply {
            what = 1
            handler.sendMessage(this) // 将消息发送到Handler
        }
    }
}
