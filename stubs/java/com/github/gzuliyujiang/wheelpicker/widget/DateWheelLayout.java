// Small stand-in for the AndroidPicker WheelPicker library's DateWheelLayout, written for this
// project: year, month and day wheels kept inside a date range, the days following the chosen
// month and year.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DateWheelLayout extends LinearLayout {
    /** Year, month and day wheels. */
    public static final int MODE_YEAR_MONTH_DAY = 0;
    /** Year and month wheels (day stays the first allowed one). */
    public static final int MODE_YEAR_MONTH = 1;
    /** Month and day wheels (year stays the selected one). */
    public static final int MODE_MONTH_DAY = 2;

    private final WheelView yearWheelView;
    private final WheelView monthWheelView;
    private final WheelView dayWheelView;
    private DateEntity startValue;
    private DateEntity endValue;
    private boolean resetWhenLinkage = true;

    public DateWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearWheelView = new WheelView(context);
        monthWheelView = new WheelView(context);
        dayWheelView = new WheelView(context);
        addView(yearWheelView);
        addView(monthWheelView);
        addView(dayWheelView);
        yearWheelView.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int year = yearWheelView.<Integer>getItem(newVal);
            if (resetWhenLinkage) {
                fillMonths(year, 1, 1);
            } else {
                fillMonths(year, monthWheelView.<Integer>getCurrentItem(),
                        dayWheelView.<Integer>getCurrentItem());
            }
        });
        monthWheelView.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int month = monthWheelView.<Integer>getItem(newVal);
            int day = resetWhenLinkage ? 1 : dayWheelView.<Integer>getCurrentItem();
            fillDays(getSelectedYear(), month, day);
        });
        DateEntity today = DateEntity.today();
        setRange(DateEntity.target(today.getYear() - 10, 1, 1),
                DateEntity.target(today.getYear() + 10, 12, 31));
        setDefaultValue(today);
    }

    public void setDateMode(int mode) {
        yearWheelView.setVisibility(mode == MODE_MONTH_DAY ? View.GONE : View.VISIBLE);
        dayWheelView.setVisibility(mode == MODE_YEAR_MONTH ? View.GONE : View.VISIBLE);
    }

    /** Labels the columns through formatter; null shows the bare numbers. */
    public void setDateFormatter(DateFormatter formatter) {
        WheelFormatter year = null;
        WheelFormatter month = null;
        WheelFormatter day = null;
        if (formatter != null) {
            year = item -> formatter.formatYear((Integer) item);
            month = item -> formatter.formatMonth((Integer) item);
            day = item -> formatter.formatDay((Integer) item);
        }
        // Typed locals pick WheelView's setFormatter over NumberPicker's own.
        yearWheelView.setFormatter(year);
        monthWheelView.setFormatter(month);
        dayWheelView.setFormatter(day);
    }

    /** Limits the choice to start..end (both included); the selection is kept inside. */
    public void setRange(DateEntity start, DateEntity end) {
        if (key(start) > key(end)) {
            DateEntity swap = start;
            start = end;
            end = swap;
        }
        DateEntity selected = startValue == null ? start
                : DateEntity.target(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        startValue = start;
        endValue = end;
        setDefaultValue(selected);
    }

    /** Selects value, or the nearest end of the range when value lies outside it. */
    public void setDefaultValue(DateEntity value) {
        if (key(value) < key(startValue)) {
            value = startValue;
        } else if (key(value) > key(endValue)) {
            value = endValue;
        }
        List<Integer> years = new ArrayList<>();
        for (int year = startValue.getYear(); year <= endValue.getYear(); year++) {
            years.add(year);
        }
        yearWheelView.setData(years, value.getYear() - startValue.getYear());
        fillMonths(value.getYear(), value.getMonth(), value.getDay());
    }

    /** Whether changing the year or month moves the lower wheels back to their first item. */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
        this.resetWhenLinkage = resetWhenLinkage;
    }

    public WheelView getYearWheelView() {
        return yearWheelView;
    }

    public WheelView getMonthWheelView() {
        return monthWheelView;
    }

    public WheelView getDayWheelView() {
        return dayWheelView;
    }

    public int getSelectedYear() {
        return yearWheelView.<Integer>getCurrentItem();
    }

    /** The month wheel's item, kept inside the months allowed for the selected year. */
    public int getSelectedMonth() {
        int year = getSelectedYear();
        return clamp(monthWheelView.<Integer>getCurrentItem(), minMonth(year), maxMonth(year));
    }

    /** The day wheel's item, kept inside the days of the selected month and the range. */
    public int getSelectedDay() {
        int year = getSelectedYear();
        int month = getSelectedMonth();
        return clamp(dayWheelView.<Integer>getCurrentItem(), minDay(year, month), maxDay(year, month));
    }

    private void fillMonths(int year, int month, int day) {
        month = clamp(month, minMonth(year), maxMonth(year));
        fill(monthWheelView, minMonth(year), maxMonth(year), month);
        fillDays(year, month, day);
    }

    private void fillDays(int year, int month, int day) {
        fill(dayWheelView, minDay(year, month), maxDay(year, month), day);
    }

    private static void fill(WheelView wheelView, int min, int max, int selected) {
        List<Integer> items = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            items.add(i);
        }
        wheelView.setData(items, clamp(selected, min, max) - min);
    }

    private int minMonth(int year) {
        return year == startValue.getYear() ? startValue.getMonth() : 1;
    }

    private int maxMonth(int year) {
        return year == endValue.getYear() ? endValue.getMonth() : 12;
    }

    private int minDay(int year, int month) {
        return year == startValue.getYear() && month == startValue.getMonth() ? startValue.getDay() : 1;
    }

    private int maxDay(int year, int month) {
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endValue.getYear() && month == endValue.getMonth()
                ? Math.min(days, endValue.getDay()) : days;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static long key(DateEntity date) {
        return date.getYear() * 10000L + date.getMonth() * 100 + date.getDay();
    }
}
