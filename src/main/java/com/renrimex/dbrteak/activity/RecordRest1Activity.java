/*
 * Creates or edits one RestModel row stored with LitePal. An "ID" extra above zero puts the screen
 * in edit mode: loadRecord reads the row, fills the date, overtime choice, rest hours and note,
 * and shows the delete button. The overtime choice is a six-column grid over overtimeList, with
 * selectedIndex shared by the adapter's convert, the click handler and saveRecord. The date label
 * holds yyyy-MM-dd text that the date picker both reads and writes and that saveRecord parses.
 * Saving or deleting posts RefreshRestRecordEvent and closes the screen.
 */
package com.renrimex.dbrteak.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renrimex.dbrteak.ad.AdActivity;
import com.renrimex.dbrteak.entity.RefreshRestRecordEvent;
import com.renrimex.dbrteak.entity.RestModel;
import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import daoshu.com.jishi.R;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.dkzwm.widget.fet.MaskNumberEditText;

import org.litepal.LitePal;

public final class RecordRest1Activity extends AdActivity {
    /**
     * Single shared Launcher used to start this screen with a record id.
     */
    public static final Launcher Companion = new Launcher();
    private HashMap viewCache;
    /**
     * Zero means a new record; any positive value is the LitePal id being edited.
     */
    private long recordId;
    /**
     * Set only in edit mode by loadRecord.
     */
    private RestModel restModel;
    private BaseQuickAdapter<Double, BaseViewHolder> listAdapter;
    /**
     * -1 means no overtime value chosen; saveRecord refuses to save in that state.
     */
    private int selectedIndex = -1;
    /**
     * Filled once by initOvertimeList; its indexes match grid positions, so selectedIndex indexes
     * both.
     */
    private final List<Double> overtimeList = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_rest;
    }

    public View findView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void init() {
        ((QMUITopBarLayout) findView(R.id.topbar)).setTitle("记排班");
        ((QMUITopBarLayout) findView(R.id.topbar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(this, view));
        // Missing extra defaults to 0, which selects the new-record mode.
        this.recordId = getIntent().getLongExtra("ID", 0L);
        ((QMUITopBarLayout) findView(R.id.topbar)).addRightTextButton(this.recordId > 0 ? "保存" : "确定", 1).setOnClickListener(view -> onSaveClick(this, view));
        bindListeners();
        // Must run before loadRecord, which searches overtimeList and calls
        // listAdapter.notifyDataSetChanged; with the order swapped the adapter would still be
        // null.
        initOvertimeList();
        loadRecord();
        showBannerAd((FrameLayout) findView(R.id.fl_ad1), (FrameLayout) findView(R.id.fl_ad2));
    }

    private static void onBackClick(RecordRest1Activity recordRest1Activity, View view) {
        recordRest1Activity.finish();
    }

    private static void onSaveClick(RecordRest1Activity recordRest1Activity, View view) {
        recordRest1Activity.saveRecord();
    }

    private final void bindListeners() {
        ((TextView) findView(R.id.tv_choose_date)).setOnClickListener(view -> onDateClick(this, view));
        ((ImageButton) findView(R.id.iv_delete)).setOnClickListener(view -> onDeleteClick(this, view));
    }

    /**
     * Deletes by recordId. The delete button is made visible only by loadRecord in edit mode.
     */
    private static void onDeleteClick(RecordRest1Activity recordRest1Activity, View view) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(recordRest1Activity.mActivity);
        builder.setTitle("确定要删除吗？");
        builder.addAction("取消", DismissListener.INSTANCE);
        builder.addAction("确认", (dialog, index) -> {
            // Posting the event lets screens showing records refresh before this one finishes.
            LitePal.delete(RestModel.class, recordRest1Activity.recordId);
            ToastUtils.showShort("删除成功");
            EventBus.getDefault().post(new RefreshRestRecordEvent());
            dialog.dismiss();
            recordRest1Activity.finish();
        });
        builder.show();
    }

    private static void onDateClick(RecordRest1Activity recordRest1Activity, View view) {
        final DatePicker picker = new DatePicker(recordRest1Activity);
        picker.getWheelLayout().setDateMode(0);
        picker.getWheelLayout().setDateFormatter(new com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter());
        // Selectable dates run from 2019-01-01 to two years ahead.
        picker.getWheelLayout().setRange(DateEntity.target(2019, 1, 1), DateEntity.yearOnFuture(2));
        // Preselect the date currently shown (yyyy-MM-dd)
        TextView textView = (TextView) recordRest1Activity.findView(R.id.tv_date);
        // Relies on tv_date holding yyyy-MM-dd, which loadRecord sets before any click;
        // "2023-07-05" gives year 2023, month 7, day 5.
        int defaultYear = Integer.parseInt(textView.getText().toString().split("-")[0]);
        int defaultMonth = Integer.parseInt(textView.getText().toString().split("-")[1]);
        picker.getWheelLayout().setDefaultValue(DateEntity.target(defaultYear, defaultMonth, Integer.parseInt(textView.getText().toString().split("-")[2])));
        picker.setOnDatePickedListener(new OnDatePickedListener() {
            @Override
            public final void onDatePicked(int year, int month, int day) {
                String monthText;
                String dayText;
                // Pads to two digits, so month 7 and day 5 become "07" and "05" and the label
                // stays in the format parsed above and in saveRecord.
                if (month > 9) {
                    monthText = String.valueOf(month);
                } else {
                    monthText = "0" + month;
                }
                if (day > 9) {
                    dayText = String.valueOf(day);
                } else {
                    dayText = "0" + day;
                }
                TextView textView = (TextView) recordRest1Activity.findView(R.id.tv_date);
                textView.setText(year + "-" + monthText + "-" + dayText);
            }
        });
        picker.getWheelLayout().setResetWhenLinkage(false);
        picker.show();
    }

    private final void loadRecord() {
        // Edit mode: fill every field from the stored row.
        if (this.recordId > 0) {
            this.restModel = LitePal.find(RestModel.class, this.recordId);
            TextView textView = (TextView) findView(R.id.tv_date);
            textView.setText(TimeUtils.millis2String(this.restModel.getDate(), "yyyy-MM-dd"));
            TextView overtimeText = (TextView) findView(R.id.tv_select_overtime);
            // The stored text is shown as is and must parse as a double for the search below.
            overtimeText.setText(this.restModel.getOvertimeHours());
            int i = 0;
            // Finds the grid index of the stored value. Exact double equality works because
            // saveRecord stores String.valueOf of a list element, so "1.5" matches index 2; with
            // no match selectedIndex stays -1.
            Iterator<Double> it = this.overtimeList.iterator();
            while (it.hasNext()) {
                double doubleValue = it.next().doubleValue();
                if (doubleValue == Double.parseDouble(this.restModel.getOvertimeHours())) {
                    this.selectedIndex = i;
                    break;
                }
                i++;
            }
            // Rebinds the grid so convert highlights the found index.
            this.listAdapter.notifyDataSetChanged();
            EditText editText = (MaskNumberEditText) findView(R.id.et_rest_hours);
            editText.setText(this.restModel.getRestHours());
            EditText noteText = (EditText) findView(R.id.et_note);
            noteText.setText(this.restModel.getNote());
            ImageButton deleteButton = (ImageButton) findView(R.id.iv_delete);
            deleteButton.setVisibility(View.VISIBLE);
            return;
        }
        TextView dateText = (TextView) findView(R.id.tv_date);
        // New records default to today's date.
        dateText.setText(TimeUtils.millis2String(DateEntity.today().toTimeInMillis(), "yyyy-MM-dd"));
    }

    private final void initOvertimeList() {
        // 0.5 to 24 hours in half-hour steps
        double hours = 0.5d;
        // 48 values, 0.5 through 24.0. Halves are exact in binary doubles, so repeated addition
        // does not drift.
        for (int i = 0; i <= 47; i++) {
            this.overtimeList.add(Double.valueOf(hours));
            hours += 0.5d;
        }
        this.listAdapter = new BaseQuickAdapter<Double, BaseViewHolder>(R.layout.item_overtime_time, this.overtimeList) {
            @Override
            protected void convert(BaseViewHolder holder, Double item) {
                holder.setText(R.id.tv_time, String.valueOf(item.doubleValue()));
                int color;
                // Compared on every bind, so notifyDataSetChanged is enough to move the highlight
                // after selectedIndex changes.
                if (selectedIndex == holder.getAdapterPosition()) {
                    holder.setBackgroundResource(R.id.tv_time, R.mipmap.ic_overtime_2);
                    // white text on the selected item
                    color = Color.WHITE;
                } else {
                    holder.setBackgroundResource(R.id.tv_time, R.mipmap.ic_overtime_1);
                    color = ColorUtils.getColor(R.color.color_6f6e6e);
                }
                holder.setTextColor(R.id.tv_time, color);
            }
        };
        this.listAdapter.setOnItemClickListener((adapter, view, position) -> onOvertimeItemClick(this, adapter, view, position));
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setAdapter(this.listAdapter);
        // Six columns lay the 48 values out as 8 rows.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 6));
        recyclerView.setHasFixedSize(true);
    }

    private static void onOvertimeItemClick(RecordRest1Activity recordRest1Activity, BaseQuickAdapter adapter, View view, int i) {
        // Choosing position 3 shows "2.0" both in the overtime label and in the rest-hours field,
        // which the user can then edit.
        recordRest1Activity.selectedIndex = i;
        recordRest1Activity.listAdapter.notifyDataSetChanged();
        TextView textView = (TextView) recordRest1Activity.findView(R.id.tv_select_overtime);
        textView.setText(String.valueOf(recordRest1Activity.overtimeList.get(recordRest1Activity.selectedIndex).doubleValue()));
        EditText editText = (MaskNumberEditText) recordRest1Activity.findView(R.id.et_rest_hours);
        editText.setText(String.valueOf(recordRest1Activity.overtimeList.get(recordRest1Activity.selectedIndex).doubleValue()));
    }

    @SuppressLint("SetTextI18n")
    private final void saveRecord() {
        EditText editText = (MaskNumberEditText) findView(R.id.et_rest_hours);
        // Rest hours are checked first, then the overtime choice; only one message shows per
        // attempt.
        if (String.valueOf(editText.getText()).equals("")) {
            ToastUtils.showShort("请输入排班时长");
        } else if (this.selectedIndex == -1) {
            ToastUtils.showShort("请选择加班时长");
        } else {
            // A fresh model is built for both create and edit; in edit mode its fields are written
            // onto the existing row by id.
            RestModel model = new RestModel();
            TextView textView = (TextView) findView(R.id.tv_date);
            model.setDate(TimeUtils.string2Millis(textView.getText().toString(), "yyyy-MM-dd"));
            CharSequence text = textView.getText();
            // The first seven characters of yyyy-MM-dd give the month key, e.g. "2023-07".
            model.setYearMonth(text.subSequence(0, 7).toString());
            model.setOvertimeHours(String.valueOf(this.overtimeList.get(this.selectedIndex).doubleValue()));
            // Strips grouping commas and keeps the decimal point, so "1,234.5" is stored as "1234.5".
            String restHours = String.valueOf(editText.getText()).replace(",", "");
            model.setRestHours(restHours);
            EditText noteText = (EditText) findView(R.id.et_note);
            model.setNote(noteText.getText().toString());
            if (this.recordId > 0) {
                try {
                    // Any exception from update is shown as a save failure and keeps the screen
                    // open.
                    model.update(this.recordId);
                    ToastUtils.showShort("保存成功");
                    EventBus.getDefault().post(new RefreshRestRecordEvent());
                    finish();
                } catch (Exception e) {
                    ToastUtils.showShort("保存失败，请重试");
                }
            } else if (model.save()) {
                ToastUtils.showShort("保存成功");
                EventBus.getDefault().post(new RefreshRestRecordEvent());
                finish();
            } else {
                ToastUtils.showShort("保存失败，请重试");
            }
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * A null context is ignored; an id of 0 opens the screen in create mode.
         */
        public final void start(Context context, long id) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RecordRest1Activity.class, new kotlin.Pair[]{kotlin.TuplesKt.to("ID", Long.valueOf(id))});
            }
        }
    }
}
