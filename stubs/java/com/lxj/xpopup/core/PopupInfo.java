// Small stand-in for the XPopup library's PopupInfo, written for this project: the options a
// popup is shown with.
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean isDestroyOnDismiss = false;
}
