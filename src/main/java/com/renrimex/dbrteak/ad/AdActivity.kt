package com.renrimex.dbrteak.ad

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Base of every screen: sets the layout, binds ButterKnife fields and calls init. The ad parts are
 * a stand-in: no ad shows, showAd runs its hook at once and banners stay empty.
 */
abstract class AdActivity : AppCompatActivity() {
    protected lateinit var mActivity: AdActivity
    protected lateinit var mContext: Context
    private var loadingDialog: QMUITipDialog? = null

    protected abstract fun getLayoutId(): Int

    protected abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mActivity = this
        mContext = this
        ButterKnife.bind(this)
        init()
    }

    override fun onRestart() {
        super.onRestart()
        checkPermission()
    }

    /**
     * Runs each time the user comes back to this screen from another one.
     */
    protected open fun checkPermission() {}

    /**
     * Shows an ad, then runs onAdClosed. No ad is shown here, so the hook runs at once.
     */
    open fun showAd() {
        onAdClosed()
    }

    protected open fun onAdClosed() {}

    fun showBannerAd(vararg containers: FrameLayout?) {
        containers.forEach { it?.removeAllViews() }
    }

    fun showTip(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLoading(msg: String) {
        hideLoading()
        loadingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(msg)
            .create()
        loadingDialog!!.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
