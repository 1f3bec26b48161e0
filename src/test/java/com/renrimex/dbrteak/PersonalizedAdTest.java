/*
 * Checks the personalized-ad settings screen against the flag read through
 * PersonalizedAdUtil.isEnabled. The switch icon must match the flag, and one tap must flip both
 * the icon and the flag. The expected icons are worked out from whatever the flag was at the
 * start, so the test holds for either stored value.
 */
package com.renrimex.dbrteak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.renrimex.dbrteak.activity.SetPersonalizedActivity;
import com.renrimex.dbrteak.ad.PersonalizedAdUtil;
import daoshu.com.jishi.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalizedAdTest {
    /**
     * Returns the mipmap resource id the switch's drawable was created from, so icons are compared
     * by id instead of by pixels.
     */
    private static int icon(SetPersonalizedActivity activity) {
        ImageView view = activity.findViewById(R.id.qib_personalized_ad);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchShowsTheStoredStateAndATapFlipsIt() {
        SetPersonalizedActivity activity = Robolectric.setupActivity(SetPersonalizedActivity.class);
        assertEquals("设置", ((QMUITopBarLayout) activity.findViewById(R.id.topBar)).getTitleView().getText().toString());
        boolean was = PersonalizedAdUtil.isEnabled();
        assertEquals(was ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close, icon(activity));

        activity.findViewById(R.id.qib_personalized_ad).performClick();
        int flipped = was ? R.mipmap.icon_set_notice_close : R.mipmap.icon_set_notice_open;
        assertEquals(flipped, icon(activity));
        assertEquals(!was, PersonalizedAdUtil.isEnabled());

        // A second activity must show the flipped icon, so the new value has to be read back from
        // storage rather than carried over from the first screen.
        SetPersonalizedActivity again = Robolectric.setupActivity(SetPersonalizedActivity.class);
        assertEquals(flipped, icon(again));
        again.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(again.isFinishing());
    }
}
