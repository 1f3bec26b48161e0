// Small stand-in for the AndroidPicker WheelView library's WheelView, written for this project:
// an android.widget.NumberPicker whose values are the positions of a list of items, shown through
// an optional WheelFormatter.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {
    private final List<Object> data = new ArrayList<>();
    private WheelFormatter formatter;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items are chosen by scrolling only, not typed into the picker's inner EditText.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        refresh(0);
    }

    /** Replaces the items and selects the one at position (clamped to the list). */
    public void setData(List<?> items, int position) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        refresh(position);
    }

    public void setData(List<?> items) {
        setData(items, 0);
    }

    public void setFormatter(WheelFormatter formatter) {
        this.formatter = formatter;
        refresh(getValue());
    }

    public int getItemCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return (T) data.get(position);
    }

    public int getCurrentPosition() {
        return getValue();
    }

    public <T> T getCurrentItem() {
        return getItem(getValue());
    }

    public void setDefaultPosition(int position) {
        setValue(clamp(position));
    }

    /** Position of the item equal to value (numbers compare by value), or -1. */
    public int findPosition(Object value) {
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            if (item instanceof Number && value instanceof Number) {
                if (((Number) item).doubleValue() == ((Number) value).doubleValue()) {
                    return i;
                }
            } else if (item == null ? value == null : item.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** The text shown for the item at position: the formatter's text, or String.valueOf(item). */
    public String formatItem(int position) {
        return format(getItem(position));
    }

    private String format(Object item) {
        return formatter != null ? formatter.formatItem(item) : String.valueOf(item);
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private void refresh(int position) {
        String[] labels = new String[Math.max(1, data.size())];
        labels[0] = "";
        for (int i = 0; i < data.size(); i++) {
            labels[i] = format(data.get(i));
        }
        // The old labels must go before the range shrinks, and the new ones come after it is set.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(clamp(position));
    }
}
