/*
 * Exercises the stopwatch, countdown and focus timer, plus the colour and background choices. The
 * timers are reached from the home screen, from ToolActivity directly, or through ToolFragment
 * inside a bare activity. Time is virtual: idle advances Robolectric's main-looper clock, which
 * also moves SystemClock. Ticks, countdown ends and the focus success dialog therefore happen
 * without real waiting. Dialogs are found and pressed by their button text, and icons are compared
 * by the resource id they were created from. A stopped run is shown by the latest dialog object
 * staying the same after a later click or a long idle.
 */
package com.renrimex.dbrteak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.github.gzuliyujiang.wheelpicker.NumberPicker;
import com.github.gzuliyujiang.wheelpicker.TimePicker;
import com.renrimex.dbrteak.activity.*;
import com.renrimex.dbrteak.fragment.ToolFragment;
import daoshu.com.jishi.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TimerToolsTest {
    @Test
    public void stopwatchFromHomePausesResumesEndsAndResets() {
        Activity a = fromHome(R.id.ib_second, SecondActivity.class);
        Chronometer c = a.findViewById(R.id.chronometer);
        click(a, R.id.ib_start);
        idle(5000);
        // A second start click while running pauses the stopwatch and opens a dialog; the 10 s
        // idled while the dialog shows must not count.
        click(a, R.id.ib_start);
        idle(10000);
        press("继续计时");
        near(5000, c); // the 5 s shown at the pause, not the 15 s gone by
        click(a, R.id.ib_start);
        // Ending through the dialog puts the start button back to its start icon.
        press("结束");
        assertEquals(R.mipmap.time_icon_start, icon(a, R.id.ib_start));
        // A start after ending begins again at zero.
        click(a, R.id.ib_start);
        near(0, c);
        idle(1000);
        click(a, R.id.ib_reset);
        assertEquals("00:00", c.getText().toString());
        // Reset clears both the chronometer text and the large clock text.
        assertEquals("00:00:00", text(a));
        restartsWithoutDialog(a, R.id.ib_start);
        near(0, c);
    }

    @Test
    public void toolsFromHomeStopwatchAndCountdown() {
        Activity a = fromHome(R.id.ib_timer, ToolActivity.class);
        Chronometer c = a.findViewById(R.id.chronometer);
        click(a, R.id.btn_start);
        idle(3000);
        click(a, R.id.btn_start);
        idle(4000);
        press("继续计时");
        near(3000, c);
        click(a, R.id.btn_reset);
        assertEquals("00:00", c.getText().toString());
        restartsWithoutDialog(a, R.id.btn_start);
        near(0, c);

        tab(a, R.id.rb_tool2);
        // The countdown tab starts at ten minutes.
        assertEquals("00:10:00", text(a));
        pickSeconds(a, 5);
        click(a, R.id.btn_start);
        idle(1000);
        // Tapping the clock during a countdown shows a toast instead of opening the time picker.
        click(a, R.id.tv_clock_time);
        assertEquals("正在倒计时", ShadowToast.getTextOfLatestToast());
        // One second plus five more is past the 5 s picked, so the countdown has reached zero.
        idle(5000);
        assertEquals("00:00:00", text(a));
        assertEquals(R.mipmap.time_icon_start, icon(a, R.id.btn_start));
        tab(a, R.id.rb_tool1); // leaving the mode: back to 10 minutes, shown and counted
        tab(a, R.id.rb_tool2);
        assertEquals("00:10:00", text(a));
        click(a, R.id.btn_start);
        idle(1000);
        assertEquals("00:09:59", text(a));
    }

    @Test
    public void focusMinutesPickedCountDownToSuccessAndResetOrLeavingStopsRuns() {
        var screen = Robolectric.buildActivity(ToolActivity.class).setup();
        Activity a = screen.get();
        tab(a, R.id.rb_tool3);
        assertEquals("30:00", text(a));
        click(a, R.id.tv_clock_time);
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog();
        // Dragging 29 items down from 30 minutes selects 1 minute, and the clock follows the wheel
        // before the picker is dismissed.
        dragDown(picker.getWheelView(), 29);
        assertEquals("01:00", text(a));
        assertEquals("1 分钟", picker.getTitleView().getText().toString());
        picker.dismiss();
        click(a, R.id.btn_start);
        idle(1000);
        assertEquals("00:59", text(a));
        click(a, R.id.tv_clock_time);
        assertEquals("正在番茄钟", ShadowToast.getTextOfLatestToast());
        // One second plus 59 more completes the one-minute run, after which the success dialog is
        // showing.
        idle(59000);
        assertNotNull(inDialog("恭喜您，专注成功"));
        press("确认");
        assertEquals(R.mipmap.time_icon_start, icon(a, R.id.btn_start));

        // After a finished run, start begins a new one; reset stops it and a countdown alike.
        restartsWithoutDialog(a, R.id.btn_start);
        click(a, R.id.btn_reset);
        // Two idle seconds after a reset leave the clock at zero, which shows that no run kept
        // ticking.
        idle(2000);
        assertEquals("00:00:00", text(a));
        tab(a, R.id.rb_tool2);
        click(a, R.id.btn_start);
        click(a, R.id.btn_reset);
        idle(2000);
        assertEquals("00:00:00", text(a));
        // Once the screen is left, no success dialog opens for it.
        tab(a, R.id.rb_tool3);
        click(a, R.id.btn_start);
        Dialog before = ShadowDialog.getLatestDialog();
        // Pausing, stopping and destroying the screen during a focus run must keep its success
        // dialog from opening later.
        screen.pause().stop().destroy();
        idle(120000);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void coloursAndBackgroundApplyAndColoursAreSaved() {
        Activity a = tool();
        // Font position 2 and colour position 3 give the #4caf50 text and the #8bc34a background
        // checked below.
        item(a, R.id.recycler_view_font_color, 2);
        tab(a, R.id.rb_btn2);
        item(a, R.id.rv_color, 3);
        TextView tv = a.findViewById(R.id.tv_clock_time);
        assertEquals(Color.parseColor("#4caf50"), tv.getCurrentTextColor());
        assertEquals(Color.parseColor("#8bc34a"), ((ColorDrawable) tv.getBackground()).getColor());
        tab(a, R.id.rb_btn1);
        // A picture background replaces the colour; position 0 is bg_pic_1.
        item(a, R.id.rv_pic, 0);
        assertEquals(R.mipmap.bg_pic_1, shadowOf(tv.getBackground()).getCreatedFromResId());

        // A new ToolActivity shows the saved text and background colours on its stopwatch view, so
        // both choices persist across screens.
        tv = tool().findViewById(R.id.chronometer);
        assertEquals(Color.parseColor("#4caf50"), tv.getCurrentTextColor());
        assertEquals(Color.parseColor("#8bc34a"), ((ColorDrawable) tv.getBackground()).getColor());
    }

    @Test
    public void toolFragmentInPlainActivityWorksTheSame() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        var f = new ToolFragment();
        // commitNow attaches the fragment synchronously, so its views are in the activity before
        // the first click.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        click(a, R.id.btn_start);
        click(a, R.id.btn_reset);
        restartsWithoutDialog(a, R.id.btn_start);
        tab(a, R.id.rb_tool2);
        pickSeconds(a, 5);
        click(a, R.id.btn_start);
        idle(6000);
        assertEquals("00:00:00", text(a));
        // In this host the start icon is icon_start rather than time_icon_start.
        assertEquals(R.mipmap.icon_start, icon(a, R.id.btn_start));
        tab(a, R.id.rb_tool1);
        tab(a, R.id.rb_tool2);
        assertEquals("00:10:00", text(a));
        tab(a, R.id.rb_tool3);
        click(a, R.id.btn_start);
        idle(1000);
        assertEquals("29:59", text(a));
        // 1 800 000 ms is 30 minutes, the default focus length shown as 29:59 after one second, so
        // the run ends and its dialog is confirmed.
        idle(1800000);
        press("确认");
        assertEquals(R.mipmap.icon_start, icon(a, R.id.btn_start));
        restartsWithoutDialog(a, R.id.btn_start);
        Dialog before = ShadowDialog.getLatestDialog();
        // Removing the fragment mid-run must stop the run: a further 30 minutes bring no new
        // dialog.
        a.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        idle(1800000);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private static <T extends Activity> T fromHome(int entry, Class<T> cls) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, entry);
        var next = shadowOf(main).getNextStartedActivity();
        // Fails here if the home button started any other screen.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Activity tool() {
        return Robolectric.buildActivity(ToolActivity.class).setup().get();
    }

    /** Picks that many seconds in the countdown's time picker. */
    private static void pickSeconds(Activity a, int seconds) {
        click(a, R.id.tv_clock_time);
        TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog();
        // The second wheel is set by position, so position 5 means 5 seconds and the clock then
        // reads 00:00:05.
        picker.getWheelLayout().getSecondWheelView().setDefaultPosition(seconds);
        picker.getOkView().performClick();
        assertEquals(String.format("00:00:%02d", seconds), text(a));
    }

    /** After a reset or a finished run, start runs afresh instead of asking to end. */
    private static void restartsWithoutDialog(Activity a, int start) {
        // Compared by identity, since a start that asked to end the run would have opened a new
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        idle(1000);
        click(a, start);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Stopwatch time (dialog frames move the clock a few ms). */
    private static void near(long ms, Chronometer c) {
        // Elapsed time is now minus the chronometer base, allowed to be off by 100 ms; base 1000
        // and clock 6020 give 5020, which passes for 5000.
        assertEquals(ms, SystemClock.elapsedRealtime() - c.getBase(), 100);
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within ms of virtual time and advances the clock by that
        // much.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when the view has a click listener, so a missing handler
        // fails here; idle(0) then runs the work the click posted.
        assertTrue(a.findViewById(id).performClick());
        idle(0);
    }

    private static void tab(Activity a, int id) {
        ((RadioButton) a.findViewById(id)).setChecked(true);
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_clock_time)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void item(Activity a, int list, int position) {
        // Lets the list lay out first; findViewHolderForAdapterPosition returns null for a
        // position without a bound row.
        idle(0);
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void press(String label) {
        inDialog(label).performClick();
        idle(0);
    }

    private static View inDialog(String label) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    private static View find(View v, String label) {
        // Searches depth-first and matches the whole text exactly; the first match in child order
        // wins, and null means none was found.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Drags the wheel down by this many items, as a finger would. */
    private static void dragDown(View wheel, int items) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        // Sends a down event, a 20 px move, then a move of items times a third of the wheel's
        // height, with no ACTION_UP; for a 300 px wheel and 29 items, the last move lands 20 + 29
        // × 100 = 2920 px below the centre.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, x,
                y + 20 + items * (wheel.getHeight() / 3), 0));
    }
}
