// Small stand-in for the AndroidPicker WheelPicker library's OnTimePickedListener, written for this project.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Called when the time picker's OK is pressed (hour 0-23). */
public interface OnTimePickedListener {
    void onTimePicked(int hour, int minute, int second);
}
