package com.beltefen.adupsbrowser;

import android.widget.GridView;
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

/**
 * Job 1: the app starts on its home page, with the eight preset tiles and then the "add" tile.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnHomePageWithPresetTilesThenAdd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        GridView grid = activity.findViewById(R.id.home_gridView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Google", "Amazon", "BBC", "eBay", "Facebook", "Twitter", "Wikipedia",
                "Yahoo", "add"), titles);
        assertEquals("1", ((TextView) activity.findViewById(R.id.pageNum_tv)).getText().toString());
    }
}
