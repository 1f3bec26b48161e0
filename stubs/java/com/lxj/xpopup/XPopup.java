// Small stand-in for the XPopup library's XPopup.Builder, written for this project: it collects the
// one option the app sets and hands it to the popup given to asCustom.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;

public class XPopup {

    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** True drops the popup's dialog when it closes; a later show() builds a new one. */
        public Builder isDestroyOnDismiss(Boolean destroyOnDismiss) {
            popupInfo.isDestroyOnDismiss = destroyOnDismiss != null && destroyOnDismiss;
            return this;
        }

        /** Gives the collected options to the popup and returns it; call show() on it to open it. */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }
    }
}
