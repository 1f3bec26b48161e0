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

import kotlin.jvm.internal.Intrinsics;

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

/**
 * Shows one month of rest and overtime records, with that month's totals above the list. The month
 * is set by the title view's arrows.
 */
public final class RecordRestActivity extends AdActivity {

    /**
     * Created on first lookup. A null result is stored too, but it reads back as null, so that id
     * is looked up again next time.
     */
    private HashMap viewCache;

    /**
     * Holds the selected month. The arrow handlers change it in place.
     */
    private final Calendar calendar = Calendar.getInstance();
    private BaseQuickAdapter<RestModel, BaseViewHolder> listAdapter;
    /**
     * Zero-based month index read from the calendar, so 0 is January and 11 is December.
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
     * Returns the view for the id, calling findViewById only the first time that id gives a
     * non-null view.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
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
        // Order matters: initAdapter must run before updateRecords, which throws without an
        // adapter. initMonthTitle must run before it too, because it sets the "yyyy-MM" text that
        // updateRecords queries by.
        initMonthNavigation();
        initAdapter();
        initMonthTitle();
        updateRecords();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads the list and the three totals for the month shown in the title. That text must match
     * the yearMonth column exactly.
     */
    private final void updateRecords() {
        MonthTitleView title_view = (MonthTitleView) findViewCached(R.id.title_view);
        Intrinsics.checkNotNullExpressionValue(title_view, "title_view");
        String time = title_view.getTime();
        Intrinsics.checkNotNullExpressionValue(time, "time");
        List<RestModel> queryRecordsByMonth = queryRecordsByMonth(time);
        BaseQuickAdapter<RestModel, BaseViewHolder> baseQuickAdapter = this.listAdapter;
        if (baseQuickAdapter != null) {
            baseQuickAdapter.setNewInstance(queryRecordsByMonth);
            TextView tv_month_overtime_hours = (TextView) findViewCached(R.id.tv_month_overtime_hours);
            Intrinsics.checkNotNullExpressionValue(tv_month_overtime_hours, "tv_month_overtime_hours");
            tv_month_overtime_hours.setText(sumOvertimeHours(time));
            TextView tv_month_rest_hours = (TextView) findViewCached(R.id.tv_month_rest_hours);
            Intrinsics.checkNotNullExpressionValue(tv_month_rest_hours, "tv_month_rest_hours");
            tv_month_rest_hours.setText(sumRestHours(time));
            TextView tv_month_rest_day = (TextView) findViewCached(R.id.tv_month_rest_day);
            Intrinsics.checkNotNullExpressionValue(tv_month_rest_day, "tv_month_rest_day");
            tv_month_rest_day.setText(countRestDays(queryRecordsByMonth));
            return;
        }
        // Reached only when listAdapter was never set. The method ends with a throw rather than
        // showing stale data.
        Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
        throw null;
    }

    /**
     * Sums overtimeHours over the month's rows and returns the sum as text. Any query failure
     * shows "0" instead.
     */
    private final String sumOvertimeHours(String str) {
        Object sum;
        try {
            sum = LitePal.where("yearMonth = ?", str).sum(RestModel.class, "overtimeHours", String.class);
            Intrinsics.checkNotNullExpressionValue(sum, "LitePal.where(\"yearMonth\u2026urs\", String::class.java)");
        } catch (Exception e) {
            sum = "0";
        }
        return (String) sum;
    }

    /**
     * Same as sumOvertimeHours, but for the restHours column.
     */
    private final String sumRestHours(String str) {
        Object sum;
        try {
            sum = LitePal.where("yearMonth = ?", str).sum(RestModel.class, "restHours", String.class);
            Intrinsics.checkNotNullExpressionValue(sum, "LitePal.where(\"yearMonth\u2026urs\", String::class.java)");
        } catch (Exception e) {
            sum = "0";
        }
        return (String) sum;
    }

    /**
     * Newest records first, ordered by descending id rather than by date.
     */
    private final List<RestModel> queryRecordsByMonth(String str) {
        List<RestModel> find = LitePal.where("yearMonth = ?", str).order("id desc").find(RestModel.class);
        Intrinsics.checkNotNullExpressionValue(find, "LitePal.where(\"yearMonth\u2026nd(RestModel::class.java)");
        return find;
    }

    // Counts the distinct dates among the given records
    private final String countRestDays(List<RestModel> list) {
        // Dates are compared as exact millisecond values, so two records on the same day at
        // different times count as two. An empty list gives "0", and any exception also gives "0".
        try {
            ArrayList arrayList = new ArrayList();
            for (RestModel date : list) {
                if (!arrayList.contains(Long.valueOf(date.getDate()))) {
                    arrayList.add(Long.valueOf(date.getDate()));
                }
            }
            return String.valueOf(arrayList.size());
        } catch (Exception e) {
            return "0";
        }
    }

    private final void initAdapter() {
        // Each row shows the date as "MM/dd" (for example "03/07", zero-padded), the short weekday
        // in the Chinese locale, and both hour values with an "h" suffix.
        final int layoutId = R.layout.item_record_rest;
        this.listAdapter = new BaseQuickAdapter<RestModel, BaseViewHolder>(layoutId) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, RestModel restModel) {
                String str = "holder";
                Intrinsics.checkNotNullParameter(baseViewHolder, str);
                String str2 = "item";
                Intrinsics.checkNotNullParameter(restModel, str2);
                Calendar instance = Calendar.getInstance();
                Intrinsics.checkNotNullExpressionValue(instance, "calendar");
                instance.setTimeInMillis(restModel.getDate());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E", Locale.CHINA);
                String format = simpleDateFormat.format(Long.valueOf(instance.getTimeInMillis()));
                String str3 = "format.format(calendar.timeInMillis)";
                Intrinsics.checkNotNullExpressionValue(format, str3);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM/dd", Locale.CHINA);
                String format2 = simpleDateFormat2.format(Long.valueOf(instance.getTimeInMillis()));
                String str4 = "formatDate.format(calendar.timeInMillis)";
                Intrinsics.checkNotNullExpressionValue(format2, str4);
                baseViewHolder.setText(R.id.tv_day, format2);
                baseViewHolder.setText(R.id.tv_week, format);
                StringBuilder sb = new StringBuilder();
                sb.append(restModel.getOvertimeHours());
                sb.append('h');
                baseViewHolder.setText(R.id.tv_overtime_hours, sb.toString());
                StringBuilder sb2 = new StringBuilder();
                // A fixed prefix and a space go before the rest hours, for example prefix + " 4h".
                sb2.append("\u53ef\u6392\u73ed ");
                sb2.append(restModel.getRestHours());
                sb2.append('h');
                baseViewHolder.setText(R.id.tv_rest_hours, sb2.toString());
            }
        };
        BaseQuickAdapter<RestModel, BaseViewHolder> baseQuickAdapter = this.listAdapter;
        String str = "listAdapter";
        if (baseQuickAdapter != null) {
            // A row tap opens RecordRest1Activity with that record's id.
            baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int i) {
                    RestModel item = (RestModel) listAdapter.getItem(i);
                    RecordRest1Activity.Companion.start(mContext, item.getId());
                }
            });
            RecyclerView recyclerView2 = (RecyclerView) findViewCached(R.id.recycler_view);
            Intrinsics.checkNotNullExpressionValue(recyclerView2, "recycler_view");
            recyclerView2.setLayoutManager(new LinearLayoutManager(mActivity));
            ((RecyclerView) findViewCached(R.id.recycler_view)).setHasFixedSize(true);
            RecyclerView recyclerView3 = (RecyclerView) findViewCached(R.id.recycler_view);
            Intrinsics.checkNotNullExpressionValue(recyclerView3, "recycler_view");
            BaseQuickAdapter<RestModel, BaseViewHolder> baseQuickAdapter2 = this.listAdapter;
            if (baseQuickAdapter2 != null) {
                recyclerView3.setAdapter(baseQuickAdapter2);
                BaseQuickAdapter<RestModel, BaseViewHolder> baseQuickAdapter3 = this.listAdapter;
                if (baseQuickAdapter3 != null) {
                    // With no records, the empty view's button shows the video ad, the same as the
                    // iv_add button.
                    View emptyView = EmptyViewUtil.getEmptyView((RecyclerView) findViewCached(R.id.recycler_view), R.layout.layout_not_empty_2, new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            showAd();
                        }
                    });
                    Intrinsics.checkNotNullExpressionValue(emptyView, "EmptyViewUtil.getEmptyVi\u2026  showVideoAd()\n        }");
                    baseQuickAdapter3.setEmptyView(emptyView);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException(str);
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(str);
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException(str);
            throw null;
        }
    }

    /**
     * Starts on the month the calendar held when the activity was created. It also seeds year and
     * month, which the arrow handlers step from.
     */
    private final void initMonthTitle() {
        MonthTitleView title_view = (MonthTitleView) findViewCached(R.id.title_view);
        Intrinsics.checkNotNullExpressionValue(title_view, "title_view");
        Calendar calendar2 = this.calendar;
        Intrinsics.checkNotNullExpressionValue(calendar2, "calendar");
        title_view.setTime(TimeUtils.millis2String(calendar2.getTimeInMillis(), "yyyy-MM"));
        this.year = this.calendar.get(1);
        this.month = this.calendar.get(2);
    }

    private final void initMonthNavigation() {
        ((QMUIAlphaImageButton) findViewCached(R.id.iv_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showAd();
            }
        });
        final MonthTitleView title_view = (MonthTitleView) findViewCached(R.id.title_view);
        Intrinsics.checkNotNullExpressionValue(title_view, "title_view");
        title_view.getIvArrowLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Day 1 keeps the shift to exactly one month: from the 31st, a 30-day month would
                // otherwise spill into the month after. The lenient Calendar turns month -1 into
                // December of the previous year.
                calendar.set(year, month - 1, 1);
                // Read back the normalised values, so year and month stay consistent after a year
                // boundary.
                year = calendar.get(1);
                month = calendar.get(2);
                MonthTitleView monthTitleView = title_view;
                Intrinsics.checkNotNullExpressionValue(monthTitleView, "title_view");
                Calendar monthCalendar = calendar;
                Intrinsics.checkNotNullExpressionValue(monthCalendar, "calendar");
                monthTitleView.setTime(TimeUtils.millis2String(monthCalendar.getTimeInMillis(), "yyyy-MM"));
                updateRecords();
            }
        });
        MonthTitleView title_view2 = (MonthTitleView) findViewCached(R.id.title_view);
        Intrinsics.checkNotNullExpressionValue(title_view2, "title_view");
        title_view2.getIvArrowRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Month 11 + 1 rolls over to January of the next year.
                calendar.set(year, month + 1, 1);
                year = calendar.get(1);
                month = calendar.get(2);
                MonthTitleView monthTitleView = title_view;
                Intrinsics.checkNotNullExpressionValue(monthTitleView, "title_view");
                Calendar monthCalendar = calendar;
                Intrinsics.checkNotNullExpressionValue(monthCalendar, "calendar");
                monthTitleView.setTime(TimeUtils.millis2String(monthCalendar.getTimeInMillis(), "yyyy-MM"));
                updateRecords();
            }
        });
    }

    /**
     * Re-queries the shown month whenever a RefreshRestRecordEvent is posted. Delivery is on the
     * main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void refreshRestRecord(RefreshRestRecordEvent refreshRestRecordEvent) {
        updateRecords();
    }
}
