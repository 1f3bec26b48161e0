package com.renrimex.dbrteak.ad

import android.widget.FrameLayout
import android.widget.Toast
import com.renrimex.dbrteak.base.BaseFragment

/**
 * Fragment side of the ad stand-in: showAd runs onAdFinished at once and banners stay empty.
 */
abstract class AdFragment : BaseFragment() {
    fun showAd() {
        onAdFinished()
    }

    protected open fun onAdFinished() {}

    fun showBannerAd(vararg containers: FrameLayout?) {
        containers.forEach { it?.removeAllViews() }
    }

    fun showTip(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }
}
