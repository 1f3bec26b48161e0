// Small stand-in for the AndroidPicker WheelPicker library's OnDatePickedListener, written for this project.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Called when the date picker's OK is pressed (month 1-12). */
public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
