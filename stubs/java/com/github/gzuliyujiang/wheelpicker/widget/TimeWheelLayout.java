// Small stand-in for the AndroidPicker WheelPicker library's TimeWheelLayout, written for this
// project: 24-hour hour, minute and (optional) second wheels.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimeWheelLayout extends LinearLayout {
    /** Hour and minute. */
    public static final int MODE_NO_SECOND = 0;
    /** Hour, minute and second. */
    public static final int MODE_HAS_SECOND = 1;

    private final WheelView hourWheelView;
    private final WheelView minuteWheelView;
    private final WheelView secondWheelView;
    private final TextView secondLabelView;

    public TimeWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourWheelView = addColumn(context, 23, "时");
        minuteWheelView = addColumn(context, 59, "分");
        secondWheelView = addColumn(context, 59, "秒");
        secondLabelView = (TextView) getChildAt(getChildCount() - 1);
        setTimeMode(MODE_NO_SECOND);
    }

    private WheelView addColumn(Context context, int max, String unit) {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            items.add(i);
        }
        WheelView wheelView = new WheelView(context);
        WheelFormatter twoDigits = item -> String.format(Locale.US, "%02d", (Integer) item);
        wheelView.setFormatter(twoDigits);
        wheelView.setData(items);
        addView(wheelView);
        TextView label = new TextView(context);
        label.setText(unit);
        addView(label);
        return wheelView;
    }

    /** 1 shows the second wheel; any other mode shows hour and minute only. */
    public void setTimeMode(int mode) {
        // Only mode 1 shows the second wheel here, and the hour wheel always runs 0 to 23. The
        // library's TimeWheelLayout also has 12-hour modes with an AM/PM wheel, which this stub
        // does not provide.
        int visibility = mode == MODE_HAS_SECOND ? View.VISIBLE : View.GONE;
        secondWheelView.setVisibility(visibility);
        secondLabelView.setVisibility(visibility);
    }

    public WheelView getHourWheelView() {
        return hourWheelView;
    }

    public WheelView getMinuteWheelView() {
        return minuteWheelView;
    }

    public WheelView getSecondWheelView() {
        return secondWheelView;
    }

    public int getSelectedHour() {
        return hourWheelView.<Integer>getCurrentItem();
    }

    public int getSelectedMinute() {
        return minuteWheelView.<Integer>getCurrentItem();
    }

    /** 0 while the second wheel is hidden. */
    public int getSelectedSecond() {
        return secondWheelView.getVisibility() == View.VISIBLE
                ? secondWheelView.<Integer>getCurrentItem() : 0;
    }
}
