package com.renrimex.dbrteak.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.b

/**
 * Shared dialog button action that only closes the dialog, leaving any running timer untouched.
 */
object DismissClickListener : b.b_2 {
    override fun a(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
