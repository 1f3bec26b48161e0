// Small stand-in for the AndroidPicker WheelPicker library's NumberWheelLayout, written for this
// project: one WheelView holding a range of integers.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.OnNumberSelectedListener;
import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class NumberWheelLayout extends LinearLayout {
    private final WheelView wheelView;
    private OnNumberSelectedListener onNumberSelectedListener;
    private Object defaultValue;

    public NumberWheelLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        wheelView = new WheelView(context);
        addView(wheelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        wheelView.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (onNumberSelectedListener != null && wheelView.getItemCount() > 0) {
                onNumberSelectedListener.onNumberSelected(newVal, wheelView.<Number>getItem(newVal));
            }
        });
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    /** Items min, min + step, ... up to max. */
    public void setRange(int min, int max, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("step must be positive: " + step);
        }
        List<Integer> items = new ArrayList<>();
        for (int i = Math.min(min, max); i <= Math.max(min, max); i += step) {
            items.add(i);
        }
        wheelView.setData(items);
        if (defaultValue != null) {
            setDefaultValue(defaultValue);
        }
    }

    /** Selects the item equal to value; kept for a later setRange if no item matches yet. */
    public void setDefaultValue(Object value) {
        defaultValue = value;
        int position = wheelView.findPosition(value);
        if (position >= 0) {
            wheelView.setDefaultPosition(position);
        }
    }

    public void setFormatter(WheelFormatter formatter) {
        wheelView.setFormatter(formatter);
    }

    public void setOnNumberSelectedListener(OnNumberSelectedListener listener) {
        onNumberSelectedListener = listener;
    }
}
