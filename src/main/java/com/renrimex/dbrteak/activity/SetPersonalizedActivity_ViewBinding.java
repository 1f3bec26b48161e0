package com.renrimex.dbrteak.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import daoshu.com.jishi.R;

/**
 * Binds topBar and qibPersonalizedAd on the target and sends clicks on qib_personalized_ad to
 * viewClick.
 */
public class SetPersonalizedActivity_ViewBinding implements Unbinder {

    @UiThread
    public SetPersonalizedActivity_ViewBinding(final SetPersonalizedActivity target, View source) {
        target.topBar = (QMUITopBarLayout) c.c(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        // The same view is both the bound field and the click source.
        View view = c.b(source, R.id.qib_personalized_ad, "field 'qibPersonalizedAd' and method 'viewClick'");
        target.qibPersonalizedAd = (ImageView) c.a(view, R.id.qib_personalized_ad, "field 'qibPersonalizedAd'", ImageView.class);
        view.setOnClickListener(new b() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
    }
}
