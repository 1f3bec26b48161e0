/*
 * Wheel formatter that shows each item followed by the unit 分钟.
 */
package com.renrimex.dbrteak.activity

import com.github.gzuliyujiang.wheelview.contract.WheelFormatter

object MinuteFormatter : WheelFormatter {
    override fun formatItem(item: Any): String {
        return "$item 分钟"
    }
}
