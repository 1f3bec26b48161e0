/*
 * Shows one month of overtime and rest-hour records read from LitePal, along with the month's two
 * hour totals and its count of distinct record dates, and lets the user page through months. The
 * title view's time text, set in "yyyy-MM" form, is the key matched against each record's
 * yearMonth column, and updateRecords reloads the list and all three figures from it. The
 * calendar, year and month fields together hold the shown month between arrow clicks. A
 * RefreshRestRecordEvent from EventBus reloads the same month, and both the add button and the
 * empty view go through showAd.
 */
package com.renrimex.dbrteak.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renrimex.dbrteak.ad.AdActivity;
import com.renrimex.dbrteak.entity.RefreshRestRecordEvent;
import com.renrimex.dbrteak.entity.RestModel;
import com.renrimex.dbrteak.util.EmptyViewUtil;
import com.renrimex.dbrteak.view.MonthTitleView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import daoshu.com.jishi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public final class RecordRestActivity extends AdActivity {

    /**
     * Lazily created map from view id to the view found for it, filled only by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Starts at the current moment; the arrow handlers then move it to day 1 of the shown month.
     */
    private final Calendar calendar = Calendar.getInstance();
    private BaseQuickAdapter<RestModel, BaseViewHolder> listAdapter;
    /**
     * Zero-based like Calendar.MONTH, so 0 is January; kept in step with year and calendar after
     * every move.
     */
    private int month;
    private int year;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_rest;
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Opens RecordRest1Activity with id 0 once the list has been laid out
        ((RecyclerView) findViewCached(R.id.recycler_view)).post(new Runnable() {
            @Override
            public final void run() {
                RecordRest1Activity.Companion.start(mContext, 0L);
            }
        });
    }

    /**
     * Looks each id up once and then reuses the stored view. A lookup that returned null is stored
     * too, but because get then returns null, the next call goes back to findViewById.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewCached(R.id.topBar)).setTitle("\u6392\u73ed");
        ((QMUITopBarLayout) findViewCached(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RecordRestActivity.this.finish();
            }
        });
        // The order matters: updateRecords needs the adapter built by initAdapter and the month
        // text set by initMonthTitle, so it must run after both.
        initMonthNavigation();
        initAdapter();
        initMonthTitle();
        updateRecords();
        // Registered last, so no event can reach updateRecords before the adapter exists;
        // onDestroy undoes the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * All three figures come from the same month text, so the list and the totals always describe
     * one month.
     */
    private final void updateRecords() {
        MonthTitleView titleView = (MonthTitleView) findViewCached(R.id.title_view);
        String time = titleView.getTime();
        List<RestModel> records = queryRecordsByMonth(time);
        this.listAdapter.setNewInstance(records);
        TextView monthOvertimeHours = (TextView) findViewCached(R.id.tv_month_overtime_hours);
        monthOvertimeHours.setText(sumOvertimeHours(time));
        TextView monthRestHours = (TextView) findViewCached(R.id.tv_month_rest_hours);
        monthRestHours.setText(sumRestHours(time));
        TextView monthRestDays = (TextView) findViewCached(R.id.tv_month_rest_day);
        // The day count is taken from the list already loaded rather than from another query.
        monthRestDays.setText(countRestDays(records));
    }

    /**
     * LitePal returns the sum directly as a String; any exception thrown by the query shows "0"
     * instead.
     */
    private final String sumOvertimeHours(String yearMonth) {
        String sum;
        try {
            sum = LitePal.where("yearMonth = ?", yearMonth).sum(RestModel.class, "overtimeHours", String.class);
        } catch (Exception e) {
            sum = "0";
        }
        return sum;
    }

    /**
     * Same as sumOvertimeHours but over the restHours column, and a failing query also gives "0".
     */
    private final String sumRestHours(String yearMonth) {
        String sum;
        try {
            sum = LitePal.where("yearMonth = ?", yearMonth).sum(RestModel.class, "restHours", String.class);
        } catch (Exception e) {
            sum = "0";
        }
        return sum;
    }

    private final List<RestModel> queryRecordsByMonth(String yearMonth) {
        // Sorted by highest id first, so rows appear in reverse order of their ids.
        return LitePal.where("yearMonth = ?", yearMonth).order("id desc").find(RestModel.class);
    }

    // Counts the distinct dates among the given records
    private final String countRestDays(List<RestModel> list) {
        try {
            ArrayList dates = new ArrayList();
            for (RestModel record : list) {
                // Dates are boxed Longs compared with equals, so two records count once only when
                // their millisecond values are equal: values 1000, 1000 and 2000 give "2". An
                // empty list gives "0".
                if (!dates.contains(Long.valueOf(record.getDate()))) {
                    dates.add(Long.valueOf(record.getDate()));
                }
            }
            return String.valueOf(dates.size());
        } catch (Exception e) {
            return "0";
        }
    }

    private final void initAdapter() {
        final int layoutId = R.layout.item_record_rest;
        this.listAdapter = new BaseQuickAdapter<RestModel, BaseViewHolder>(layoutId) {
            @Override
            protected void convert(BaseViewHolder holder, RestModel item) {
                // Each row's date in millis becomes a short weekday name (pattern "E", Chinese
                // locale) and a "MM/dd" day, both shown in the row.
                Calendar recordDate = Calendar.getInstance();
                recordDate.setTimeInMillis(item.getDate());
                SimpleDateFormat weekFormat = new SimpleDateFormat("E", Locale.CHINA);
                String week = weekFormat.format(Long.valueOf(recordDate.getTimeInMillis()));
                SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd", Locale.CHINA);
                String day = dayFormat.format(Long.valueOf(recordDate.getTimeInMillis()));
                holder.setText(R.id.tv_day, day);
                holder.setText(R.id.tv_week, week);
                // Hours are shown as stored with "h" appended, so a value of 3 appears as "3h".
                holder.setText(R.id.tv_overtime_hours, item.getOvertimeHours() + "h");
                holder.setText(R.id.tv_rest_hours, "\u53ef\u6392\u73ed " + item.getRestHours() + "h");
            }
        };
        this.listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Opens the detail screen with the tapped record's own id, whereas onAdClosed
                // opens it with 0.
                RestModel item = listAdapter.getItem(position);
                RecordRest1Activity.Companion.start(mContext, item.getId());
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
        // re-measuring on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.listAdapter);
        // With no records, the empty view's button shows the ad, the same as the iv_add button.
        View emptyView = EmptyViewUtil.getEmptyView(recyclerView, R.layout.layout_not_empty_2, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showAd();
            }
        });
        this.listAdapter.setEmptyView(emptyView);
    }

    private final void initMonthTitle() {
        MonthTitleView titleView = (MonthTitleView) findViewCached(R.id.title_view);
        // The shown month starts as the current one, and year and month are read from the same
        // calendar so the arrows step from it.
        titleView.setTime(TimeUtils.millis2String(this.calendar.getTimeInMillis(), "yyyy-MM"));
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH);
    }

    private final void initMonthNavigation() {
        ((QMUIAlphaImageButton) findViewCached(R.id.iv_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showAd();
            }
        });
        final MonthTitleView titleView = (MonthTitleView) findViewCached(R.id.title_view);
        titleView.getIvArrowLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Day 1 is set instead of today's day, so moving from a 31st into a 30-day month
                // can't roll into the month after. Month 0 minus 1 gives -1, which the lenient
                // Calendar turns into month 11 of the year before; year and month are then re-read
                // to pick that up.
                calendar.set(year, month - 1, 1);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                titleView.setTime(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy-MM"));
                updateRecords();
            }
        });
        titleView.getIvArrowRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Month 11 plus 1 gives 12, which rolls over to month 0 of the next year in the
                // same way.
                calendar.set(year, month + 1, 1);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                titleView.setTime(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy-MM"));
                updateRecords();
            }
        });
    }

    /**
     * MAIN mode delivers the event on the UI thread, which updateRecords needs because it sets
     * adapter data and TextViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void refreshRestRecord(RefreshRestRecordEvent event) {
        updateRecords();
    }
}
