package com.renrimex.dbrteak.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.camera.view.PreviewView;

import com.renrimex.dbrteak.ad.AdActivity;
import com.king.zxing.m;
import com.king.zxing.p;
import com.king.zxing.q;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.b;
import com.quexin.pickmedialib.util.PermissionUtil;

import d.b.d.o;
import d.c.a.j0;

import daoshu.com.jishi.R;

import f.d0.d.l;
import f.i0.f_2;

import java.io.PrintStream;
import java.util.HashMap;

/**
 * Scans codes with the camera. Text that matches an IPv4 pattern is returned to the caller;
 * anything else only shows a toast.
 */
public final class ScanActivity extends AdActivity {

    private HashMap viewCache;
    /**
     * Stays null until startScan runs, which happens only on the path where scanning is allowed.
     */
    private m captureManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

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
        ((QMUITopBarLayout) findViewCached(R.id.topBar)).j().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ScanActivity.this.finish();
            }
        });
        com.qmuiteam.qmui.g.l.m(this);
        String str = "android.permission.CAMERA";
        if (j0.f(this, str)) {
            startScan();
        } else {
            ((QMUIEmptyView) findViewCached(R.id.empty_view)).l(false, "", "未授予相机权限及储存权限，无法使用", "去授权", new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PermissionUtil.requestPermission(ScanActivity.this, "扫码", new PermissionUtil.Callback() {
                        @Override
                        public final void onGranted() {
                            startScan();
                        }
                    }, "android.permission.CAMERA");
                }
            });
        }
        // The banner is shown on both branches, whatever the permission state.
        showBannerAd((FrameLayout) findViewCached(R.id.banner_container), (FrameLayout) findViewCached(R.id.banner_container_fl));
    }

    @Override
    protected void checkPermission() {
        super.checkPermission();
        String str = "android.permission.CAMERA";
        if (j0.f(this, str)) {
            startScan();
        } else {
            showPermissionDialog();
        }
    }

    private final void startScan() {
        ((QMUIEmptyView) findViewCached(R.id.empty_view)).b();
        // The same manager object takes the result callback and then starts the camera.
        this.captureManager = new p(this, (PreviewView) findViewCached(R.id.previewView));
        m scan = this.captureManager;
        if (scan != null) {
            scan.e(new m.a() {
                @Override
                public final boolean e(o result) {
                    l.d(result, "result");
                    String text = result.f();
                    l.d(text, "result.text");
                    handleScanResult(text);
                    return false;
                }

                @Override
                public void g() {
                    com.king.zxing.l.a(this);
                }
            });
        }
        q camera = this.captureManager;
        if (camera != null) {
            camera.a();
        }
    }

    private final void showPermissionDialog() {
        QMUIDialog.a builder = new QMUIDialog.a(context);
        builder.C("未授予相机权限，无法进行扫描！");
        builder.c("取消", new b.b_2() {
            @Override
            public final void a(QMUIDialog dialog, int i) {
                dialog.dismiss();
                // Cancel closes the scanner, since it cannot work without the camera.
                ScanActivity.this.finish();
            }
        });
        builder.c("去授权", new b.b_2() {
            @Override
            public final void a(QMUIDialog dialog, int i) {
                dialog.dismiss();
                j0.n(ScanActivity.this, "android.permission.CAMERA");
            }
        });
        builder.u(false);
        builder.t(false);
        builder.w();
    }

    // Accepts the scanned text only when it is an IPv4 address
    private final void handleScanResult(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("result=");
        sb.append(str);
        PrintStream printStream = System.out;
        printStream.println((Object) sb.toString());
        // Each octet alternative covers 250–255, 200–249 or 0–199 (the last with an optional
        // leading 0 or 1). Four octets are joined by three dots.
        if (new f_2("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)").a(str)) {
            Intent intent = new Intent();
            intent.putExtra("ipAddress", str);
            // -1 is RESULT_OK. The scanned text goes back under the "ipAddress" extra.
            setResult(-1, intent);
            finish();
            return;
        }
        // Duration 0 is LENGTH_SHORT. The screen stays open after a mismatch.
        Toast.makeText(this, "未识别的设备！", 0).show();
    }
}
