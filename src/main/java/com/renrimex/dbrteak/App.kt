package com.renrimex.dbrteak

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo
import org.litepal.LitePal

/**
 * Sets up what every screen uses before the first one opens: the database, utilcode and the
 * float-window settings store.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        LitePal.initialize(this)
        Utils.init(this)
        SettingInfo.init(this)
    }
}
