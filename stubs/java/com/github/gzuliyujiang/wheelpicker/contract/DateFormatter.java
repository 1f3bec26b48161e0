// Small stand-in for the AndroidPicker WheelPicker library's DateFormatter, written for this project.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Labels for the year, month (1-12) and day columns of the date wheels. */
public interface DateFormatter {
    String formatYear(int year);

    String formatMonth(int month);

    String formatDay(int day);
}
