/*
 * Labels each wheel item by appending a minutes unit after the item's string form.
 */
package com.renrimex.dbrteak.fragment

import com.github.gzuliyujiang.wheelview.contract.WheelFormatter

internal object MinuteFormatter : WheelFormatter {
    override fun formatItem(item: Any): String {
        return "$item 分钟"
    }
}
