/*
 * Lets the user compose a line of barrage text and tune its font color, background color, size and
 * speed against a live preview, then saves those settings and opens a full-screen activity. One
 * BarrageModel field holds the shared state. restoreSettings loads it from SPUtils under the key
 * "barrage", and the listeners and the two color grids write to it as the user edits. onAdFinished
 * writes it back as JSON before launching BarrageFullActivity. The full-screen button goes through
 * the ad flow from AdFragment first, unless ads are marked closed.
 */
package com.renrimex.dbrteak.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renrimex.dbrteak.R as AppR
import com.renrimex.dbrteak.activity.BarrageFullActivity
import com.renrimex.dbrteak.ad.AdConfig
import com.renrimex.dbrteak.ad.AdFragment
import com.renrimex.dbrteak.util.ColorPresets
import com.renrimex.dbrteak.util.SimpleSeekBarListener
import com.renrimex.dbrteak.util.SimpleTextWatcher
import com.renrimex.dbrteak.entity.BarrageModel
import com.renrimex.dbrteak.view.ColorSelectDialog
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.lxj.xpopup.XPopup
import daoshu.com.jishi.R

class BarrageFragment : AdFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_barrage
    /**
     * Holds every edited setting. The color adapters read it while binding rows, so
     * restoreSettings must assign it before either picker is set up, or any access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var model:BarrageModel
    /**
     * Order matters here. restoreSettings fills model and the preview before the two pickers build
     * adapters that read model, and before the listeners below are attached.
     */
    override fun initViews() {

        requireView().findViewById<QMUITopBarLayout>(AppR.id.topbar)!!.setTitle("弹幕")
        restoreSettings()
        setupFontColorPicker()
        setupBgColorPicker()

        // Mirrors every edit of the input into the preview TextView; model.text is only copied
        // from the preview when onAdFinished saves.
        requireView().findViewById<EditText>(AppR.id.et_barrage)!!.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.text = s
            }
        })

        // The three speed options act as a radio group: each click stores -1, 0 or 1 in
        // model.speed, marks its own label with ic_select_1 and gives the other two ic_select_2.
        requireView().findViewById<TextView>(AppR.id.tv_speed_slow)!!.setOnClickListener{
            model.speed=-1
            requireView().findViewById<TextView>(AppR.id.tv_speed_slow)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_1,0,0,0)
            requireView().findViewById<TextView>(AppR.id.tv_speed_normal)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
            requireView().findViewById<TextView>(AppR.id.tv_speed_fast)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
        }
        requireView().findViewById<TextView>(AppR.id.tv_speed_normal)!!.setOnClickListener{
            model.speed=0
            requireView().findViewById<TextView>(AppR.id.tv_speed_slow)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
            requireView().findViewById<TextView>(AppR.id.tv_speed_normal)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_1,0,0,0)
            requireView().findViewById<TextView>(AppR.id.tv_speed_fast)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
        }
        requireView().findViewById<TextView>(AppR.id.tv_speed_fast)!!.setOnClickListener{
            model.speed=1
            requireView().findViewById<TextView>(AppR.id.tv_speed_slow)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
            requireView().findViewById<TextView>(AppR.id.tv_speed_normal)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
            requireView().findViewById<TextView>(AppR.id.tv_speed_fast)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_1,0,0,0)
        }

        // Progress maps straight to the preview text size in sp through the TextView.textSize
        // setter, so progress 24 gives 24sp, and the same float is stored as model.fontSize.
        requireView().findViewById<SeekBar>(AppR.id.seek_bar_font_size)!!.setOnSeekBarChangeListener(object :SimpleSeekBarListener(){
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                model.fontSize= progress.toFloat()
                requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.textSize= progress.toFloat()
            }
        })

        // When AdConfig.adClosed is true, the save-and-launch path in onAdFinished runs at once;
        // otherwise showAd() is called instead.
        requireView().findViewById<ImageButton>(AppR.id.btn_full_screen)!!.setOnClickListener {
            if (AdConfig.adClosed){
                onAdFinished()
            }else{
                showAd()
            }
        }

    }

    /**
     * Builds the 8-column font-color grid from ColorPresets.getColors(). Position 0 is not a
     * preset swatch: it shows a fixed icon and opens ColorSelectDialog for a custom color. Every
     * later position is a hex string that is parsed and drawn as an outlined, rounded swatch.
     */
    private fun setupFontColorPicker(){
        val colorAdapter = object :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_full_screen_font_color_select, ColorPresets.getColors()){
            override fun convert(holder: BaseViewHolder, item: String) {
                // Selection is an exact string match against model.fontColor. A custom color from
                // the dialog that is not written the same as a preset therefore leaves every
                // swatch after position 0 unmarked.
                if (holder.adapterPosition>0){
                    holder.setImageResource(R.id.iv_color,0)
                    val color=Color.parseColor(item)
                    // The iv_color background must be a GradientDrawable, or this cast throws
                    // ClassCastException.
                    // mutate() gives each swatch its own copy, since inflated
                    // drawables share their state.
                    val bg = holder.getView<View>(R.id.iv_color).background.mutate() as GradientDrawable
                    // Sets a 1dp border in the swatch color and a 15dp corner radius; the fill set
                    // below stays transparent unless this color is the selected one.
                    bg.setStroke(SizeUtils.dp2px(1f),color)
                    bg.cornerRadius= SizeUtils.dp2px(15f).toFloat()
                    if (model.fontColor==item){
                        bg.setColor(color)
                        holder.setGone(R.id.iv_select,false)
                        // The check icon is chosen by the swatch's lightness: a light fill gets
                        // ic_select_3 and a dark one gets ic_select_4.
                        holder.setImageResource(R.id.iv_select,if (ColorUtils.isLightColor(color)) R.mipmap.ic_select_3 else R.mipmap.ic_select_4)
                    }else{
                        bg.setColor(Color.TRANSPARENT)
                        holder.setGone(R.id.iv_select,true)
                    }
                }else{
                    holder.setImageResource(R.id.iv_color,R.mipmap.ic_full_screen_icon_3)
                    if (model.fontColor==item){
                        holder.setGone(R.id.iv_select,false)
                        holder.setImageResource(R.id.iv_select,R.mipmap.ic_select_3)
                    }else{
                        holder.setGone(R.id.iv_select,true)
                    }
                }
            }

        }
        // A preset click stores its string and rebinds the whole grid with notifyDataSetChanged,
        // so the previous swatch loses its fill and mark.
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (position>0){
                model.fontColor=colorAdapter.getItem(position)
                colorAdapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.setTextColor(Color.parseColor(model.fontColor))
            }else {
                val popupBuilder = XPopup.Builder(mContext)
                popupBuilder.isDestroyOnDismiss(true)

                // The dialog starts at the current font color, or #ffffff when it is empty. Its
                // callback turns the picked int back into a string with ColorUtils.int2RgbString
                // before storing it, then refreshes the grid and preview as a preset click does.
                val dialog = ColorSelectDialog(mActivity,
                    "字体颜色", if (model.fontColor == "") "#ffffff" else model.fontColor,
                    { _, color ->
                        model.fontColor = ColorUtils.int2RgbString(color)
                        colorAdapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.setTextColor(Color.parseColor(model.fontColor))
                    })
                popupBuilder.asCustom(dialog)
                dialog.show()
            }
        }
        requireView().findViewById<RecyclerView>(AppR.id.recycler_view_font_color)!!.layoutManager= GridLayoutManager(context,8)
        requireView().findViewById<RecyclerView>(AppR.id.recycler_view_font_color)!!.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(AppR.id.recycler_view_font_color)!!.adapter=colorAdapter
    }

    /**
     * Uses the same grid and selection rules as setupFontColorPicker, but bound to model.bgColor
     * and applied to the preview's background; the custom dialog starts from #000000 when the
     * stored color is empty.
     */
    private fun setupBgColorPicker(){
        val colorAdapter = object :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_full_screen_font_color_select, ColorPresets.getColors()){
            override fun convert(holder: BaseViewHolder, item: String) {
                if (holder.adapterPosition>0){
                    holder.setImageResource(R.id.iv_color,0)
                    val color=Color.parseColor(item)
                    val bg = holder.getView<View>(R.id.iv_color).background.mutate() as GradientDrawable
                    bg.setStroke(SizeUtils.dp2px(1f),color)
                    bg.cornerRadius= SizeUtils.dp2px(15f).toFloat()
                    if (model.bgColor==item){
                        bg.setColor(color)
                        holder.setGone(R.id.iv_select,false)
                        holder.setImageResource(R.id.iv_select,if (ColorUtils.isLightColor(color)) R.mipmap.ic_select_3 else R.mipmap.ic_select_4)
                    }else{
                        bg.setColor(Color.TRANSPARENT)
                        holder.setGone(R.id.iv_select,true)
                    }
                }else{
                    holder.setImageResource(R.id.iv_color,R.mipmap.ic_full_screen_icon_3)
                    if (model.bgColor==item){
                        holder.setGone(R.id.iv_select,false)
                        holder.setImageResource(R.id.iv_select,R.mipmap.ic_select_3)
                    }else{
                        holder.setGone(R.id.iv_select,true)
                    }
                }
            }

        }
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (position>0){
                model.bgColor=colorAdapter.getItem(position)
                colorAdapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.setBackgroundColor(Color.parseColor(model.bgColor))
            }else {
                val popupBuilder = XPopup.Builder(mContext)
                popupBuilder.isDestroyOnDismiss(true)

                val dialog = ColorSelectDialog(mActivity,
                    "背景颜色", if (model.bgColor == "") "#000000" else model.bgColor,
                    { _, color ->
                        model.bgColor = ColorUtils.int2RgbString(color)
                        colorAdapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.setBackgroundColor(Color.parseColor(model.bgColor))
                    })
                popupBuilder.asCustom(dialog)
                dialog.show()
            }
        }
        requireView().findViewById<RecyclerView>(AppR.id.recycler_view_bg_color)!!.layoutManager= GridLayoutManager(context,8)
        requireView().findViewById<RecyclerView>(AppR.id.recycler_view_bg_color)!!.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(AppR.id.recycler_view_bg_color)!!.adapter=colorAdapter
    }

    /**
     * The save and launch run inside a post() on the top bar, so the work happens on a later pass
     * of the main thread's queue rather than inside the ad callback. The preview text is copied
     * into model first. The whole model is then written as JSON under the same "barrage" key that
     * restoreSettings reads.
     */
    override fun onAdFinished(){
        super.onAdFinished()
        requireView().findViewById<QMUITopBarLayout>(AppR.id.topbar)!!.post(Runnable {
            model.text=requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.text.toString()
            SPUtils.getInstance().put("barrage",Gson().toJson(model))
            requireActivity().startActivity(Intent(requireActivity(), BarrageFullActivity::class.java))
        })
    }

    /**
     * Loads model from the JSON stored under "barrage", or a fresh BarrageModel when nothing is
     * stored, and fills empty colors with white text on black. Color.parseColor throws
     * IllegalArgumentException if a stored color string is not in a form it accepts.
     */
    private fun restoreSettings() {
        val data=SPUtils.getInstance().getString("barrage")
        model=if (data=="") BarrageModel() else Gson().fromJson(data,BarrageModel::class.java)
        if (model.fontColor==""){
            model.fontColor="#ffffff"
        }
        if (model.bgColor==""){
            model.bgColor="#000000"
        }
        requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.setTextColor(Color.parseColor(model.fontColor))
        requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.setBackgroundColor(Color.parseColor(model.bgColor))
        // The saved text and size come back too (before the watcher and bar listener are set).
        requireView().findViewById<EditText>(AppR.id.et_barrage)!!.setText(model.text)
        requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.text = model.text
        // The bar takes an Int, so a stored size such as 24.7 shows as 24 on the bar while the
        // preview keeps 24.7.
        requireView().findViewById<SeekBar>(AppR.id.seek_bar_font_size)!!.progress = model.fontSize.toInt()
        requireView().findViewById<TextView>(AppR.id.tv_barrage)!!.textSize = model.fontSize
        // A value of 0 marks normal and -1 marks slow; both then fall through to the last line,
        // which clears fast. Any other value marks fast and returns early, so that last line does
        // not clear it.
        when(model.speed){
            0 -> {
                requireView().findViewById<TextView>(AppR.id.tv_speed_slow)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
                requireView().findViewById<TextView>(AppR.id.tv_speed_normal)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_1,0,0,0)
            }
            -1 -> {
                requireView().findViewById<TextView>(AppR.id.tv_speed_slow)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_1,0,0,0)
                requireView().findViewById<TextView>(AppR.id.tv_speed_normal)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
            }
            else -> {
                requireView().findViewById<TextView>(AppR.id.tv_speed_slow)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
                requireView().findViewById<TextView>(AppR.id.tv_speed_normal)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
                requireView().findViewById<TextView>(AppR.id.tv_speed_fast)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_1,0,0,0)
                return
            }
        }
        requireView().findViewById<TextView>(AppR.id.tv_speed_fast)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_select_2,0,0,0)
    }

    override fun onDestroyView(){
        super.onDestroyView()
    }

}
