/*
 * Checks that text, colour, background and alignment picked in tab 1 of MainActivity or in
 * TextActivity reach both the preview and the floating window that TextService shows. The window
 * is read through FloatTextView.getShowing, a static accessor, after startWindow has built the
 * started service. closeWindow destroys that service and resets the gravity set through the class,
 * so one test's alignment does not carry into the next. When overlays are refused, the dialog, the
 * settings intent and a cancelled result must come before the window starts.
 */
package com.renrimex.dbrteak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrimex.dbrteak.FloatWindow.service.TextService;
import com.renrimex.dbrteak.FloatWindow.view.FloatTextView;
import com.renrimex.dbrteak.activity.MainActivity;
import com.renrimex.dbrteak.activity.TextActivity;
import daoshu.com.jishi.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatTextTest {
    /**
     * Set by startWindow and destroyed in closeWindow; stays null in any test that starts no
     * window.
     */
    private ServiceController<TextService> service;

    @After
    public void closeWindow() {
        if (service != null) service.destroy();
        // updateGravity is called on the class rather than on one window, so the alignment it sets
        // is reset here for the next test.
        FloatTextView.updateGravity(0);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void clickItem(View root, int listId, int position) {
        // Lets the list lay out first; a position with no bound item has no view holder.
        idle(20);
        RecyclerView list = root.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static View withText(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int align(TextView view) {
        // Keeps only the horizontal bits, relative ones included, so START and CENTER_HORIZONTAL
        // compare directly whatever the vertical gravity is.
        return view.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private static int resOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Runs the started service past the app's 500 ms event delay; returns the window's text. */
    private TextView startWindow() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TextService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(TextService.class, started).create();
        idle(500);
        return FloatTextView.getShowing().getTextView();
    }

    /** The permission dialog is up: 去开启 must open this app's overlay settings. */
    private static Intent openSettingsFromDialog(Activity activity) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去开启").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        return settings;
    }

    @Test
    public void tab2PreviewConfirmAndLiveEditsReachTheWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment 1 is the text tab.
        View page = activity.getSupportFragmentManager().getFragments().get(1).requireView();
        TextView preview = page.findViewById(R.id.tv_title);
        EditText input = page.findViewById(R.id.et_input);
        input.setText("上班中");
        // Typing updates the preview at once, with no confirm.
        assertEquals("上班中", preview.getText().toString());
        clickItem(page, R.id.recycler_view_font_color, 2);
        assertEquals(0xFFF44336, preview.getCurrentTextColor());
        clickItem(page, R.id.rv_pic, 0);
        assertEquals(R.mipmap.bg_pic_1, resOf(preview));
        // rb_btn2 switches to the colour list, so rv_color position 7 sets a background colour.
        page.findViewById(R.id.rb_btn2).performClick();
        clickItem(page, R.id.rv_color, 7);
        assertEquals(0xFF2196F3, ((ColorDrawable) preview.getBackground()).getColor());
        page.findViewById(R.id.rb_style2).performClick();
        assertEquals(Gravity.CENTER_HORIZONTAL, align(preview));

        page.findViewById(R.id.btn_edit).performClick();
        idle(0);
        // Permission is already granted, so btn_edit starts TextService with no dialog.
        TextView window = startWindow();
        assertEquals("上班中", window.getText().toString());
        assertEquals("centred before confirm", Gravity.CENTER_HORIZONTAL, align(window));
        assertEquals(0xFFF44336, window.getCurrentTextColor());
        assertEquals(0xFF2196F3, ((ColorDrawable) window.getBackground()).getColor());
        // The text view carries the colour, while the window itself has no background.
        assertNull("the colour tab dropped the built-in picture", FloatTextView.getShowing().getBackground());
        page.findViewById(R.id.btn_edit).performClick();
        idle(0);
        // A second press while the window is showing starts nothing new.
        assertNull("no second window", shadowOf(activity).getNextStartedService());

        input.setText("下班了");
        clickItem(page, R.id.recycler_view_font_color, 3);
        page.findViewById(R.id.rb_style1).performClick();
        // Edits made after the window is up reach it without another confirm.
        assertEquals("下班了", window.getText().toString());
        assertEquals(0xFFE91E63, window.getCurrentTextColor());
        assertEquals(Gravity.START, align(window));
        page.findViewById(R.id.rb_btn1).performClick();
        clickItem(page, R.id.rv_pic, 1);
        // On the picture tab, the text view's background colour becomes 0 and the built-in picture
        // goes on the window itself.
        assertEquals(0, ((ColorDrawable) window.getBackground()).getColor());
        assertEquals(R.mipmap.bg_pic_2, resOf(FloatTextView.getShowing()));

        File picture = new File(activity.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(3000, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page.findViewById(R.id.add_pic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(0);
        Bitmap shown = ((BitmapDrawable) FloatTextView.getShowing().getBackground()).getBitmap();
        // 3000 / 4 = 750.
        assertEquals(750, shown.getWidth()); // sampled to a quarter, under 1024 px

        page.findViewById(R.id.rb_btn2).performClick();
        clickItem(page, R.id.rv_color, 0);
        // Colour position 0 is white, and the window itself then carries bg_tans instead of a
        // picture.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) window.getBackground()).getColor());
        assertEquals(R.drawable.bg_tans, resOf(FloatTextView.getShowing()));
    }

    @Test
    public void tab2WithoutPermissionAsksThenStartsTheTextWindow() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = activity.getSupportFragmentManager().getFragments().get(1).requireView();
        ((EditText) page.findViewById(R.id.et_input)).setText("请稍候");
        page.findViewById(R.id.btn_edit).performClick();
        idle(0);
        Intent settings = openSettingsFromDialog(activity);
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, yet the window starts because permission is now on.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("请稍候", startWindow().getText().toString());
    }

    @Test
    public void textActivityAsksForPermissionThenShowsAndUpdatesTheWindow() {
        ShadowSettings.setCanDrawOverlays(false);
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView preview = activity.findViewById(R.id.tv_title);
        EditText input = activity.findViewById(R.id.et_input);
        input.setText("会议中");
        assertEquals("会议中", preview.getText().toString());
        // TextActivity has no fragments, so the list is searched from its decor view.
        clickItem(activity.getWindow().getDecorView(), R.id.recycler_view_font_color, 3);
        activity.findViewById(R.id.rb_style2).performClick();
        activity.findViewById(R.id.tv_confirm).performClick();
        idle(0);
        Intent settings = openSettingsFromDialog(activity);
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TextView window = startWindow();
        assertEquals("会议中", window.getText().toString());
        // Colour position 3 on this screen gives 0xFF8BC34A.
        assertEquals(0xFF8BC34A, window.getCurrentTextColor());
        assertEquals("centred before confirm", Gravity.CENTER_HORIZONTAL, align(window));
        input.setText("散会");
        activity.findViewById(R.id.rb_style1).performClick();
        assertEquals("散会", window.getText().toString());
        assertEquals(Gravity.START, align(window));
        // Changing the style realigns the preview as well as the window.
        assertEquals(Gravity.START, align(preview));
    }
}
