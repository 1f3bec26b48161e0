package com.renrimex.dbrteak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import daoshu.com.jishi.R

/**
 * The built-in background pictures; each item is a drawable resource id.
 */
class BgAdapter : BaseQuickAdapter<Int, BaseViewHolder>(
    R.layout.item_bg,
    mutableListOf(R.mipmap.bg_pic_1, R.mipmap.bg_pic_2, R.mipmap.bg_pic_3, R.mipmap.bg_pic_4)
) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_bg_item, item)
    }
}
