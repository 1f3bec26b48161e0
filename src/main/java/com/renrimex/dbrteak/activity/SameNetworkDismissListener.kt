/*
 * Provides a shared dialog action listener, used with the same-network warning, that closes the
 * tapped dialog.
 */
package com.renrimex.dbrteak.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object SameNetworkDismissListener : QMUIDialogAction.ActionListener {
    override fun onClick(
        dialog: QMUIDialog?,
        index: Int
    ) {
        dialog!!.dismiss()
    }
}
