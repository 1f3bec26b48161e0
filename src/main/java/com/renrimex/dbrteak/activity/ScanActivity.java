/*
 * Runs a camera scanner that returns a scanned IPv4 address to the caller and closes, or shows a
 * toast and stays open for any other text. Scanning starts only once the CAMERA permission is
 * granted: init starts it at once or shows an empty view whose button requests the permission, and
 * checkPermission starts it or shows a dialog. The captureManager field holds the single scanner,
 * so startScan can be reached from several paths. A banner ad is shown whether or not the
 * permission is granted.
 */
package com.renrimex.dbrteak.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.camera.view.PreviewView;

import com.renrimex.dbrteak.ad.AdActivity;
import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.quexin.pickmedialib.util.PermissionUtil;

import com.google.zxing.Result;
import com.hjq.permissions.XXPermissions;

import daoshu.com.jishi.R;

import java.util.HashMap;

public final class ScanActivity extends AdActivity {

    private HashMap viewCache;
    /**
     * Null until startScan runs; after that it holds the scanner bound to the preview view.
     */
    private CameraScan captureManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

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
        ((QMUITopBarLayout) findViewCached(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ScanActivity.this.finish();
            }
        });
        QMUIStatusBarHelper.translucent(this);
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            startScan();
        } else {
            ((QMUIEmptyView) findViewCached(R.id.empty_view)).show(false, "", "未授予相机权限及储存权限，无法使用", "去授权", new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The scan starts only from onGranted, so a refusal leaves the empty view in
                    // place.
                    PermissionUtil.requestPermission(ScanActivity.this, "扫码", new PermissionUtil.Callback() {
                        @Override
                        public final void onGranted() {
                            startScan();
                        }
                    }, Manifest.permission.CAMERA);
                }
            });
        }
        showBannerAd((FrameLayout) findViewCached(R.id.banner_container), (FrameLayout) findViewCached(R.id.banner_container_fl));
    }

    @Override
    protected void checkPermission() {
        super.checkPermission();
        // With the permission already granted and a scanner running, startScan's null check makes
        // this repeat call do nothing.
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            startScan();
        } else {
            showPermissionDialog();
        }
    }

    private final void startScan() {
        // Coming back to a screen that already scans (onRestart) keeps its scanner instead of
        // binding a second camera and callback.
        if (this.captureManager != null) return;
        ((QMUIEmptyView) findViewCached(R.id.empty_view)).hide();
        this.captureManager = new DefaultCameraScan(this, (PreviewView) findViewCached(R.id.previewView));
        this.captureManager.setOnScanResultCallback(new CameraScan.OnScanResultCallback() {
            @Override
            public final boolean onScanResultCallback(Result result) {
                String text = result.getText();
                handleScanResult(text);
                // true: the result is handled here, so the library neither sets its own result
                // (which would replace "ipAddress") nor finishes the screen; scanning goes on.
                return true;
            }
        });
        // The camera starts only after the result callback is in place.
        this.captureManager.startCamera();
    }

    private final void showPermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext);
        builder.setMessage("未授予相机权限，无法进行扫描！");
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                ScanActivity.this.finish();
            }
        });
        builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(ScanActivity.this, Manifest.permission.CAMERA);
            }
        });
        // Both ways of cancelling are off, so the dialog closes only through its two actions: one
        // finishes the screen, the other opens the app's permission settings page.
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.show();
    }

    // Accepts the scanned text only when it is an IPv4 address
    private final void handleScanResult(String text) {
        System.out.println("result=" + text);
        // Each octet alternative accepts 200–249, 250–255, one or two digits, or three digits
        // starting with 0 or 1, and matches() requires the whole text to fit. So "250" and "07"
        // pass as octets, "256" fails every alternative, and text with extra spaces or a fifth
        // part fails.
        if (text.matches("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)")) {
            Intent intent = new Intent();
            intent.putExtra("ipAddress", text);
            // The scanned text goes back under the "ipAddress" extra.
            setResult(RESULT_OK, intent);
            // Finishing right after setResult hands the extra back to the caller that started this
            // screen.
            finish();
            return;
        }
        // The screen stays open after a mismatch.
        Toast.makeText(this, "未识别的设备！", Toast.LENGTH_SHORT).show();
    }
}
