package com.renrimex.dbrteak.adapter

import android.graphics.Color
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import daoshu.com.jishi.R

/**
 * Colour swatches; the checked one shows a mark that stays readable on its colour.
 */
class GraffitiColorAdapter(list: List<String?>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_graffiti_color, list.filterNotNull().toMutableList()) {
    private var checkedPosition = -1

    override fun convert(holder: BaseViewHolder, item: String) {
        val color = Color.parseColor(item)
        holder.setBackgroundColor(R.id.v_color, color)
        holder.setImageResource(R.id.iv_check, if (ColorUtils.isLightColor(color)) R.mipmap.ic_select_3 else R.mipmap.ic_select_4)
        holder.setGone(R.id.iv_check, holder.adapterPosition != checkedPosition)
    }

    /**
     * Checks the swatch at position; true when it becomes the checked one, false if it already was.
     */
    fun updateChecked(position: Int): Boolean {
        if (position == checkedPosition) return false
        val old = checkedPosition
        checkedPosition = position
        if (old != -1) notifyItemChanged(old)
        notifyItemChanged(position)
        return true
    }
}
