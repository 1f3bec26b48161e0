/*
 * Hosts three fragments in a pager that cannot be swiped, driven by an icon-only three-tab bar,
 * and shows a banner ad. On first setup it seeds default categories and two festival entries,
 * guarded by a stored flag. Each show*FloatWindow method checks the overlay permission and either
 * starts its floating service at once or asks through a dialog. In the dialog case it stores the
 * matching start in afterOverlayGranted, and the result callback registered in init runs it if
 * permission is now held. Each start method posts its stored fields over EventBus 500 ms after
 * startService, and scheduleTimer drives a one-second clock refresh of the first fragment.
 */
package com.renrimex.dbrteak.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.renrimex.dbrteak.FloatWindow.service.TextService
import com.renrimex.dbrteak.FloatWindow.service.TimeService
import com.renrimex.dbrteak.FloatWindow.service.TimeService2
import com.renrimex.dbrteak.ad.AdActivity
import com.renrimex.dbrteak.ad.AdConfig
import com.renrimex.dbrteak.ad.AdManager
import com.renrimex.dbrteak.adapter.FragmentAdapter
import com.renrimex.dbrteak.util.PermissionUtil
import com.renrimex.dbrteak.util.PrefStore
import com.renrimex.dbrteak.base.BaseFragment
import com.renrimex.dbrteak.entity.ImageEvent
import com.renrimex.dbrteak.entity.ImageEvent2
import com.renrimex.dbrteak.entity.Matter
import com.renrimex.dbrteak.entity.TimeEvent
import com.renrimex.dbrteak.entity.TypeBean
import com.renrimex.dbrteak.entity.UpdateEvent
import com.renrimex.dbrteak.fragment.TextFragment
import com.renrimex.dbrteak.fragment.BarrageFragment
import com.renrimex.dbrteak.fragment.SuspensionFragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import daoshu.com.jishi.R
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class MainActivity : AdActivity() {
    /**
     * Order matters: refreshTask casts index 0 to SuspensionFragment and only runs once all three
     * entries exist.
     */
    private val fragments: ArrayList<BaseFragment> = ArrayList()
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Time type and background last chosen for a time window; read by startTimeService and
     * startTimeService2 when their delayed post fires. They hold their initial values until a show
     * call sets them.
     */
    private var timeType = 0
    private var bgResId = -1
    private var bgImagePath = ""

    /**
     * Background for the text window, read by startTextService's delayed post.
     */
    private var textBgResId = -1
    private var textBgImagePath = ""

    /**
     * Title posted as an UpdateEvent by startTextService.
     */
    private var updateTitle = ""

    /**
     * The start that a 去开启 dialog asked for, run when the user comes back from the overlay settings with the permission.
     */
    private var afterOverlayGranted: () -> Unit = { startTimeService() }

    /**
     * 创建tab
     *
     * @param tabBuilder     builder
     * @param resNormalIcon  默认图标
     * @param resSelectIcon  选中图标
     * @param content        名称
     * @return Tab
     */
    private fun createTab(
        tabBuilder: QMUITabBuilder,
        resNormalIcon: Int,
        resSelectIcon: Int,
        content: String
    ): QMUITab {
        // The same builder is reused for every tab; each call overwrites only drawables and text,
        // so the size and colours set in setupTabSegment carry over to all tabs.
        tabBuilder
            .setNormalDrawable(ContextCompat.getDrawable(this, resNormalIcon))
            .setSelectedDrawable(ContextCompat.getDrawable(this, resSelectIcon))
            .setText(content)
        return tabBuilder.build(this)
    }

    private fun setupTabSegment() {
        // With swiping off, pages change only through the tab bar.
        pager.setSwipeable(false);
        var tabBuilder = tabSegment.tabBuilder()
        tabBuilder.setSelectedIconScale(1f)
        tabBuilder.setTextSize(
            QMUIDisplayHelper.dp2px(this, 10),
            QMUIDisplayHelper.dp2px(this, 10)
        )
        // First colour is for the normal state, second for the selected state.
        tabBuilder.setColor(Color.parseColor("#FFFFFF"), Color.parseColor("#D273FF"));
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false)
        tabSegment.addTab(
            createTab(
                tabBuilder,
                R.mipmap.tab1_nor,
                R.mipmap.tab1_sel,
                ""
            )
        )
        tabSegment.addTab(
            createTab(
                tabBuilder,
                R.mipmap.tab2_nor,
                R.mipmap.tab2_sel, ""
            )
        )
        tabSegment.addTab(
            createTab(
                tabBuilder,
                R.mipmap.tab3_nor,
                R.mipmap.tab3_sel,
                ""
            )
        )
        // Tabs added above are only rendered after this notify.
        tabSegment.notifyDataChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setupTabSegment()

        setupPager()
        // Registered here and shared by all three permission dialogs. The permission is checked
        // again because the user can leave settings without granting it. afterOverlayGranted
        // decides which service starts.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (PermissionUtil.hasOverlayPermission(mActivity)) {
                    afterOverlayGranted()
                }
            }

        showMainBanner();

        initDaysMatter()
    }

    private val timer = Timer()
    /**
     * Runs on the Timer's background thread, so the fragment update is handed to the UI thread.
     */
    private val refreshTask: TimerTask= object : TimerTask() {
        override fun run() {
            // The size check keeps the cast from running before setupPager has added all
            // fragments.
            if (fragments.size==3){
                runOnUiThread {
                    val fragment = fragments[0] as SuspensionFragment
                    fragment.updateClockTime()
                }
            }
        }
    }

    /**
     * First run is immediate, then every 1000 ms. Scheduling the same TimerTask twice, or after
     * onDestroy cancelled the timer, throws IllegalStateException, so this may be called at most
     * once.
     */
    fun scheduleTimer(){
        timer.schedule(refreshTask, 0, 1000)
    }

    private fun setupPager() {
        fragments.add(SuspensionFragment())
        fragments.add(TextFragment())
        fragments.add(BarrageFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // A limit of 3 keeps every page alive, so fragments[0] still has its views when another
        // tab is showing.
        pager.offscreenPageLimit = fragments.size
        tabSegment.setupWithViewPager(pager, false)
    }

    /**
     * Runs its body only while the "isInitDaysMatter" flag is false. The flag is written after
     * both saves, so any launch that reaches here with the flag unset seeds again.
     */
    private fun initDaysMatter() {
        val pref = PrefStore(this, "qx")
        if (!pref.getBoolean("isInitDaysMatter", false)) {
            initTypeBeans()
            // festivalTypes[0] needs a type named 节日 to exist. initTypeBeans creates one only when the
            // table is empty.
            val festivalTypes = LitePal.where("name=?", "节日").find(TypeBean::class.java)
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val valentinesDay = Matter()
            valentinesDay.matterContent = "情人节"
            try {
                // Built from the current year, so both entries fall in the year of first setup. On
                // a ParseException the target date stays unset and the entry is still saved.
                valentinesDay.targetDate = SimpleDateFormat("yyyy-MM-dd").parse("$year-02-14")
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Both entries take the moment of seeding as their creation date.
            valentinesDay.createDate = calendar.time
            valentinesDay.typeId = festivalTypes[0].id
            valentinesDay.save()
            val nationalDay = Matter()
            nationalDay.matterContent = "国庆节"
            try {
                nationalDay.targetDate = SimpleDateFormat("yyyy-MM-dd").parse("$year-10-01")
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            nationalDay.createDate = calendar.time
            nationalDay.typeId = festivalTypes[0].id
            nationalDay.save()
            pref.putBoolean("isInitDaysMatter", true)
        }
    }

    /**
     * 初始化默认类别：生活、学习、纪念日、节日
     */
    private fun initTypeBeans() {
        val types = LitePal.findAll(TypeBean::class.java)
        // Checks for any rows at all, not for each name, so a table already holding other types
        // gets none of the four.
        if (types.size == 0) {
            var typeBookModel = TypeBean("生活", "book_icon/ico_0@3x.png")
            typeBookModel.save()
            typeBookModel = TypeBean("学习", "book_icon/ico_32@3x.png")
            typeBookModel.save()
            typeBookModel = TypeBean("纪念日", "book_icon/ico_6@3x.png")
            typeBookModel.save()
            typeBookModel = TypeBean("节日", "book_icon/ico_1@3x.png")
            typeBookModel.save()
        }
    }

    /**
     * Stops the clock refresh and releases the permission launcher along with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        activityResultLauncher.unregister()
    }

    /**
     * On API 23+ without overlay permission it shows a dialog: 取消 only dismisses, while 去开启 opens
     * this app's overlay settings. Otherwise the service starts immediately.
     */
    fun showTimeFloatWindow(type: Int, resId: Int, path: String) {
        //检查悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                mActivity
            )
        ) {
            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("温馨提示")
                .setMessage("您暂未开启悬浮窗权限，开启后才可以悬浮展示")
                .addAction("取消", TimeCancelListener.instance)
                .addAction("去开启", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        val intent =
                            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:" + packageName)
                        // Set on every tap because the three dialogs share one launcher; the last
                        // dialog confirmed decides which service starts on return.
                        afterOverlayGranted = { startTimeService() }
                        activityResultLauncher.launch(intent)
                    }
                }).create(R.style.CustomDialog).show()
        } else {
            startTimeService()
        }
        // Assigned after the start call, yet the start's post reads them 500 ms later on the main
        // thread, so it sees these values. In the dialog case they are set long before the service
        // starts.
        timeType = type
        bgResId = resId
        bgImagePath = path
    }
    /**
     * Same permission flow as showTimeFloatWindow, but for TextService, storing the title and text
     * background instead.
     */
    fun showTextFloatWindow(title: String, resId: Int, path: String) {
        //检查悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                mActivity
            )
        ) {
            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("温馨提示")
                .setMessage("您暂未开启悬浮窗权限，开启后才可以悬浮展示")
                .addAction("取消",TextCancelListener.instance)
                .addAction("去开启", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        val intent =
                            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:" + packageName)
                        afterOverlayGranted = { startTextService() }
                        activityResultLauncher.launch(intent)
                    }
                }).create(R.style.CustomDialog).show()
        } else {
            startTextService()
        }
        // Same ordering as in showTimeFloatWindow: startTextService reads these fields only when
        // its delayed post runs.
        updateTitle = title
        textBgResId = resId
        textBgImagePath = path
    }

    /**
     * The posts wait 500 ms after startService. Plain EventBus posts reach only subscribers
     * registered at post time, so the service gets that long to subscribe. The posts run on the
     * main thread through the pager's handler.
     */
    private fun startTimeService() {
        val intent = Intent(this, TimeService::class.java)
        startService(intent)
        pager.postDelayed(Runnable {
            EventBus.getDefault().post(
                TimeEvent(
                    timeType
                )
            )
            EventBus.getDefault().post(
                ImageEvent(
                    bgResId,
                    bgImagePath
                )
            )
        }, 500)
    }

    /**
     * Same flow as showTimeFloatWindow but starts TimeService2. Both use the same stored time type
     * and image fields.
     */
    fun showTimeFloatWindow2(type: Int, resId: Int, path: String) {
        //检查悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                mActivity
            )
        ) {
            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("温馨提示")
                .setMessage("您暂未开启悬浮窗权限，开启后才可以悬浮展示")
                .addAction("取消", TimeCancelListener2.instance)
                .addAction("去开启", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        val intent =
                            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:" + packageName)
                        afterOverlayGranted = { startTimeService2() }
                        activityResultLauncher.launch(intent)
                    }
                }).create(R.style.CustomDialog).show()
        } else {
            startTimeService2()
        }
        timeType = type
        bgResId = resId
        bgImagePath = path
    }

    /**
     * Posts the title as an UpdateEvent and the text background as an ImageEvent2, both 500 ms
     * after startService.
     */
    private fun startTextService() {
        val intent = Intent(this, TextService::class.java)
        startService(intent)
        pager.postDelayed(Runnable {
            EventBus.getDefault().post(UpdateEvent(updateTitle))
            EventBus.getDefault().post(
                ImageEvent2(
                    textBgResId,
                    textBgImagePath
                )
            )
        }, 500)
    }

    /**
     * Same as startTimeService except for the service class; it posts the same TimeEvent and
     * ImageEvent types from the same fields.
     */
    private fun startTimeService2() {
        val intent = Intent(this, TimeService2::class.java)
        startService(intent)
        pager.postDelayed(Runnable {
            EventBus.getDefault().post(
                TimeEvent(
                    timeType
                )
            )
            EventBus.getDefault().post(
                ImageEvent(
                    bgResId,
                    bgImagePath
                )
            )
        }, 500)
    }

    private fun showMainBanner() {
        // Nothing is shown while ads are closed.
        if (AdConfig.adClosed) {
            return
        }
        // In mode 2 the AdManager is tied to this activity but disabled before the banner is
        // requested.
        if (AdConfig.adMode == 2) {
            val adManager: AdManager = AdManager.getInstance()
            adManager.attachActivity(this)
            adManager.setEnabled(false)
        }
        showBannerAd(convertLayout)
    }
}
