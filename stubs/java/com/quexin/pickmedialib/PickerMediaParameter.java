// Small stand-in for the media picker library's PickerMediaParameter, written for this project.
package com.quexin.pickmedialib;

/** What to pick: a MIME type, how many items at most, and a code handed back in the result. */
public class PickerMediaParameter {

    private String type = "*/*";
    private int max = 1;
    private int requestCode = 0;

    public PickerMediaParameter picture() {
        type = "image/*";
        return this;
    }

    public PickerMediaParameter video() {
        type = "video/*";
        return this;
    }

    public PickerMediaParameter audio() {
        type = "audio/*";
        return this;
    }

    /** 1 picks a single item; more allows several, and the result is cut to this many. */
    public PickerMediaParameter max(int max) {
        this.max = Math.max(1, max);
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    String getType() {
        return type;
    }

    int getMax() {
        return max;
    }

    int getRequestCode() {
        return requestCode;
    }
}
