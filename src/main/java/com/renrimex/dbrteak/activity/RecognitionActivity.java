/*
 * Shows a picture given by file path and lists what a remote recognition call finds in it. init
 * first checks a usage count in PrefStore against AdConfig's limit, then reads and encodes the
 * file on a worker thread and hands it to RecognitionClient on the UI thread. The callback hides
 * the loading state and passes the JSON to applyResult, which fills the list adapter. Tapping a
 * result opens BaikeActivity with that item's description, and Launcher starts the screen with the
 * required path extra.
 */
package com.renrimex.dbrteak.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renrimex.dbrteak.R;
import com.renrimex.dbrteak.ad.AdActivity;
import com.renrimex.dbrteak.ad.AdConfig;
import com.renrimex.dbrteak.adapter.RecognitionResultAdapter;
import com.renrimex.dbrteak.entity.BaikeInfo;
import com.renrimex.dbrteak.entity.RecognitionResult;
import com.renrimex.dbrteak.util.FileUtil;
import com.renrimex.dbrteak.util.PrefStore;
import com.renrimex.dbrteak.util.recognition.ImageCodec;
import com.renrimex.dbrteak.util.recognition.RecognitionCallback;
import com.renrimex.dbrteak.util.recognition.RecognitionClient;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.google.gson.Gson;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.Collection;
import java.util.HashMap;

public final class RecognitionActivity extends AdActivity {
    /**
     * Single shared Launcher, the only way callers here start this screen.
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Raw map from view id to view, created on first findView call so each id is looked up once.
     */
    private HashMap viewCache;
    private RecognitionResultAdapter adapter;

    @Override
    protected int getLayoutId() {
        return daoshu.com.jishi.R.layout.activity_recognition;
    }

    /**
     * Returns the cached view when present. A null lookup result is stored too, but reads back as
     * null, so that id is searched again on each call.
     */
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(id, findViewById);
        return findViewById;
    }

    @Override
    protected void init() {
        // Set by Launcher.start under this key; an empty or absent path closes the screen before
        // any view is set up.
        final String pic = getIntent().getStringExtra("PicturePath");
        if (pic == null || pic.length() == 0) {
            finish();
            return;
        }
        ((QMUITopBarLayout) findView(R.id.topbar)).setTitle("识别结果");
        ((QMUITopBarLayout) findView(R.id.topbar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(this, view));
        Glide.with(this).load(pic).into((ImageView) findView(R.id.iv_picture));
        this.adapter = new RecognitionResultAdapter();
        // Clicks are routed through onResultItemClick, which reads the item from this adapter by
        // position.
        this.adapter.setOnItemClickListener((quickAdapter, view, position) -> onResultItemClick(this, quickAdapter, view, position));
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_recognition);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        showBannerAd((FrameLayout) findView(R.id.fl_ad1), (FrameLayout) findView(R.id.fl_ad2));
        // Stop once the stored usage count reaches the configured limit (20 when none is configured)
        String timesLimit = AdConfig.getTimesLimit();
        PrefStore prefStore = new PrefStore(mActivity, "sp");
        if (TextUtils.isEmpty(timesLimit)) {
            // A store without the key counts as 1, so a fresh install starts at 1.
            int n = prefStore.getInt("times", 1);
            if (n >= 20) {
                prefStore.clear();
                return;
            }
        } else {
            // timesLimit must parse as an int here. With "5", a stored count of 5 clears the whole
            // store and skips recognition; the next launch reads the default 1 again.
            if (prefStore.getInt("times", 1) >= Integer.parseInt(timesLimit)) {
                prefStore.clear();
                return;
            }
        }
        // The count grows only after the check passes: a first launch reads 1 and stores 2.
        prefStore.putInt("times", prefStore.getInt("times", 1) + 1);
        // Each path below calls hideLoading, whether the read fails or the request fails or
        // succeeds.
        showLoading("正在识别...");
        // Read and encode the picture off the main thread, then send the request from the UI thread
        new Thread(() -> {
            byte[] bytes = FileUtil.readBytes(pic);
            // readBytes returning null is reported as a file error without sending a request.
            if (bytes == null) {
                runOnUiThread(() -> {
                    hideLoading();
                    showTip("文件错误");
                });
            } else {
                // Encoding runs on the worker thread so large images do not block the UI.
                String encoded = ImageCodec.encode(bytes);
                runOnUiThread(() -> RecognitionClient.recognize(RecognitionActivity.this, encoded, new RecognitionCallback() {
                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        showTip(msg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        applyResult(result);
                    }
                }));
            }
        }).start();
    }

    /**
     * Parses the response into a RecognitionResult. A null or empty list shows a tip and keeps the
     * current list. Any exception is printed and shows a failure tip.
     */
    private final void applyResult(String json) {
        try {
            RecognitionResult recognitionResult = new Gson().fromJson(json, RecognitionResult.class);
            Collection result = recognitionResult.getResult();
            if (result == null || result.isEmpty()) {
                showTip("未识别到相关结果");
                return;
            }
            // Replaces the adapter's data with the parsed list, so each successful call shows only
            // the latest results.
            this.adapter.setNewInstance(recognitionResult.getResult());
        } catch (Exception e) {
            e.printStackTrace();
            showTip("识别失败");
        }
    }

    private static void onBackClick(RecognitionActivity recognitionActivity, View view) {
        recognitionActivity.finish();
    }

    private static void onResultItemClick(RecognitionActivity recognitionActivity, BaseQuickAdapter quickAdapter, View view, int position) {
        // The item comes from this activity's adapter at the clicked position; items without baike
        // info or with an empty description do nothing.
        BaikeInfo baikeInfo = recognitionActivity.adapter.getItem(position).getBaike_info();
        if (baikeInfo != null && !TextUtils.isEmpty(baikeInfo.getDescription())) {
            BaikeActivity.Companion.start(recognitionActivity, baikeInfo.getDescription());
        }
    }

    public static final class Launcher {
        /**
         * Private so Companion is the only instance.
         */
        private Launcher() {
        }

        /**
         * A null context is ignored. picturePath becomes "PicturePath", which init requires to be
         * non-empty.
         */
        public final void start(Context context, String picturePath) {
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, RecognitionActivity.class, new Pair[]{TuplesKt.to("PicturePath", picturePath)});
            }
        }
    }
}
