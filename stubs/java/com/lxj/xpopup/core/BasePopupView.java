// Small stand-in for the XPopup library's BasePopupView, written for this project: the popup is a
// FrameLayout that show() puts in an android.app.Dialog and dismiss() closes.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private Dialog dialog;
    private boolean created = false;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Builds the content once (then onCreate()), and opens the popup in a dialog. */
    public BasePopupView show() {
        if (dialog != null && dialog.isShowing()) return this;
        if (!created) {
            initPopupContent();
            created = true;
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(getPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.setOnDismissListener(d -> onDialogClosed());
        }
        dialog.show();
        return this;
    }

    /** Closes the popup (also done by back or a tap outside it). */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void onDialogClosed() {
        onDismiss();
        if (popupInfo.isDestroyOnDismiss && dialog != null) {
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
            dialog = null;
        }
    }

    /** Adds the popup's own views to this layout; called once before onCreate(). */
    protected abstract void initPopupContent();

    /** Width of the popup window in px. */
    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Called once the popup's views exist; find and set up views here. */
    protected void onCreate() {
    }

    /** Called each time the popup closes. */
    protected void onDismiss() {
    }
}
