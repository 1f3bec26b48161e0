/*
 * Covers sending pictures to another device. SendMiddleActivity picks images, and ScanActivity
 * reads the receiver's IPv4 address from a QR code. TransmissionActivity then sends the files to
 * that address on TransmissionActivity.PORT. Screens are chained through the intents Robolectric
 * records for started-for-result activities, and results are fed back with receiveResult. No
 * camera runs: scanned builds a QR image, decodes it with zxing and posts the Result into the
 * scanner's live data through reflection. The receiving side is a separate Java process that
 * stores files in a temporary folder, and sender progress is read from the rows of ll_files.
 */
package com.renrimex.dbrteak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.MutableLiveData;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quexin.pickmedialib.MediaModel;
import com.renrimex.dbrteak.activity.*;
import daoshu.com.jishi.R;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferScanTest {
    /**
     * Holds the pictures, the QR PNG and the receiver's output folder, and is deleted after each
     * test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void picksTwoPicturesScansLocalhostAndSendsThemToTheReceiver() throws Exception {
        grantCamera();
        SendMiddleActivity send = Robolectric.buildActivity(SendMiddleActivity.class).setup().get();
        // Opening the send screen shows a dialog with this notice before any picking.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请在同一网络下传输数据"));

        send.findViewById(R.id.ib_pick_type1).performClick();
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        File a = png("a.png", 0xFF3366CC, 40), b = png("b.png", 0xFFCC3300, 70);
        Intent picked = new Intent();
        // Both pictures arrive as ClipData items, the way a multi-select picker returns them.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(a)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(b)));
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, picked);

        // Picking leads straight to ScanActivity, started for a result.
        Intent toScan = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), toScan.getComponent().getClassName());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, toScan).setup().get();
        scanned(scan, "127.0.0.1");
        assertTrue(scan.isFinishing());
        assertEquals("127.0.0.1", shadowOf(scan).getResultIntent().getStringExtra("ipAddress"));
        // Feeds the scanner's result back to the sender, which then starts TransmissionActivity
        // and finishes itself.
        shadowOf(send).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent toSend = shadowOf(send).getNextStartedActivity();
        assertEquals(TransmissionActivity.class.getName(), toSend.getComponent().getClassName());
        assertTrue(send.isFinishing());

        File received = new File(tmp.getRoot(), "received");
        // Runs the receiver source file with the running JDK, listening on the app's transfer port
        // and writing into the received folder.
        Process receiver = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/TransferReceiver.java",
                String.valueOf(TransmissionActivity.PORT), received.getPath()).redirectErrorStream(true).start();
        try {
            // Blocks until the receiver prints its first line, so sending starts only after it
            // listens.
            new BufferedReader(new InputStreamReader(receiver.getInputStream())).readLine(); // listening
            TransmissionActivity screen = Robolectric.buildActivity(TransmissionActivity.class, toSend).setup().get();
            assertEquals("传输完成，共 2 个文件", lastLine(screen));
            // Each file gets a row with its name, four spaces and a percentage; the first
            // picture's row must reach 100%.
            assertNotNull(find(screen.findViewById(R.id.ll_files), "a.png    100%"));
        } finally {
            // Destroyed in finally, so a failed assertion does not leave the process holding the
            // port.
            receiver.destroy();
        }
        for (File f : new File[]{a, b}) {
            // The received copies must match the picked files byte for byte, under the same names.
            assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(received, f.getName()).toPath()));
        }
    }

    @Test
    public void onlyAnIpv4TextLeavesTheScanner() throws Exception {
        grantCamera();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A URL, an octet of 256, three parts and five parts are each refused with a toast while
        // the scanner stays open.
        for (String text : new String[]{"http://127.0.0.1", "256.1.1.1", "10.0.0", "1.2.3.4.5"}) {
            scanned(scan, text);
            assertEquals(text, "未识别的设备！", ShadowToast.getTextOfLatestToast());
            assertFalse(text, scan.isFinishing());
        }
        // A four-part address whose highest octet is 255 is accepted and returned as the result.
        scanned(scan, "192.168.0.255");
        assertEquals("192.168.0.255", shadowOf(scan).getResultIntent().getStringExtra("ipAddress"));
    }

    @Test
    public void withoutCameraPermissionAsksAndScansAfterComingBack() throws Exception {
        // The controller is kept so the test can drive later lifecycle passes on the same screen.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        View empty = scan.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        find(empty, "去授权").performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scan).getLastRequestedPermission().requestedPermissions);
        // Without the permission, the scanner's capture manager is never created.
        assertNull(manager(scan));

        // Cycles the lifecycle as when returning from the permission prompt; with the permission
        // still missing, a dialog now offers the app's settings page.
        controller.pause().stop().restart().start().resume();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去授权").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scan).getNextStartedActivity().getAction());

        grantCamera();
        // After the grant, the next resume hides the empty view and creates the capture manager.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, empty.getVisibility());
        Object scanner = manager(scan);
        controller.pause().stop().restart().start().resume();
        // Later resumes reuse that manager instead of creating another.
        assertSame(scanner, manager(scan));
        scanned(scan, "127.0.0.1");
        assertTrue(scan.isFinishing());
    }

    @Test
    public void transferWithoutReceiverShowsFailure() throws Exception {
        MediaModel model = new MediaModel(png("c.png", 0xFF00FF00, 30).getPath());
        // Starts the transfer through the companion helper with one picture; no receiver process
        // runs in this test, so sending fails.
        TransmissionActivity.Companion.start(RuntimeEnvironment.getApplication(), 1, new ArrayList<>(List.of(model)), "127.0.0.1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TransmissionActivity screen = Robolectric.buildActivity(TransmissionActivity.class, intent).setup().get();
        assertTrue(lastLine(screen).startsWith("传输失败："));
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Camera stand-in: a QR PNG of text, decoded by zxing, posted where the library's analyzer posts. */
    @SuppressWarnings("unchecked")
    private void scanned(ScanActivity scan, String text) throws Exception {
        // Encodes the text as a 200×200 QR matrix, then paints set modules black and the rest
        // white (-1 is opaque white).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) qr.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : -1);
        // Round-trips through a PNG file, so the decoder sees the pixels as read back from disk.
        Bitmap read = BitmapFactory.decodeStream(new FileInputStream(write(qr, "qr.png")));
        int w = read.getWidth(), h = read.getHeight();
        int[] pixels = new int[w * h];
        read.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the ARGB pixels into the black-and-white image zxing decodes;
        // decode throws NotFoundException when no code is found.
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        Object manager = manager(scan);
        Field live = manager.getClass().getDeclaredField("mResultLiveData");
        live.setAccessible(true);
        ((MutableLiveData<Result>) live.get(manager)).postValue(result);
        ShadowLooper.idleMainLooper();
    }

    private static Object manager(ScanActivity scan) throws Exception {
        // Reads the private captureManager field through reflection; it is null until the camera
        // permission is granted.
        Field f = ScanActivity.class.getDeclaredField("captureManager");
        f.setAccessible(true);
        return f.get(scan);
    }

    private File png(String name, int color, int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return write(bitmap, name);
    }

    private File write(Bitmap bitmap, String name) throws IOException {
        File file = new File(tmp.getRoot(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Idles the main looper while the sender thread works, until its last line "传输…" shows (at most 20 s). */
    private static String lastLine(TransmissionActivity screen) throws InterruptedException {
        ViewGroup list = screen.findViewById(R.id.ll_files);
        String last = "";
        // Runs up to 200 rounds of a 100 ms sleep plus 100 ms of virtual looper time; after that,
        // the last text is returned as it stands for the caller to check.
        for (int i = 0; i < 200 && !last.startsWith("传输"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Reads only the newest row, since file rows come first and the final status row is
            // appended last.
            last = ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
        }
        return last;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
