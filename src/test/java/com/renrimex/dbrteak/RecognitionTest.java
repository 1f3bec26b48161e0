/*
 * Drives picture recognition from start to finish. A picture is written to the app cache, and its
 * path reaches RecognitionActivity as the "PicturePath" extra. The screen's background request
 * then either fills recycler_recognition or shows a toast. Some tests start a recognition server
 * as a separate Java process on port 8765; the others run with nothing listening there. Background
 * results reach the UI only through the main looper, so waits go through waitFor, which idles that
 * looper between polls. A "times" count in the "sp" preferences rises once per recognition, and a
 * stored 20 stops the request before any dialog opens.
 */
package com.renrimex.dbrteak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrimex.dbrteak.activity.*;
import daoshu.com.jishi.R;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /**
     * The server process, left null in tests that never call startServer; stopServer ends it after
     * each test.
     */
    private Process server;

    private void startServer() throws Exception {
        // Launches the server source file directly with the running JDK's java binary and appends
        // its combined output to target/recognition-server.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/RecognitionServer.java", "8765")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/recognition-server.log"))).start();
        // Returns only once a TCP connection to the port succeeds, so no request is sent before
        // the server listens; waitFor fails the test after its limit.
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", 8765)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.destroy();
        // Waiting for exit after destroy lets the process end before a later test starts another
        // server on the same port.
        if (server != null) server.waitFor();
    }

    /** Polls a condition set by background threads, running the main looper meanwhile (at most 30 s). */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checks again after the loop, so a condition still false after 600 polls of 50 ms fails
        // the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a lossless PNG of the bitmap into the app's cache directory, or the bytes of a short
     * text when picture is null, and returns the file path.
     */
    private static String file(String name, Bitmap picture) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (picture != null) picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write("not a picture".getBytes());
        }
        return f.getPath();
    }

    private static RecognitionActivity recognise(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionActivity.class);
        return Robolectric.buildActivity(RecognitionActivity.class, intent.putExtra("PicturePath", path)).setup().get();
    }

    /**
     * Waits until any toast exists, then checks it only by prefix; on a mismatch the actual toast
     * text becomes the assertion message.
     */
    private static void toastIs(String text) throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(text));
    }

    @Test
    public void photographEntryListsTheAnswerForThePickedPictureAndOpensItsDescription() throws Exception {
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_photograph).performClick();
        // Runs the work the click posted, so the started intent has been recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity photograph = Robolectric.buildActivity(PhotographActivity.class, next).setup().get();
        photograph.findViewById(R.id.btn_pick_picture).performClick();
        Intent pick = shadowOf(photograph).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFE02020);
        String path = file("red.png", red);
        // Answers the ACTION_GET_CONTENT request with a file Uri for the red 40×20 PNG, the way a
        // picker result would arrive.
        shadowOf(photograph).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));

        next = shadowOf(photograph).getNextStartedActivity();
        assertEquals(path, next.getStringExtra("PicturePath"));
        shadowOf(photograph).clearNextStartedActivities();
        RecognitionActivity activity = Robolectric.buildActivity(RecognitionActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_recognition);
        // The list fills from the server's answer on a background thread, which is why this polls
        // rather than asserting at once.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, activity.getSharedPreferences("sp", 0).getInt("times", 1)); // counted once from its default 1
        ShadowLooper.idleMainLooper();
        // A measure and layout pass at 480×800 makes the RecyclerView create its row views; before
        // it, getChildAt has no rows to return.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        TextView keyword = list.getChildAt(0).findViewById(R.id.tv_keyword);
        assertEquals("红色", keyword.getText().toString());
        assertEquals("横向图片", ((TextView) list.getChildAt(1).findViewById(R.id.tv_keyword)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list.getChildAt(1).performClick(); // no description: stays
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getChildAt(0).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        // The first row's description carries the picked bitmap's 40 x 20 size.
        assertTrue(next.getStringExtra("description").contains("40 x 20"));
        Activity baike = Robolectric.buildActivity(BaikeActivity.class, next).setup().get();
        assertEquals(next.getStringExtra("description"),
                ((TextView) baike.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void emptyPathClosesAndUnreadableFileShowsFileError() throws Exception {
        // An empty path finishes the screen at once, while a path to a missing file keeps it open
        // and reports through a toast.
        assertTrue(recognise("").isFinishing());
        assertFalse(recognise(new File("/nonexistent/x.png").getPath()).isFinishing());
        toastIs("文件错误");
    }

    @Test
    public void serviceFailureShowsItsMessage() throws Exception {
        // No server is started in this test, so the request to port 8765 cannot connect.
        recognise(file("a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        toastIs("识别失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answerWithoutResultShowsNothingFound() throws Exception {
        startServer();
        // A text file is sent in place of a PNG; the answer then leads to the no-result toast and
        // an empty list.
        RecognitionActivity activity = recognise(file("a.txt", null));
        toastIs("未识别到相关结果");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_recognition)).getAdapter().getItemCount());
    }

    @Test
    public void storedCountAtTheLimitStopsBeforeSending() throws Exception {
        // commit writes synchronously, so the stored limit is in place before the activity reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0).edit().putInt("times", 20).commit();
        RecognitionActivity activity = recognise(file("a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.getSharedPreferences("sp", 0).contains("times"));
    }
}
