/*
 * Lets the user pick up to 50 pictures, videos or audio files, then opens ScanActivity to get a
 * peer address back. When that address arrives, it starts TransmissionActivity with the media
 * type, the picked items and the address, and closes itself. Both activity-result launchers are
 * registered in init, and the last pick is kept in selectedType and selectedMedia between the two
 * results. On entry it also checks the Wi-Fi hotspot state, warning about the shared network when
 * the hotspot is not reported as on, and it shows a banner ad.
 */
package com.renrimex.dbrteak.activity

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import com.renrimex.dbrteak.R
import com.renrimex.dbrteak.ad.AdActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.PickerMediaParameter
import com.quexin.pickmedialib.PickerMediaResult
import daoshu.com.jishi.R as AppR

class SendMiddleActivity : AdActivity() {
    override fun getLayoutId(): Int {
        return AppR.layout.activity_send_middle

    }

    /**
     * Both launchers are registered in init; the picker callback reads intentLauncher, which is
     * assigned by the time any pick result arrives.
     */
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null
    private var intentLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Holds only the latest pick: it is cleared and refilled each time, then passed to
     * TransmissionActivity.
     */
    private val selectedMedia = ArrayList<MediaModel>()


    private lateinit var wifiManager: WifiManager
    /**
     * 1 for pictures, 2 for videos, 3 for audio, copied from the request code of the last pick.
     */
    private var selectedType = 1
    /**
     * Shows the same-network warning unless the device reports an active Wi-Fi hotspot.
     */
    private fun checkHotspotState() {
        // isWifiApEnabled is not public API, so it is reached by reflection. Where the method is
        // missing or blocked, the state is unknown and counts as off.
        val isApOpen = try {
            val method = wifiManager.javaClass.getDeclaredMethod("isWifiApEnabled")
            method.isAccessible = true
            method.invoke(wifiManager) as Boolean
        } catch (e: Exception) {
            false
        }

        if (isApOpen) {
            System.out.println("isApOpen")
        } else {
            System.out.println("isApClose")
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("请在同一网络下传输数据")
            builder.addAction("确认", SameNetworkDismissListener)
            builder.show()
        }
    }

    /**
     * getSystemService(Class), used below, exists from API 23 (M).
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun init() {
        getView<QMUITopBarLayout>(R.id.top_bar)!!.setTitle("数据选择")
        getView<QMUITopBarLayout>(R.id.top_bar)!!.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // The request code set by each button's parameter tells which media kind came back.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) { result: PickerMediaResult ->

            if (!result.isPicked) return@registerForActivityResult
            if (result.requestCode == 1) {
                selectedType = 1

                selectedMedia.clear()
                selectedMedia.addAll(result.resultData)


                // ScanActivity is expected to return the peer address in the ipAddress extra.
                intentLauncher?.launch(Intent(this, ScanActivity::class.java))

            } else if (result.requestCode == 2) {
                selectedType = 2

                selectedMedia.clear()
                selectedMedia.addAll(result.resultData)


                intentLauncher?.launch(Intent(this, ScanActivity::class.java))


            } else if (result.requestCode == 3) {
                selectedType = 3

                selectedMedia.clear()
                selectedMedia.addAll(result.resultData)



                intentLauncher?.launch(Intent(this, ScanActivity::class.java))

            }

        }

        // Only a successful result with a non-empty ipAddress moves on; otherwise the user stays
        // here and may pick again.
        intentLauncher = registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                val ipAddress = result.data!!.getStringExtra("ipAddress")
                if (ipAddress != null && ipAddress.length != 0) {
                    TransmissionActivity.start(
                        this@SendMiddleActivity,
                        selectedType,
                        selectedMedia,
                        ipAddress
                    )
                    // Finishing removes this screen, so going back from the transfer does not
                    // return here.
                    finish()
                }
            }
        }

        // Each button opens the picker for one media kind, with up to 50 items and a request code
        // matching selectedType.
        getView<QMUIAlphaImageButton>(R.id.ib_pick_type1)!!.setOnClickListener {
            pickerLauncher?.let {
                it.launch(
                    PickerMediaParameter().apply {
                        picture()
                        max(50)
                        requestCode(1)
                    }
                )
            }
        }
        getView<QMUIAlphaImageButton>(R.id.ib_pick_type2)!!.setOnClickListener {
            pickerLauncher?.let {
                it.launch(
                    PickerMediaParameter().apply {
                        video()
                        max(50)
                        requestCode(2)
                    }
                )
            }
        }
        getView<QMUIAlphaImageButton>(R.id.ib_pick_type3)!!.setOnClickListener {
            pickerLauncher?.let {
                it.launch(
                    PickerMediaParameter().apply {
                        audio()
                        max(50)
                        requestCode(3)
                    }
                )
            }
        }

        // 获取WiFi管理器

        wifiManager = getSystemService(WifiManager::class.java)


        // checkHotspotState reads wifiManager, so it must run after the assignment above, or the
        // lateinit property throws.
        checkHotspotState()



        // Hands both layout containers to the AdActivity banner call.
        showBannerAd(getView<FrameLayout>(R.id.fl_ad)!!,getView<FrameLayout>(R.id.fl_ad_extra)!!)

    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Same id cache as in the stopwatch screen: the layout is searched only until a view is found
     * for that id.
     */
    fun <T : View> getView(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }
}
