/*
 * A reusable dialog action listener whose only effect is to dismiss the dialog that was clicked.
 */
package com.renrimex.dbrteak.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object DismissClickListener: QMUIDialogAction.ActionListener{
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
