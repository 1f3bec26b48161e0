/*
 * Screen for composing a floating text overlay: the user types text, picks a text color, a
 * background color, a built-in background picture or a picked image, and an alignment, and a
 * preview view mirrors each choice. While TextService is running, each change is also pushed
 * straight to FloatTextView, so an overlay already on screen updates live. Text and background
 * colors are saved through SettingInfo and read back in init. Confirming captures the text and
 * shows an ad. When the ad closes, the overlay permission is checked, with a detour through system
 * settings if it is missing, and TextService is started, then sent its title and background
 * through EventBus events after a short delay.
 */
package com.renrimex.dbrteak.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.renrimex.dbrteak.FloatWindow.service.TextService
import com.renrimex.dbrteak.FloatWindow.service.TimeService
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.FloatWindow.view.FloatTextView
import com.renrimex.dbrteak.ad.AdActivity
import com.renrimex.dbrteak.adapter.BgAdapter
import com.renrimex.dbrteak.adapter.GraffitiColorAdapter
import com.renrimex.dbrteak.util.PermissionUtil
import com.renrimex.dbrteak.util.SimpleTextWatcher
import com.renrimex.dbrteak.entity.ImageEvent
import com.renrimex.dbrteak.entity.ImageEvent2
import com.renrimex.dbrteak.entity.TimeEvent
import com.renrimex.dbrteak.entity.UpdateEvent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import com.quexin.pickmedialib.PickerMediaResult
import kotlinx.android.synthetic.main.activity_text.*
import org.greenrobot.eventbus.EventBus

class TextActivity : AdActivity() {
    /**
     * Opens the system overlay-permission screen; its result callback, set in init, starts the
     * text float if permission was granted.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private var pickMediaLauncher: ActivityResultLauncher<PickerMediaParameter>? = null
    /**
     * These defaults hold only until init replaces both with the values stored in SettingInfo.
     */
    private var textColor = "#f44336"
    private var bgColor = "#ffffff"
    /**
     * This is the payload of the TimeEvent posted by startTimeFloat.
     */
    private var timeValue = 0
    /**
     * Holds the current text; the text watcher keeps it in step with et_input, and confirm
     * re-reads it from the field.
     */
    private var floatText = "悬浮文字"
    /**
     * These hold the background chosen on this screen: a built-in drawable id in bgResId or a
     * picked file in imagePath. Each assignment of one resets the other (bgResId to -1, imagePath
     * cleared), and rb_btn2 resets both, so at most one of them is set.
     */
    private var bgResId = -1
    private var imagePath = ""
    /**
     * Snapshot of the values passed to checkFloatPermission; the delayed events in startTextFloat
     * read these, not the live fields above.
     */
    private var floatResId = -1
    private var floatImagePath = ""
    /**
     * Sent to the service as UpdateEvent; it is taken from the title argument of
     * checkFloatPermission.
     */
    private var title = ""

    override fun getLayoutId() = daoshu.com.jishi.R.layout.activity_text

    override fun onAdClosed() {
        super.onAdClosed()
        // Show the floating text once the view is laid out, unless it is already showing
        topBar.post {
            if (!TextService.isRunning) {
                // Align the service with the current radio choice before starting it, using the
                // same codes as the rg_style listener.
                FloatTextView.updateGravity(if (rg_style.checkedRadioButtonId == daoshu.com.jishi.R.id.rb_style2) 1 else 0)
                checkFloatPermission(floatText, bgResId, imagePath)
            }
        }
    }

    /**
     * Builds a fresh list of 21 hex strings on each call, so the two adapters do not share one
     * list. Every entry must be accepted by Color.parseColor, because click handlers parse it
     * directly.
     */
    private fun createColorList(): ArrayList<String> {
        val list = arrayListOf<String>()
        val colors = arrayOf(
            "#FFFFFFFF", "#FF000000"
            , "#4caf50", "#8bc34a", "#cddc39"
            , "#ffeb3b", "#ffc107", "#ff9800"
            , "#ff5722", "#795548", "#9e9e9e"
            , "#f44336", "#e91e63", "#9c27b0"
            , "#673ab7", "#3f51b5", "#2196f3"
            , "#03a9f4", "#00bcd4", "#009688"
            , "#607d8b"
        )
        for (index in 0 until colors.size) {
            list.add(colors[index])
        }
        return list
    }

    /**
     * Mirrors floatText into the preview view; it runs on each edit and once at the end of init.
     */
    fun refreshTitle() {
        tv_title.text = floatText
    }

    override fun init() {
        topBar.setTitle("文字")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Stored values are parsed at once, so what SettingInfo returns must be a color string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        textColor = SettingInfo.getStringInfo("textColor")
        bgColor = SettingInfo.getStringInfo("bgColor")
        tv_title.setTextColor(Color.parseColor(textColor))
        tv_title.setBackgroundColor(Color.parseColor(bgColor))
        et_input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                floatText = s.toString()
                refreshTitle()
                // A running overlay gets each edit at once; otherwise the text waits in floatText
                // until the service starts.
                if (TextService.isRunning) {
                    FloatTextView.updateText(floatText)
                }
            }
        })
        // Returning from the overlay permission settings screen
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // registerForActivityResult has to be called before the activity is started, so it
                // stays in setup rather than in the dialog's click handler. The user may come back
                // without granting permission, which is why it is checked again here.
                if (PermissionUtil.hasOverlayPermission(mActivity)) {
                    startTextFloat()
                }
            }
        // This only captures the text and shows the ad; the overlay itself is started from
        // onAdClosed.
        tv_confirm.setOnClickListener {
            floatText = et_input.text.toString()
            showAd()
        }
        val fontColorAdapter = GraffitiColorAdapter(createColorList())
        fontColorAdapter.setOnItemClickListener { _, _, position ->
            if (fontColorAdapter.updateChecked(position)) {
                Log.d("89757", "initKotlinWidget: ${fontColorAdapter.getItem(position)}")
                textColor = fontColorAdapter.getItem(position)
                // Saved under the same key init reads, so the choice survives a restart.
                SettingInfo.setStringInfo("textColor", textColor)
                tv_title.setTextColor(Color.parseColor(textColor))
                if (TextService.isRunning) {
                    FloatTextView.updateColor(
                        "textColor",
                        Color.parseColor(textColor)
                    )
                }
            }
        }
        // Change animations are turned off below so that redrawing the checked swatch does not
        // cross-fade. The cast relies on the default item animator being a SimpleItemAnimator.
        recycler_view_font_color.layoutManager = LinearLayoutManager(
            mContext, LinearLayoutManager.HORIZONTAL, false
        )
        (recycler_view_font_color.itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        recycler_view_font_color.adapter = fontColorAdapter


        val bgColorAdapter = GraffitiColorAdapter(createColorList())
        bgColorAdapter.setOnItemClickListener { _, _, position ->
            if (bgColorAdapter.updateChecked(position)) {
                bgColor = bgColorAdapter.getItem(position)
                SettingInfo.setStringInfo("bgColor", bgColor)
                tv_title.setBackgroundColor(Color.parseColor(bgColor))
                if (TextService.isRunning) {
                    FloatTextView.updateColor(
                        "bgColor",
                        Color.parseColor(bgColor)
                    )
                    FloatTextView.updateBackgroundRes(daoshu.com.jishi.R.drawable.bg_tans)
                }
            }
        }
        rv_color.layoutManager = LinearLayoutManager(
            mContext, LinearLayoutManager.HORIZONTAL, false
        )
        (rv_color.itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        rv_color.adapter = bgColorAdapter

        // rb_btn1 shows the picture choices. rb_btn2 switches to colors and drops any picture
        // selection, so the next start from onAdClosed passes -1 and an empty path.
        rg_bg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                daoshu.com.jishi.R.id.rb_btn1 -> {
                    rv_pic.visibility = View.VISIBLE
                    add_pic.visibility = View.VISIBLE
                    rv_color.visibility = View.GONE
                }
                daoshu.com.jishi.R.id.rb_btn2 -> {
                    bgResId = -1
                    imagePath = ""
                    rv_pic.visibility = View.GONE
                    add_pic.visibility = View.GONE
                    rv_color.visibility = View.VISIBLE
                }
            }
        }

        // Alignment is sent as 0 for start and 1 for centre-horizontal.
        rg_style.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                daoshu.com.jishi.R.id.rb_style1 -> {
                    tv_title.gravity = Gravity.START
                    if (TextService.isRunning) {
                        FloatTextView.updateGravity(
                            0
                        )
                    }
                }
                daoshu.com.jishi.R.id.rb_style2 -> {
                    tv_title.gravity = Gravity.CENTER_HORIZONTAL
                    if (TextService.isRunning) {
                        FloatTextView.updateGravity(
                            1
                        )
                    }
                }
            }
        }

        // Items are drawable resource ids, since getItem feeds setBackgroundResource; they are
        // shown two per row.
        val bgAdapter = BgAdapter()
        rv_pic.layoutManager = GridLayoutManager(
            mActivity, 2
        )
        rv_pic.adapter = bgAdapter

        bgAdapter.setOnItemClickListener { _, _, position ->
            imagePath = ""
            bgResId = bgAdapter.getItem(position)
            tv_title.setBackgroundResource(bgAdapter.getItem(position))
            if (TextService.isRunning) {
                FloatTextView.updateColor("bgColor", Color.TRANSPARENT)
                FloatTextView.updateBackgroundRes(bgResId)
            }
        }

        // Registered during setup for the same reason as activityResultLauncher. Only the first
        // result is read, and the request below allows one picture at most.
        pickMediaLauncher = registerForActivityResult(PickerMediaContract()) { result: PickerMediaResult ->
            if (result.isPicked) {
                bgResId = -1
                imagePath = result.resultData[0].path
                tv_title.setBackgroundColor(Color.TRANSPARENT)
                Glide.with(mContext).load(imagePath).into(iv_bg)
                if (TextService.isRunning) {
                    FloatTextView.updateColor("bgColor", Color.TRANSPARENT)
                    FloatTextView.updateBackgroundPath(
                        imagePath
                    )
                }
            }
        }
        add_pic.setOnClickListener {
            pickMediaLauncher?.launch(PickerMediaParameter().apply {
                picture()
                max(1)
            })
        }
        refreshTitle()
    }

    /**
     * startService returns before the service is created, so the events wait 500 ms for it to
     * start. The lambda reads timeValue, bgResId and imagePath when it runs, not when it is
     * posted.
     */
    private fun startTimeFloat() {
        startService(Intent(this, TimeService::class.java))
        topBar.postDelayed({
            EventBus.getDefault().post(TimeEvent(timeValue))
            EventBus.getDefault().post(ImageEvent(bgResId, imagePath))
        }, 500)
    }

    private fun startTextFloat() {
        startService(Intent(this, TextService::class.java))
        // These events read title, floatResId and floatImagePath when they run, 500 ms later. By then the
        // assignments at the end of checkFloatPermission have taken effect.
        topBar.postDelayed({
            EventBus.getDefault().post(UpdateEvent(title))
            EventBus.getDefault().post(ImageEvent2(floatResId, floatImagePath))
        }, 500)
    }

    fun checkFloatPermission(title: String, resId: Int, path: String) {
        // Below API 23 overlays need no runtime permission, so the float starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without permission, a dialog offers to open the settings page for this package.
            // Cancel only dismisses it; the settings route resumes in the callback of
            // activityResultLauncher.
            if (!Settings.canDrawOverlays(mActivity)) {
                QMUIDialog.MessageDialogBuilder(mActivity).run {
                    setTitle("温馨提示")
                    setMessage("您暂未开启悬浮窗权限，开启后才可以悬浮展示")
                    addAction("取消", DismissClickListener)
                    addAction("去开启", object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, which: Int) {
                            dialog.dismiss()
                            val intent =
                                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                            intent.data =
                                Uri.parse("package:" + packageName)
                            activityResultLauncher.launch(intent)
                        }
                    })
                    create(daoshu.com.jishi.R.style.CustomDialog)
                }.show()
            } else {
                startTextFloat()
            }
        } else {
            startTextFloat()
        }
        // These values are stored on every branch, including when the dialog is shown. A start
        // from the settings callback happens after this method returns, and its delayed events
        // rely on these fields rather than on the arguments.
        this.title = title
        this.floatResId = resId
        this.floatImagePath = path
    }
}
