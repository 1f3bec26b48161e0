/*
 * Opens through start, which puts the text into the "description" extra; init shows that text
 * under a top bar whose back button finishes the screen.
 */
package com.renrimex.dbrteak.activity

import android.content.Context
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.renrimex.dbrteak.ad.AdActivity
import daoshu.com.jishi.R
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Shows the description of one recognition result, passed in the "description" extra.
 */
class BaikeActivity : AdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_baike
    }

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)!!
        topBar.setTitle("百科")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // A missing extra shows an empty text instead of failing.
        findViewById<TextView>(R.id.tv_description)!!.text = intent.getStringExtra("description") ?: ""
    }

    companion object {
        fun start(context: Context, description: String) {
            // Anko's helper builds the intent with the pair as an extra and starts the screen.
            AnkoInternals.internalStartActivity(context, BaikeActivity::class.java, arrayOf("description" to description))
        }
    }
}
