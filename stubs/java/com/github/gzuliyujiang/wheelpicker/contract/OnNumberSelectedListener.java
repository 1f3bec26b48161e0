// Small stand-in for the AndroidPicker WheelPicker library's OnNumberSelectedListener, written for this project.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Called each time the number wheel settles on another item. */
public interface OnNumberSelectedListener {
    void onNumberSelected(int position, Number item);
}
