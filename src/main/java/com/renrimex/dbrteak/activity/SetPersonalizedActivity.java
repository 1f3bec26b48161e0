/*
 * Settings screen with a single switch for personalized ads. The image shows the state stored
 * through PersonalizedAdUtil, and a click flips that stored state and swaps the image to match.
 * Its view fields are assigned by the ButterKnife binding class.
 */
package com.renrimex.dbrteak.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renrimex.dbrteak.ad.AdActivity;
import com.renrimex.dbrteak.ad.PersonalizedAdUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import daoshu.com.jishi.R;

public class SetPersonalizedActivity extends AdActivity {

    @BindView(R.id.qib_personalized_ad)
    ImageView qibPersonalizedAd;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_personalized;
    }

    @Override
    protected void init() {
        this.topBar.setTitle("设置").setTextColor(Color.WHITE);
        this.topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(view));
        // Shows the open icon when personalized ads are enabled and the closed icon when they are
        // not.
        this.qibPersonalizedAd.setImageResource(PersonalizedAdUtil.isEnabled() ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close);
    }

    @OnClick({R.id.qib_personalized_ad})
    public void viewClick(View view) {
        if (view.getId() == R.id.qib_personalized_ad) {
            boolean enabled = PersonalizedAdUtil.isEnabled();
            // The icon and the stored value both come from the single value read above: if enabled
            // was true, the closed icon is shown and false is stored.
            this.qibPersonalizedAd.setImageResource(enabled ? R.mipmap.icon_set_notice_close : R.mipmap.icon_set_notice_open);
            PersonalizedAdUtil.setEnabled(!enabled);
        }
    }

    private void onBackClick(View view) {
        finish();
    }
}
