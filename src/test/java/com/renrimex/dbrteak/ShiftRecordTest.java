/*
 * Walks the shift-record screens. RecordRestActivity lists one month's records with totals for
 * overtime, rest hours and distinct days. RecordRest1Activity adds, edits or deletes a record and
 * refuses bad input with toasts. Screens are chained by reading the intent an activity started and
 * building the target activity from it, and list contents are compared as the single string built
 * by rows. Records come either from the UI or straight from RestModel.save. Expected months, dates
 * and weekdays are computed from the test's Calendar, so the assertions hold on whatever day the
 * test runs.
 */
package com.renrimex.dbrteak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.renrimex.dbrteak.activity.MainActivity;
import com.renrimex.dbrteak.activity.RecordRest1Activity;
import com.renrimex.dbrteak.activity.RecordRestActivity;
import com.renrimex.dbrteak.entity.RestModel;
import com.renrimex.dbrteak.view.MonthTitleView;
import daoshu.com.jishi.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShiftRecordTest {
    /**
     * The current time for this test instance; expected month titles and day labels are derived
     * from it, and the second test zeroes its time-of-day fields.
     */
    private final Calendar now = Calendar.getInstance();

    /**
     * Idles first so a startActivity posted from a click has run, then checks the started
     * component before building that activity from the intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Clicks the view with that text (top bar buttons, dialog actions). */
    private static void click(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view found with that text; an empty result throws
        // IndexOutOfBoundsException, failing the test when no such view exists.
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void save(Activity a, String label, String toast) {
        click(a.getWindow().getDecorView(), label);
        // utilcode's ToastUtils puts the text in its own toast view
        ArrayList<View> found = new ArrayList<>();
        ShadowToast.getLatestToast().getView().findViewsWithText(found, toast, View.FIND_VIEWS_WITH_TEXT);
        // The toast's TextView must hold exactly the expected text, not merely contain it.
        assertEquals(toast, ((TextView) found.get(0)).getText().toString());
    }

    /** Taps the row at that position of the screen's recycler_view (list or overtime grid). */
    private static void tap(Activity a, int row) {
        ShadowLooper.idleMainLooper();
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(row).performClick();
    }

    /** The visible rows as "MM/dd 周X 2.0h 可排班 8h", then the totals. */
    private static String rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The empty-state view has btn_add and no tv_day, so an empty month yields only "empty
            // " before the totals, as in "empty 0 0 0".
            if (row.findViewById(R.id.btn_add) != null) sb.append("empty ");
            if (row.findViewById(R.id.tv_day) == null) continue;
            for (int id : new int[]{R.id.tv_day, R.id.tv_week, R.id.tv_overtime_hours, R.id.tv_rest_hours})
                sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
            sb.append("| ");
        }
        // The totals follow the rows in the order overtime hours, rest hours, then distinct days,
        // separated by single spaces.
        return sb + text(a, R.id.tv_month_overtime_hours) + " " + text(a, R.id.tv_month_rest_hours)
                + " " + text(a, R.id.tv_month_rest_day);
    }

    private static RecordRest1Activity open(Activity list, int row) {
        tap(list, row);
        return next(list, RecordRest1Activity.class);
    }

    private static String day(Calendar c) {
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the weekday characters; a
        // Tuesday, 5 March, gives "03/05 周二".
        return String.format(Locale.US, "%02d/%02d 周%s", c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
    }

    private static MonthTitleView title(Activity list) {
        return list.findViewById(R.id.title_view);
    }

    private static void arrows(Activity list, boolean left, int times) {
        for (int i = 0; i < times; i++)
            (left ? title(list).getIvArrowLeft() : title(list).getIvArrowRight()).performClick();
    }

    @Test
    public void quickEntryAddsEditsAndDeletesShiftRecords() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_record_rest).performClick();
        RecordRestActivity list = next(main, RecordRestActivity.class);
        // The title is the year, a dash and the two-digit month number.
        String month = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        assertEquals(month, title(list).getTime());
        String today = String.format(Locale.US, "%s-%02d", month, now.get(Calendar.DAY_OF_MONTH));
        assertEquals("empty 0 0 0", rows(list));

        // First record: today, from the empty view's button; both checks first.
        list.findViewById(R.id.btn_add).performClick();
        RecordRest1Activity add = next(list, RecordRest1Activity.class);
        assertEquals(today, text(add, R.id.tv_date));
        // Saving is refused first for the empty rest-hour field, then for the missing overtime
        // choice, each with its own toast.
        save(add, "确定", "请输入排班时长");
        set(add, R.id.et_rest_hours, "8");
        save(add, "确定", "请选择加班时长");
        tap(add, 3); // 2.0 hours, also put into the rest hours
        set(add, R.id.et_note, "it's");
        // Rest was typed as 8, but the overtime tap at position 3 replaced it with 2.0, which the
        // list later shows as 可排班 2.0h.
        save(add, "确定", "保存成功");
        assertTrue(add.isFinishing());

        // Second record: another day of this month, through the date picker and the add button.
        list.findViewById(R.id.iv_add).performClick();
        add = next(list, RecordRest1Activity.class);
        add.findViewById(R.id.tv_choose_date).performClick();
        DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog();
        Calendar other = (Calendar) now.clone();
        // Uses the 1st of the month, or the 2nd when today is the 1st, so the second record always
        // falls on a different day of the same month.
        other.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        // The day wheel is given the day minus one, so day 1 is value 0.
        picker.getWheelLayout().getDayWheelView().setValue(other.get(Calendar.DAY_OF_MONTH) - 1);
        picker.getOkView().performClick();
        assertEquals(String.format(Locale.US, "%s-%02d", month, other.get(Calendar.DAY_OF_MONTH)), text(add, R.id.tv_date));
        // Grid position 2 appears as 1.5h in the list rows below.
        tap(add, 2);
        set(add, R.id.et_rest_hours, "4.5");
        save(add, "确定", "保存成功");
        String both = day(other) + " 1.5h 可排班 4.5h | " + day(now) + " 2.0h 可排班 2.0h | ";
        // The other day's row comes before today's; the totals are 1.5 + 2.0 = 3.5 overtime and
        // 4.5 + 2.0 = 6.5 rest, over 2 distinct days.
        assertEquals(both + "3.5 6.5 2", rows(list));

        // Arrows: an empty month, a year back (crossing a year end) and home again.
        arrows(list, true, 1);
        assertEquals("empty 0 0 0", rows(list));
        arrows(list, true, 11);
        // One month back plus 11 more reaches the same month a year earlier; only the year
        // differs, so substring(4) keeps the "-MM" part of the current title.
        assertEquals((now.get(Calendar.YEAR) - 1) + month.substring(4), title(list).getTime());
        arrows(list, false, 12);
        // Twelve steps forward return to the current month with both rows listed again.
        assertEquals(both + "3.5 6.5 2", rows(list));

        // Edit the older record: it opens with its values; the change updates only that row.
        RecordRest1Activity edit = open(list, 1);
        assertEquals(today, text(edit, R.id.tv_date));
        assertEquals("2.0 2.0 it's", text(edit, R.id.tv_select_overtime) + " " + text(edit, R.id.et_rest_hours)
                + " " + text(edit, R.id.et_note));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_delete).getVisibility());
        set(edit, R.id.et_rest_hours, "6");
        save(edit, "保存", "保存成功");
        // Only today's rest hours change, to 6, so the rest total becomes 4.5 + 6 = 10.5 while
        // overtime stays 3.5.
        assertEquals(day(other) + " 1.5h 可排班 4.5h | " + day(now) + " 2.0h 可排班 6h | 3.5 10.5 2", rows(list));

        // Delete the newer one after confirming.
        edit = open(list, 0);
        edit.findViewById(R.id.iv_delete).performClick();
        // The confirm button is searched inside the confirmation dialog's own window, not the
        // activity's.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(edit.isFinishing());
        // Only today's row is left, so the totals drop to 2 overtime, 6 rest and 1 day.
        assertEquals(day(now) + " 2.0h 可排班 6h | 2 6 1", rows(list));
    }

    /**
     * Saves a record directly as a RestModel entity without the add screen; the year-month key
     * uses the title's format so the list finds the record in that month.
     */
    private static void seed(Calendar c, String overtime, String rest) {
        RestModel m = new RestModel();
        m.setDate(c.getTimeInMillis());
        m.setYearMonth(String.format(Locale.US, "%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
        m.setOvertimeHours(overtime);
        m.setRestHours(rest);
        assertTrue(m.save());
    }

    @Test
    public void totalsCountOnlyTheShownMonthAndDistinctDays() {
        // Clearing the time of day puts both of this month's records on the same instant, which
        // the distinct-day total must count once.
        for (int f : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND})
            now.set(f, 0);
        Calendar prev = (Calendar) now.clone();
        prev.add(Calendar.MONTH, -1);
        seed(now, "1.0", "3.5");
        seed(prev, "5.0", "7.5");
        seed(now, "0.25", "2");
        RecordRestActivity list = Robolectric.buildActivity(RecordRestActivity.class).setup().get();
        // This month's two records give 0.25 + 1.0 = 1.25 overtime and 2 + 3.5 = 5.5 rest on 1
        // day; the previous month's 5.0 and 7.5 stay out until the arrow moves there.
        assertEquals(day(now) + " 0.25h 可排班 2h | " + day(now) + " 1.0h 可排班 3.5h | 1.25 5.5 1", rows(list));
        arrows(list, true, 1);
        assertEquals(day(prev) + " 5.0h 可排班 7.5h | 5 7.5 1", rows(list));
        arrows(list, false, 1);

        // An overtime value that is not on the grid leaves nothing chosen, so saving is refused.
        RecordRest1Activity edit = open(list, 0);
        // The stored text 0.25 is still shown even though no grid cell matches it.
        assertEquals("0.25", text(edit, R.id.tv_select_overtime));
        save(edit, "保存", "请选择加班时长");
    }
}
