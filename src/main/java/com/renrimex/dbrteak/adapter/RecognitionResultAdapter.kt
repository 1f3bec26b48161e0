package com.renrimex.dbrteak.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrimex.dbrteak.entity.RecognitionResult
import daoshu.com.jishi.R
import kotlin.math.roundToInt

/**
 * The recognition results: each row shows the keyword and its score as a percentage.
 */
class RecognitionResultAdapter : BaseQuickAdapter<RecognitionResult.Item, BaseViewHolder>(R.layout.item_recognition_result) {
    override fun convert(holder: BaseViewHolder, item: RecognitionResult.Item) {
        holder.setText(R.id.tv_keyword, item.keyword ?: "")
        holder.setText(R.id.tv_score, "相似度 ${(item.score * 100).roundToInt()}%")
    }
}
