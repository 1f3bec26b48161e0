/*
 * Dismisses the dialog on 取消 in showTimeFloatWindow, starting no service; one shared instance
 * serves every dialog.
 */
package com.renrimex.dbrteak.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal class TimeCancelListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }

    companion object {
        val instance = TimeCancelListener()
    }
}
