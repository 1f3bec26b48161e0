package com.renrimex.dbrteak.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daoshu.com.jishi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Month header: a left arrow, the month as "yyyy-MM" and a right arrow. It starts on the current
 * month; the owner handles the arrows and sets the new month with setTime.
 */
public class MonthTitleView extends LinearLayout {
    private final ImageView ivArrowLeft;
    private final ImageView ivArrowRight;
    private final TextView tvTime;

    public MonthTitleView(Context context) {
        this(context, null);
    }

    public MonthTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        ivArrowLeft = arrow(R.mipmap.record_arrow_left, "上个月");
        tvTime = new TextView(context);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTime.setTextColor(Color.parseColor("#333333"));
        tvTime.setTypeface(Typeface.DEFAULT_BOLD);
        tvTime.setPadding(dp(24), 0, dp(24), 0);
        tvTime.setText(new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date()));
        ivArrowRight = arrow(R.mipmap.record_arrow_right, "下个月");
        addView(ivArrowLeft);
        addView(tvTime);
        addView(ivArrowRight);
    }

    private ImageView arrow(int resId, String description) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        imageView.setContentDescription(description);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new LayoutParams(dp(32), dp(32)));
        imageView.setClickable(true);
        return imageView;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** The shown month, "yyyy-MM". */
    public String getTime() {
        return tvTime.getText().toString();
    }

    public void setTime(String time) {
        tvTime.setText(time);
    }

    public ImageView getIvArrowLeft() {
        return ivArrowLeft;
    }

    public ImageView getIvArrowRight() {
        return ivArrowRight;
    }
}
