package com.renrimex.dbrteak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.blankj.utilcode.util.SPUtils;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.renrimex.dbrteak.activity.BarrageFullActivity;
import com.renrimex.dbrteak.activity.MainActivity;
import daoshu.com.jishi.R;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BarrageTest {
    private ActivityController<MainActivity> main;

    @Before
    public void clearSaved() {
        SPUtils.getInstance().clear(true);
    }

    /** Starts the app and returns the view of tab 3. */
    private View openTab3() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((QMUITabSegment) main.get().findViewById(R.id.tabSegment)).selectTab(2);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.pager)).getCurrentItem());
        return main.get().getSupportFragmentManager().getFragments().get(2).requireView();
    }

    private static View swatch(View tab, int list, int at) {
        return ((RecyclerView) tab.findViewById(list)).findViewHolderForAdapterPosition(at).itemView;
    }

    private static boolean checked(View tab, int list, int at) {
        return swatch(tab, list, at).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE;
    }

    /** True when the option shows the "selected" icon ic_select_1. */
    private static boolean marked(View tab, int id) {
        TextView option = tab.findViewById(id);
        return option.getCompoundDrawablesRelative()[0].getConstantState()
                == option.getContext().getDrawable(R.mipmap.ic_select_1).getConstantState();
    }

    private static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static float sp(View v, float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, v.getResources().getDisplayMetrics());
    }

    private ActivityController<BarrageFullActivity> fullScreen(View tab) {
        tab.findViewById(R.id.btn_full_screen).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BarrageFullActivity.class.getName(), next.getComponent().getClassName());
        // Frames follow the looper clock while the endless scrolling runs, so idling cannot spin.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(BarrageFullActivity.class, next).setup();
    }

    /** Taps the full screen closed and ends it. */
    private static void close(ActivityController<BarrageFullActivity> full) {
        full.get().findViewById(R.id.fl_barrage_full).performClick();
        assertTrue(full.get().isFinishing());
        full.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
    }

    /** Opens a list's custom colour entry, reads one bar of its dialog and cancels it. */
    private static int cancelCustom(View tab, int list, int bar) {
        ShadowLooper.idleMainLooper();
        swatch(tab, list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int start = ((SeekBar) dialog.findViewById(bar)).getProgress();
        dialog.cancel();
        return start;
    }

    /** Runs the looper for ms and counts how often the text jumps back to the right edge. */
    private static int restarts(Activity full, TextView moving, int ms) {
        int restarts = 0;
        float last = moving.getTranslationX(), max = last, min = last;
        for (int t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            float x = moving.getTranslationX();
            if (x > last) restarts++;
            max = Math.max(max, last = x);
            min = Math.min(min, x);
        }
        // It enters at the right edge and leaves past the left one.
        assertTrue(max > full.findViewById(R.id.fl_barrage_full).getWidth() * 0.9f && min < 0);
        return restarts;
    }

    @Test
    public void editOnTab3ThenFullScreenScrollsItAndTheAppRestoresIt() {
        View tab = openTab3();
        TextView preview = tab.findViewById(R.id.tv_barrage);
        ((EditText) tab.findViewById(R.id.et_barrage)).setText("Hello barrage");
        assertEquals("Hello barrage", preview.getText().toString());
        ((SeekBar) tab.findViewById(R.id.seek_bar_font_size)).setProgress(40);
        assertEquals(sp(tab, 40), preview.getTextSize(), 0.01);
        tab.findViewById(R.id.tv_speed_fast).performClick();
        assertTrue(marked(tab, R.id.tv_speed_fast));
        assertFalse(marked(tab, R.id.tv_speed_normal));
        swatch(tab, R.id.recycler_view_font_color, 3).performClick(); // #f44336
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(0xfff44336, preview.getCurrentTextColor());
        assertTrue(checked(tab, R.id.recycler_view_font_color, 3));
        assertFalse(checked(tab, R.id.recycler_view_font_color, 1));
        // The custom entry's dialog starts from the current colour, and cancelling keeps it.
        assertEquals(0xf4, cancelCustom(tab, R.id.recycler_view_font_color, R.id.seek_bar_red));

        // The custom entry opens the colour dialog; its bars make the colour that applies.
        swatch(tab, R.id.recycler_view_bg_color, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar_red)).setProgress(0x12);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_green)).setProgress(0x34);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_blue)).setProgress(0x56);
        assertEquals("#123456", ((TextView) dialog.findViewById(R.id.tv_color_value)).getText().toString());
        dialog.findViewById(R.id.btn_color_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0xff123456, bg(preview));
        assertEquals(0x34, cancelCustom(tab, R.id.recycler_view_bg_color, R.id.seek_bar_green));

        ActivityController<BarrageFullActivity> screen = fullScreen(tab);
        Activity full = screen.get();
        assertEquals("{\"text\":\"Hello barrage\",\"fontColor\":\"#f44336\",\"bgColor\":\"#123456\",\"fontSize\":40.0,\"speed\":1}",
                SPUtils.getInstance().getString("barrage"));

        TextView moving = full.findViewById(R.id.tv_barrage_full);
        assertEquals("Hello barrage", moving.getText().toString());
        assertEquals(0xfff44336, moving.getCurrentTextColor());
        assertEquals(sp(moving, 40), moving.getTextSize(), 0.01);
        assertEquals(0xff123456, bg(full.findViewById(R.id.fl_barrage_full)));
        // Fast: a pass from the right edge to off the left edge takes 4 s, then it starts again.
        assertEquals(2, restarts(full, moving, 10_000));
        close(screen);

        main.pause().stop().destroy();
        tab = openTab3();
        preview = tab.findViewById(R.id.tv_barrage);
        assertEquals("Hello barrage", ((EditText) tab.findViewById(R.id.et_barrage)).getText().toString());
        assertEquals("Hello barrage", preview.getText().toString());
        assertEquals(40, ((SeekBar) tab.findViewById(R.id.seek_bar_font_size)).getProgress());
        assertEquals(0xfff44336, preview.getCurrentTextColor());
        assertEquals(0xff123456, bg(preview));
        assertTrue(marked(tab, R.id.tv_speed_fast));
        assertTrue(checked(tab, R.id.recycler_view_font_color, 3));
    }

    @Test
    public void defaultColoursAndSlowSpeedPlayWhiteOnBlackOnceIn12s() {
        View tab = openTab3();
        TextView preview = tab.findViewById(R.id.tv_barrage);
        // Nothing saved yet: white text on black, 24sp, normal speed.
        assertEquals(Color.WHITE, preview.getCurrentTextColor());
        assertEquals(Color.BLACK, bg(preview));
        assertEquals(sp(tab, 24), preview.getTextSize(), 0.01);
        assertTrue(marked(tab, R.id.tv_speed_normal));
        assertTrue(checked(tab, R.id.recycler_view_bg_color, 2));
        ((EditText) tab.findViewById(R.id.et_barrage)).setText("Slow");
        tab.findViewById(R.id.tv_speed_slow).performClick();

        ActivityController<BarrageFullActivity> screen = fullScreen(tab);
        assertTrue(SPUtils.getInstance().getString("barrage").contains("\"fontColor\":\"#ffffff\","));
        TextView moving = screen.get().findViewById(R.id.tv_barrage_full);
        assertEquals("Slow", moving.getText().toString());
        assertEquals(Color.WHITE, moving.getCurrentTextColor());
        assertEquals(Color.BLACK, bg(screen.get().findViewById(R.id.fl_barrage_full)));
        assertEquals(1, restarts(screen.get(), moving, 20_000)); // 12 s a pass
        close(screen);

        main.pause().stop().destroy();
        tab = openTab3();
        assertTrue(marked(tab, R.id.tv_speed_slow));
        assertFalse(marked(tab, R.id.tv_speed_fast));
        assertEquals(Color.WHITE, ((TextView) tab.findViewById(R.id.tv_barrage)).getCurrentTextColor());
    }
}
