// Small stand-in for the AndroidPicker WheelView library's WheelFormatter, written for this project.
package com.github.gzuliyujiang.wheelview.contract;

/** Turns one wheel item into the text shown for it. */
public interface WheelFormatter {
    String formatItem(Object item);
}
