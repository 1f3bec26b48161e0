/*
 * Drives the clock tab of MainActivity and its SuspensionActivity twin under Robolectric. The test
 * clock is moved so the hour is 15, which makes 12-hour and 24-hour text differ. The click and tap
 * helpers look views up in the page field, so reassigning page, as the twin test does, sends every
 * later helper call to that screen. A floating clock is reached in a fixed order: press a button,
 * pass the overlay dialog with grantInSettings when permission is refused, then window builds the
 * started service and returns its FloatWindowView. Results are compared as strings joined from the
 * shown text and hex colours.
 */
package com.renrimex.dbrteak;

import static android.graphics.Color.parseColor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.provider.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.renrimex.dbrteak.FloatWindow.service.*;
import com.renrimex.dbrteak.FloatWindow.utils.SettingInfo;
import com.renrimex.dbrteak.FloatWindow.view.FloatWindowView;
import com.renrimex.dbrteak.activity.*;
import daoshu.com.jishi.R;
import java.io.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Tab 1: clock settings, overlay permission, the TimeService / TimeService2 windows, quick entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.renrimex.dbrteak") // the app's clock then follows the test clock
public class FloatClockTest {
    /**
     * Holds every service built by window, so end can destroy each one; a test that destroys a
     * service itself removes it from the list first.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private ActivityController<MainActivity> main;
    private MainActivity act;
    private View page;

    @Before
    public void start() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ShadowSystem.currentTimeMillis());
        // Adds (39 - hour) % 24 hours. At 10 o'clock that is 29 % 24 = 5, giving 15; at 16 it is
        // 23, giving 15 on the next day. Minutes and seconds are kept, so hh shows 03 and HH shows
        // 15.
        ShadowSystemClock.advanceBy(Duration.ofHours((39 - c.get(Calendar.HOUR_OF_DAY)) % 24)); // 15:00
        main = Robolectric.buildActivity(MainActivity.class).setup();
        act = main.get();
        page = act.getSupportFragmentManager().getFragments().get(0).requireView();
    }

    @After
    public void end() {
        for (ServiceController<?> s : services) s.destroy();
        // Takes the activity through its whole lifecycle so its clock stops before the next test
        // or before the rebuild in the first test.
        main.pause().stop().destroy();
    }

    @Test
    public void clockTicksAndSettingsChangePreviewAndAreSaved() throws Exception {
        TextView clock = page.findViewById(R.id.tv_clock_time);
        // Before any format is picked, the preview shows 12-hour time.
        waitFor(clock, "hh:mm:ss");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        click(R.id.rb_time2);
        waitFor(clock, "HH:mm:ss");
        tap(R.id.recycler_view_font_color, 2);
        tap(R.id.rv_color, 6);
        // Picked colours are stored as lowercase hex strings with a leading #.
        assertEquals("#f44336 #3f51b5", SettingInfo.getStringInfo("textColor") + " " + SettingInfo.getStringInfo("bgColor"));
        click(R.id.rb_btn1);
        tap(R.id.rv_pic, 1);
        assertTrue(same(clock.getBackground(), R.mipmap.bg_pic_2));

        // Tearing down and starting again rebuilds the activity, so the next assertion passes only
        // if the picks are read back from saved settings.
        end();
        start();
        clock = page.findViewById(R.id.tv_clock_time);
        // After the rebuild, the preview background is a plain ColorDrawable in the saved
        // background colour, not the picture chosen before.
        assertEquals("fff44336 ff3f51b5 ", hex(clock.getCurrentTextColor()) + hex(((ColorDrawable) clock.getBackground()).getColor()));
    }

    @Test
    public void overlayRefusedThenGrantedTimeServiceFollowsChanges() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.rb_time2);
        tap(R.id.recycler_view_font_color, 3);
        click(R.id.ib_float_time);
        assertNull(shadowOf(act.getApplication()).getNextStartedService());
        grantInSettings();
        FloatWindowView window = window(TimeService.class);
        assertTrue(TimeService.isRunning() && window.isAttachedToWindow());
        // The window takes the 24-hour format and text colour picked before it existed; its
        // background colour is black because none was picked.
        assertEquals(now("HH:mm:ss") + "ffe91e63 ff000000 ", state(window));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Idling the looper for a second also moves the test clock, and the window text still
        // equals the current time.
        assertEquals(now("HH:mm:ss") + "ffe91e63 ff000000 ", state(window));

        click(R.id.rb_time1);
        tap(R.id.recycler_view_font_color, 4);
        tap(R.id.rv_color, 5);
        // Picks made while the window runs reach it at once.
        assertEquals(now("hh:mm:ss") + "ff9c27b0 ff673ab7 ", state(window));
        click(R.id.rb_btn1);
        tap(R.id.rv_pic, 0);
        // Choosing the picture tab clears the window's background colour to 0 and shows the chosen
        // built-in picture.
        assertTrue(window.getBgColor() == 0 && same(window.getBgPicture(), R.mipmap.bg_pic_1));
        click(R.id.add_pic);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        // Delivers a 40 px wide PNG as the picked image; the window then shows a bitmap of that
        // width.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(40))));
        assertEquals(40, ((BitmapDrawable) window.getBgPicture()).getBitmap().getWidth());

        // Removed from the list so end does not destroy it a second time.
        services.remove(0).destroy();
        assertFalse(TimeService.isRunning() || window.isAttachedToWindow());
        tap(R.id.recycler_view_font_color, 5);
        // The detached window keeps its last text colour when the list is tapped again.
        assertEquals("ff9c27b0 ", hex(window.getCurrentTextColor()));
    }

    @Test
    public void secondButtonStartsTimeService2AfterGrant() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.rb_btn1);
        tap(R.id.rv_pic, 2);
        click(R.id.ib_float_time2);
        grantInSettings();
        FloatWindowView second = window(TimeService2.class);
        assertTrue(TimeService2.isRunning() && !TimeService.isRunning());
        assertTrue(same(second.getBgPicture(), R.mipmap.bg_pic_3));
        tap(R.id.recycler_view_font_color, 6);
        // The text is 12-hour because no format was picked in this test.
        assertEquals(now("hh:mm:ss") + "ff3f51b5 ff000000 ", state(second));
        FloatWindowView.setBackgroundPath(File.createTempFile("clock", ".png").getPath()); // not a picture
        // A file that cannot be decoded as an image leaves the window with no background picture.
        assertNull(second.getBgPicture());
        services.remove(0).destroy();
        assertFalse(TimeService2.isRunning() || second.isAttachedToWindow());
    }

    @Test
    public void quickEntriesOpenTheirScreens() {
        int[] ids = {R.id.ib_calendar, R.id.ib_timer, R.id.ib_second, R.id.ib_record_rest, R.id.ib_photograph,
                R.id.ib_transfer, R.id.ib_set, R.id.iv_clock_alarm};
        Class<?>[] screens = {CalenderActivity.class, ToolActivity.class, SecondActivity.class,
                RecordRestActivity.class, PhotographActivity.class,
                SendMiddleActivity.class, SetPersonalizedActivity.class, ClockAlarmActivity.class};
        Activity screen = null;
        // Each pass clicks one entry, checks the started component and builds that screen; after
        // the loop, screen holds the last one, the alarm screen.
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            Intent intent = shadowOf(act).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
        }
        TimePicker picker = screen.findViewById(R.id.time_picker);
        picker.setHour(7);
        picker.setMinute(30);
        screen.findViewById(R.id.btn_set_alarm).performClick();
        Intent alarm = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM + " 7:30", alarm.getAction() + " "
                + alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1) + ":" + alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // With this check on, starting an activity that nothing resolves fails, so the second
        // press must go down the screen's no-app branch and show the toast checked below.
        shadowOf(screen.getApplication()).checkActivities(true); // no clock app here
        screen.findViewById(R.id.btn_set_alarm).performClick();
        assertEquals("没有找到可设置闹钟的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suspensionActivityTwinShowsClock() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SuspensionActivity> twin = Robolectric.buildActivity(SuspensionActivity.class).setup();
        // From here on, click, tap and waitFor act on the twin screen, which uses the same view
        // ids as the tab.
        page = twin.get().getWindow().getDecorView();
        click(R.id.rb_time2);
        waitFor(page.findViewById(R.id.tv_clock_time), "HH:mm:ss");
        tap(R.id.recycler_view_font_color, 2);
        click(R.id.btn_show_float);
        FloatWindowView window = window(TimeService.class);
        tap(R.id.rv_color, 3);
        assertEquals(now("HH:mm:ss") + "ff009688 ff4caf50 ", state(window));
        twin.pause().stop().destroy();
        // Once the screen is left, its clock no longer ticks.
        TextView clock = page.findViewById(R.id.tv_clock_time);
        String last = clock.getText().toString();
        // Real time is needed because the screen's clock runs on a Timer thread. The test clock is
        // also moved a second, so any tick that still ran would change the text.
        Thread.sleep(1500);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowLooper.idleMainLooper();
        assertEquals(last, clock.getText().toString());
    }

    private static String hex(int color) {
        // Eight lowercase hex digits and a space, so 0xFFF44336 gives "fff44336 ", and several
        // calls join directly.
        return String.format("%08x ", color);
    }

    private static String state(FloatWindowView w) {
        return w.getText() + hex(w.getCurrentTextColor()) + hex(w.getBgColor());
    }

    private static String now(String pattern) {
        // Reads the Robolectric test clock, which the app also reads because of
        // instrumentedPackages.
        return new SimpleDateFormat(pattern).format(new Date(ShadowSystem.currentTimeMillis()));
    }

    /** The screens' clocks tick on a java.util.Timer thread. */
    private static void waitFor(TextView clock, String pattern) throws InterruptedException {
        // Polls at most 60 times, 50 ms apart, about 3 s of real time. After each sleep it runs
        // posted main-looper work so the Timer's updates land. The final assertEquals reports the
        // mismatch if the text never matches.
        for (int i = 0; i < 60 && !now(pattern).contentEquals(clock.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(now(pattern), clock.getText().toString());
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tap(int list, int position) {
        // Idles first so the RecyclerView has bound its items; otherwise
        // findViewHolderForAdapterPosition can return null.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) page.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void grantInSettings() {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "去开启", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent settings = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:daoshu.com.jishi",
                settings.getAction() + " " + settings.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Permission is granted before the result arrives, and the result is RESULT_CANCELED. The
        // window therefore starts only if the app checks the permission again instead of trusting
        // the result code.
        shadowOf(act).receiveResult(settings, Activity.RESULT_CANCELED, null);
    }

    private <T extends ClockWindowService> FloatWindowView window(Class<T> cls) {
        Intent intent = shadowOf(act.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Only create is run; the window is already attached after it.
        ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        services.add(service);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the screen's settings post
        return service.get().getFloatView();
    }

    private boolean same(Drawable shown, int resId) {
        // Compares the pixels of the shown bitmap with the decoded resource; both must be
        // BitmapDrawables or the casts throw.
        return ((BitmapDrawable) shown).getBitmap().sameAs(((BitmapDrawable) page.getContext().getDrawable(resId)).getBitmap());
    }

    private static File picture(int width) throws IOException {
        File file = File.createTempFile("clock", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
