/*
 * Registers a picker contract in init and opens it from the button for a single picture, then
 * hands the first picked file's path to RecognitionActivity; a cancelled or empty pick does
 * nothing.
 */
package com.renrimex.dbrteak.activity

import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import com.renrimex.dbrteak.ad.AdActivity
import daoshu.com.jishi.R

/**
 * Photograph entry: the button picks one picture, which RecognitionActivity then recognises.
 */
class PhotographActivity : AdActivity() {
    /**
     * lateinit because it is set in init, which AdActivity.onCreate calls, so it is ready before
     * any click.
     */
    private lateinit var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>

    override fun getLayoutId(): Int {
        return R.layout.activity_photograph
    }

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)!!
        topBar.setTitle("拍照识别")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Registered here, in onCreate, before the activity is started.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicked && result.resultData.isNotEmpty()) {
                // Only the first entry is used; the check above makes sure there is one.
                RecognitionActivity.Companion.start(this, result.resultData[0].path)
            }
        }
        findViewById<Button>(R.id.btn_pick_picture)!!.setOnClickListener {
            // A fresh parameter object is built for each launch, asking for pictures only and at
            // most one.
            pickerLauncher.launch(PickerMediaParameter().apply {
                picture()
                max(1)
            })
        }
    }
}
