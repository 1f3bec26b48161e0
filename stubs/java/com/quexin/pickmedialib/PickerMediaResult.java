// Small stand-in for the media picker library's PickerMediaResult, written for this project.
package com.quexin.pickmedialib;

import java.util.ArrayList;

/** The outcome of a pick: whether anything was picked, the picked files and the request code. */
public class PickerMediaResult {

    private final boolean picked;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData;

    public PickerMediaResult(boolean picked, int requestCode, ArrayList<MediaModel> resultData) {
        this.picked = picked;
        this.requestCode = requestCode;
        this.resultData = resultData != null ? resultData : new ArrayList<MediaModel>();
    }

    public boolean isPicked() {
        return picked;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
