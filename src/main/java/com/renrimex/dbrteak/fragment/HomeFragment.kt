/*
 * Shows the home screen with a color preview and four entry buttons. Each button records which
 * screen was chosen and starts the ad flow from AdFragment. When onAdFinished fires, the stored
 * choice decides which activity to launch, so selectedOption is the only link between a button
 * click and the later launch.
 */
package com.renrimex.dbrteak.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import com.renrimex.dbrteak.activity.ClockAlarmActivity
import com.renrimex.dbrteak.activity.MainActivity
import com.renrimex.dbrteak.activity.SuspensionActivity
import com.renrimex.dbrteak.activity.TextActivity
import com.renrimex.dbrteak.activity.ToolActivity
import com.renrimex.dbrteak.ad.AdFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import daoshu.com.jishi.R

class HomeFragment : AdFragment() {
    private var textColor:String="#f44336"
    private var bgColor:String="#ffffff"
    /**
     * The values 1 to 4 stand for the text, tool, suspension and alarm-clock screens. The initial
     * -1 matches no branch in onAdFinished, so nothing launches if it runs before any click.
     */
    private var selectedOption=-1
    override fun getLayoutId(): Int = R.layout.fragment_home_ui
    /**
     * Besides wiring the buttons, this casts mActivity to MainActivity to call scheduleTimer,
     * which throws ClassCastException under any other host.
     */
    override fun initViews() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("首页")
        (mActivity as MainActivity).scheduleTimer()
        // The saved colors replace the field defaults; Color.parseColor below throws
        // IllegalArgumentException if either stored string cannot be parsed.
        textColor= SettingInfo.getStringInfo("textColor")
        bgColor= SettingInfo.getStringInfo("bgColor")
        requireView().findViewById<TextView>(R.id.tv_preview).setTextColor(Color.parseColor(textColor))
        requireView().findViewById<TextView>(R.id.tv_preview).setBackgroundColor(Color.parseColor(bgColor))
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_text)
            .setOnClickListener(View.OnClickListener {
                selectedOption=1
                showAd()
            })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_tool)
            .setOnClickListener(View.OnClickListener {
                selectedOption=2
                showAd()
            })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_suspension)
            .setOnClickListener(View.OnClickListener {
                selectedOption=3
                showAd()
            })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.btn_alarm_clock)
            .setOnClickListener(View.OnClickListener {
                selectedOption=4
                showAd()
            })

        showBannerAd(requireView().findViewById<FrameLayout>(R.id.fl_banner))
    }

    override fun onAdFinished() {
        super.onAdFinished()
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar)
            .post(
                {
                    // This runs inside post() on the top bar, so the launch happens on a later
                    // pass of the main thread's queue. selectedOption is never reset, so it keeps
                    // the last choice.
                    when(selectedOption){
                        1-> requireActivity().startActivity(Intent(requireActivity(), TextActivity::class.java))
                        2-> requireActivity().startActivity(Intent(requireActivity(), ToolActivity::class.java))
                        3->{
                            requireActivity().startActivity(Intent(requireActivity(), SuspensionActivity::class.java))
                        }
                        4->requireActivity().startActivity(Intent(requireActivity(), ClockAlarmActivity::class.java))
                    }
                })
    }

    override fun onDestroyView(){
        super.onDestroyView()
    }

}
