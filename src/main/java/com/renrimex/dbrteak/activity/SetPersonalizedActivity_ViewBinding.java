/*
 * ButterKnife binding for SetPersonalizedActivity: the constructor finds the top bar and the
 * switch image in a view tree, assigns them to the activity's fields and routes the image's clicks
 * to viewClick, and unbind clears all of this once. When no root is given, the window's decor view
 * is searched.
 */
package com.renrimex.dbrteak.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import daoshu.com.jishi.R;

public class SetPersonalizedActivity_ViewBinding implements Unbinder {
    private SetPersonalizedActivity target;

    private View viewQibPersonalizedAd;

    @UiThread
    public SetPersonalizedActivity_ViewBinding(SetPersonalizedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SetPersonalizedActivity_ViewBinding(final SetPersonalizedActivity target, View source) {
        this.target = target;
        // The required-view lookups throw if the id is absent, naming the field in the message.
        target.topBar = (QMUITopBarLayout) Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        View view = Utils.findRequiredView(source, R.id.qib_personalized_ad, "field 'qibPersonalizedAd' and method 'viewClick'");
        target.qibPersonalizedAd = (ImageView) Utils.castView(view, R.id.qib_personalized_ad, "field 'qibPersonalizedAd'", ImageView.class);
        viewQibPersonalizedAd = view;
        // DebouncingOnClickListener drops a click that comes too soon after another, so a fast
        // double tap doesn't reach viewClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SetPersonalizedActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
        target.qibPersonalizedAd = null;

        // Removing the listener drops the view's reference back to the activity.
        viewQibPersonalizedAd.setOnClickListener(null);
        viewQibPersonalizedAd = null;
    }
}
