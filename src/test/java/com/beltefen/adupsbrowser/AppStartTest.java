/*
 * Robolectric tests of MainActivity at start-up. One reads the title of every child of the home
 * grid and the page number label. The other recreates the activity and checks which fragments the
 * fragment manager holds.
 */
package com.beltefen.adupsbrowser;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.beltefen.adupsbrowser.myFragment.HomeWebNewsFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobilebrowser.explore.web.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app starts on its home page, with the eight preset tiles and then the "add" tile.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnHomePageWithPresetTilesThenAdd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main looper before the grid's children are read.
        ShadowLooper.idleMainLooper();

        GridView grid = activity.findViewById(R.id.home_gridView);
        List<String> titles = new ArrayList<>();
        // The children are read in order, so the list also checks that the add tile comes last.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Google", "Amazon", "BBC", "eBay", "Facebook", "Twitter", "Wikipedia",
                "Yahoo", "add"), titles);
        assertEquals("1", ((TextView) activity.findViewById(R.id.pageNum_tv)).getText().toString());
    }

    @Test
    public void recreatedActivityHoldsOneHomePageAndOneNewsPage() {
        // recreate() destroys and rebuilds the activity as on a configuration change, so a count
        // of two shows the fragments were restored and not added again.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.size());
        assertSame(activity.currentFragment, fragments.get(0));
        assertTrue(fragments.get(1) instanceof HomeWebNewsFragment);
    }
}
