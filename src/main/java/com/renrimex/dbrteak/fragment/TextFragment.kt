/*
 * Edits the text, colors, background and alignment of a floating text window, and previews each
 * change in tv_title. Every picker writes to the fields below, and pushes the same change to
 * FloatTextView only while TextService.isRunning, so a window already on screen updates live. The
 * edit button stores the current text and calls showAd. Once the ad finishes, onAdFinished opens
 * the window through MainActivity, but only if no service is running yet. A drawable pick resets
 * bgImagePath, an image pick resets bgResource, and the color tab resets both.
 */
package com.renrimex.dbrteak.fragment

import android.graphics.Color
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.renrimex.dbrteak.FloatWindow.service.TextService
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.FloatWindow.view.FloatTextView
import com.renrimex.dbrteak.activity.MainActivity
import com.renrimex.dbrteak.ad.AdFragment
import com.renrimex.dbrteak.adapter.BgAdapter
import com.renrimex.dbrteak.adapter.GraffitiColorAdapter
import com.renrimex.dbrteak.util.SimpleTextWatcher
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import com.quexin.pickmedialib.PickerMediaResult
import daoshu.com.jishi.R

class TextFragment : AdFragment() {
    private var textColor = "#f44336"
    private var bgColor = "#ffffff"
    private var floatingText = "悬浮文字"
    /**
     * A value of -1 means no drawable is chosen. It is set by BgAdapter clicks and reset by an
     * image pick or by switching to the color tab.
     */
    private var bgResource = -1
    /**
     * An empty string means no picked image. This and bgResource are the background values handed
     * to showTextFloatWindow.
     */
    private var bgImagePath = ""

    private var pickMediaLauncher: ActivityResultLauncher<PickerMediaParameter>? = null
    /**
     * Called once per adapter, so the two color pickers never share a list instance. Every entry
     * must be a string that Color.parseColor accepts, because the click handlers parse the chosen
     * item directly.
     */
    private fun createColorList(): ArrayList<String> {
        val colorList = ArrayList<String>()


        colorList.add("#FFFFFFFF")
        colorList.add("#FF000000")
        colorList.add("#f44336")
        colorList.add("#e91e63")
        colorList.add("#9c27b0")
        colorList.add("#673ab7")
        colorList.add("#3f51b5")
        colorList.add("#2196f3")
        colorList.add("#03a9f4")
        colorList.add("#00bcd4")
        colorList.add("#009688")
        colorList.add("#4caf50")
        colorList.add("#8bc34a")
        colorList.add("#cddc39")
        colorList.add("#ffeb3b")
        colorList.add("#ffc107")
        colorList.add("#ff9800")
        colorList.add("#ff5722")
        colorList.add("#795548")
        colorList.add("#9e9e9e")
        colorList.add("#607d8b")
        return colorList
    }

    fun updateTitleText() {
        requireView().findViewById<TextView>(R.id.tv_title).text = this.floatingText
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_text
    }

    override fun initViews() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("悬浮文字")
        // The stored values replace the field defaults, and both are parsed at once. A stored
        // string that is not a valid color makes Color.parseColor throw here, before any view is
        // wired.
        textColor = SettingInfo.getStringInfo("textColor")
        bgColor = SettingInfo.getStringInfo("bgColor")
        requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(textColor))
        requireView().findViewById<TextView>(R.id.tv_title).setBackgroundColor(Color.parseColor(bgColor))

        // Each edit updates the field, the preview and, if the service is running, the live
        // window. Typed text therefore reaches an open window without going through the edit
        // button.
        requireView().findViewById<EditText>(R.id.et_input).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                floatingText = s.toString()
                updateTitleText()
                if (TextService.isRunning) {
                    FloatTextView.updateText(floatingText)
                }
            }
        })

        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_edit).setOnClickListener {

            // This re-reads the input so floatingText is current before the ad. The text is shown
            // later, in onAdFinished.
            floatingText = requireView().findViewById<EditText>(R.id.et_input).text.toString()

            showAd()
        }



        val fontColorAdapter = GraffitiColorAdapter(createColorList()).apply {
            setOnItemClickListener { _, _, position ->
                if (updateChecked(position)) {
                    Log.d("89757", "initKotlinWidget: " + getItem(position))
                    textColor = getItem(position)

                    SettingInfo.setStringInfo("textColor", textColor)

                    requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(textColor))
                    if (TextService.isRunning) {
                        FloatTextView.updateColor("textColor", Color.parseColor(textColor))
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view_font_color).layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        (requireView().findViewById<RecyclerView>(R.id.recycler_view_font_color).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.recycler_view_font_color).adapter = fontColorAdapter



        val colorAdapter = GraffitiColorAdapter(createColorList()).apply {
            setOnItemClickListener { _, _, position ->
                if (updateChecked(position)) {

                    bgColor = getItem(position)

                    SettingInfo.setStringInfo("bgColor", bgColor)

                    requireView().findViewById<TextView>(R.id.tv_title).setBackgroundColor(Color.parseColor(bgColor))
                    // On a running window, this sets the color and also swaps the background
                    // drawable to bg_tans. The live window then shows the color rather than any
                    // earlier picture.
                    if (TextService.isRunning) {
                        FloatTextView.updateColor("bgColor", Color.parseColor(bgColor))
                        FloatTextView.updateBackgroundRes(R.drawable.bg_tans)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_color).layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        (requireView().findViewById<RecyclerView>(R.id.rv_color).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false


        requireView().findViewById<RecyclerView>(R.id.rv_color).adapter = colorAdapter

        // Tab rb_btn1 shows the picture choices and hides the colors. Tab rb_btn2 does the reverse
        // and clears both picture fields, so a window opened later is passed no picture.
        requireView().findViewById<RadioGroup>(R.id.rg_tab_main).setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_btn1 -> {
                    requireView().findViewById<RecyclerView>(R.id.rv_pic).visibility = View.VISIBLE
                    requireView().findViewById<QMUIAlphaImageButton>(R.id.add_pic).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_color).visibility = View.GONE

                }
                R.id.rb_btn2 -> {
                    bgResource = -1
                    bgImagePath = ""
                    requireView().findViewById<RecyclerView>(R.id.rv_pic).visibility = View.GONE
                    requireView().findViewById<QMUIAlphaImageButton>(R.id.add_pic).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_color).visibility = View.VISIBLE

                }
            }
        })

        requireView().findViewById<RadioGroup>(R.id.rg_tab_main_2).setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_style1 -> {
                    requireView().findViewById<TextView>(R.id.tv_title).gravity = (Gravity.START)
                    if (TextService.isRunning) {
                        // The alignment codes are 0 for START and 1 for CENTER_HORIZONTAL.
                        // onAdFinished uses the same mapping.
                        FloatTextView.updateGravity(0)
                    }
                }
                R.id.rb_style2 -> {
                    requireView().findViewById<TextView>(R.id.tv_title).gravity = (Gravity.CENTER_HORIZONTAL)
                    if (TextService.isRunning) {
                        FloatTextView.updateGravity(1)
                    }
                }
            }
        })

        val bgAdapter = BgAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_pic).layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_pic).adapter = bgAdapter
        // A drawable pick clears bgImagePath, so only one kind of picture stays selected. The live
        // window's color is set to 0, which is fully transparent, before the drawable is applied.
        bgAdapter.setOnItemClickListener { _, _, position ->

            bgImagePath = ""

            bgResource = bgAdapter.getItem(position)
            requireView().findViewById<TextView>(R.id.tv_title).setBackgroundResource(bgAdapter.getItem(position))

            if (TextService.isRunning) {
                FloatTextView.updateColor("bgColor", 0)
                FloatTextView.updateBackgroundRes(bgResource)
            }
        }


        // The callback runs after the picker returns, and nothing changes unless isPicked is true.
        // Only element 0 of resultData is read, which matches the max(1) limit set in add_pic's
        // handler.
        pickMediaLauncher = registerForActivityResult(PickerMediaContract(), object : ActivityResultCallback<PickerMediaResult> {
            override fun onActivityResult(result: PickerMediaResult?) {
                if (result!!.isPicked) {
                    bgResource = -1
                    bgImagePath = result.resultData[0].path
                    // The preview's own background becomes transparent (0), and the picked file is
                    // loaded into iv_bg with Glide.
                    requireView().findViewById<TextView>(R.id.tv_title).setBackgroundColor(0)
                    Glide.with(mContext).load(bgImagePath).into(
                            requireView().findViewById<ImageView>(R.id.iv_bg))
                    // 设置背景
                    if (TextService.isRunning) {
                        // This mirrors the drawable path: the color is cleared first, and then the
                        // image path is handed to the window.
                        FloatTextView.updateColor("bgColor", 0)
                        FloatTextView.updateBackgroundPath(bgImagePath)
                    }
                }
            }
        })

        requireView().findViewById<QMUIAlphaImageButton>(R.id.add_pic).setOnClickListener {
            // When the launcher has been registered, this builds a picture-only request for a
            // single item and starts the picker. The picker's result then arrives in the callback
            // above.
            pickMediaLauncher?.let { launcher ->
                val input = PickerMediaParameter()
                input.picture()
                input.max(1)
                launcher.launch(input)
            }
        }

        // Shows the initial floatingText in the preview before the user types anything.
        updateTitleText()

    }
    /**
     * Runs after the ad. The work is posted to the top bar's message queue, so it executes on a
     * later pass of the main thread. When no service is running, the gravity code is taken from
     * rg_tab_main_2: rb_style2 gives 1 and anything else gives 0. That gravity is set before
     * MainActivity opens the window with the current text and background fields.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).post {
            if (!TextService.isRunning) {
                FloatTextView.updateGravity(if (requireView().findViewById<RadioGroup>(R.id.rg_tab_main_2).checkedRadioButtonId == R.id.rb_style2) 1 else 0)
                (mActivity as MainActivity).showTextFloatWindow(floatingText, bgResource, bgImagePath)
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
