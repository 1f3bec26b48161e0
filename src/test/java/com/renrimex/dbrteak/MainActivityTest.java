/*
 * Starts MainActivity and checks, in order, its three tabs and their fragments, the database rows
 * seeded on first start, and that a second start adds no rows.
 */
package com.renrimex.dbrteak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.renrimex.dbrteak.activity.MainActivity;
import com.renrimex.dbrteak.entity.Matter;
import com.renrimex.dbrteak.entity.TypeBean;
import com.renrimex.dbrteak.fragment.BarrageFragment;
import com.renrimex.dbrteak.fragment.SuspensionFragment;
import com.renrimex.dbrteak.fragment.TextFragment;
import daoshu.com.jishi.R;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsThreeTabsAndSeedsTheBookOnce() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        QMUITabSegment tabs = activity.findViewById(R.id.tabSegment);
        QMUIViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals(3, pager.getAdapter().getCount());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof SuspensionFragment);
        assertTrue(pages.get(1) instanceof TextFragment);
        assertTrue(pages.get(2) instanceof BarrageFragment);
        // Every page has its view created, not only the one on screen.
        for (Fragment page : pages) assertTrue(page.getView() != null);

        List<TypeBean> types = LitePal.findAll(TypeBean.class);
        assertEquals(4, types.size());
        assertEquals("节日", types.get(3).getName());
        List<Matter> matters = LitePal.findAll(Matter.class);
        assertEquals(2, matters.size());
        assertEquals("情人节", matters.get(0).getMatterContent());
        Calendar target = Calendar.getInstance();
        target.setTime(matters.get(1).getTargetDate());
        // The second seeded matter falls in October of the current year and belongs to the fourth
        // type.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), target.get(Calendar.YEAR));
        assertEquals(Calendar.OCTOBER, target.get(Calendar.MONTH));
        assertEquals(types.get(3).getId(), matters.get(1).getTypeId());
        first.pause().stop().destroy();

        // The seeded rows remain within the test, so this second start must find them and add
        // nothing; the counts below would grow otherwise.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4, LitePal.findAll(TypeBean.class).size());
        assertEquals(2, LitePal.findAll(Matter.class).size());
    }
}
