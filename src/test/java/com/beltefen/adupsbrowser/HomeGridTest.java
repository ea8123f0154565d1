/*
 * Drives MainActivity under Robolectric to check the home grid: saved tiles follow the eight
 * presets, a page holds twenty tiles with an "add" tile after the last, the tab counter shows the
 * application's page list size, a tile opens its address, and the first-run hint, upward swipe and
 * back key behave. Tiles must be seeded into BeanCache before startApp, because every assertion
 * runs right after setup with no reload step. The static helpers here are shared with HomeTileTest
 * through static imports, so changing their behaviour affects both classes.
 */
package com.beltefen.adupsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.beltefen.adupsbrowser.adapter.MyHomeVpFragmentAdapter;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.bean.PageListBean;
import com.beltefen.adupsbrowser.bean.PageitemBean;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.myFragment.WebPageFragment;
import com.beltefen.adupsbrowser.view.ChildViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

/** The home grid, its pages, tab counter, first-run hint, swipe up and back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough for all five rows of a page
public class HomeGridTest {

    /**
     * The preset titles the tests expect ahead of any saved tile on page 0; the tests compare
     * whole lists, so this order must match the grid exactly.
     */
    static final List<String> PRESETS = Arrays.asList(
            "Google", "Amazon", "BBC", "eBay", "Facebook", "Twitter", "Wikipedia", "Yahoo");

    /** Saves tiles under "Home" as the add form does; each title gets its own address. */
    static void seedHome(String... titles) {
        // Builds the list in argument order, so the grid order the tests expect is the order of
        // the titles passed in.
        List<HomeBean> list = new ArrayList<>();
        for (String title : titles) {
            HomeBean bean = new HomeBean();
            bean.setTitle(title);
            bean.setHomeUrl(urlOf(title));
            list.add(bean);
        }
        HomeListBean home = new HomeListBean();
        home.setList(list);
        // Stored under the "Home" key, which HomeTileTest's savedTitles reads back to check what
        // the app persisted.
        BeanCache.save(RuntimeEnvironment.getApplication(), "Home", home);
    }

    static String urlOf(String title) {
        return "http://" + title.toLowerCase() + ".example.com/";
    }

    static String[] names(String prefix, int count) {
        // Numbered from zero, e.g. names("T", 3) gives T0, T1, T2.
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = prefix + i;
        }
        return names;
    }

    static ActivityController<MainActivity> startApp() {
        // setup() runs create, start, resume and visible; idling the main looper afterwards runs
        // posted work so the grid has its children before any assertion.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static ChildViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.childViewPager);
    }

    static GridView page(MainActivity activity, int index) {
        // Requires the page's fragment to already have a view, so tests move the pager to a page
        // before reading it.
        MyHomeVpFragmentAdapter adapter = (MyHomeVpFragmentAdapter) pager(activity).getAdapter();
        return adapter.getItem(index).getView().findViewById(R.id.home_gridView);
    }

    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are counted, so tiles outside the grid's height would be missing;
        // the class-level screen size is chosen so all five rows fit.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
        }
        return titles;
    }

    /** Titles of the tiles that show the delete badge. */
    static List<String> badged(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // A tile counts as badged only while its delete_img is VISIBLE.
            if (tile.findViewById(R.id.delete_img).getVisibility() == View.VISIBLE) {
                titles.add(((TextView) tile.findViewById(R.id.title_tv)).getText().toString());
            }
        }
        return titles;
    }

    static View tile(GridView grid, String title) {
        // A missing title gives indexOf -1 and getChildAt then returns null, so the caller fails
        // on use; with duplicate titles the first match wins.
        return grid.getChildAt(titles(grid).indexOf(title));
    }

    static String latestPopupText() {
        // Assumes the latest popup's content view is a TextView, which is how the app's tips
        // appear in these tests.
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getText().toString();
    }

    @Test
    public void gridShowsPresetsSavedTilesAndAddTwentyToAPageAndOpensATile() {
        // Twelve saved tiles plus eight presets fill page 0 with exactly twenty, so the "add" tile
        // is pushed alone onto a second page.
        seedHome(names("T", 12));
        PageListBean tabs = new PageListBean();
        // Three tab entries in the application's page list are expected to show as "3" in the tab
        // counter.
        tabs.setList(new ArrayList<>(Arrays.asList(new PageitemBean(), new PageitemBean(), new PageitemBean())));
        ((MyApplication) RuntimeEnvironment.getApplication()).setPageListBean(tabs);

        MainActivity activity = startApp().get();

        List<String> expected = new ArrayList<>(PRESETS);
        expected.addAll(Arrays.asList(names("T", 12)));
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(expected, titles(page(activity, 0)));
        assertEquals(Arrays.asList("add"), titles(page(activity, 1)));
        assertEquals("3", ((TextView) activity.findViewById(R.id.pageNum_tv)).getText().toString());

        tile(page(activity, 0), "Google").performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.currentFragment instanceof WebPageFragment);
        WebView webView = activity.currentFragment.getView().findViewById(R.id.webView);
        assertEquals("https://www.google.com/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fullPageShowsItsFifthRowToTapAboveTheNews() {
        seedHome(names("T", 12));
        MainActivity activity = startApp().get();
        // The news block must really take space, otherwise the tap below would not prove the fifth
        // row sits above it.
        assertTrue(activity.findViewById(R.id.news_layout).getHeight() > 0);

        // T11 is the twentieth and last tile on page 0, so it sits in the fifth row, closest to
        // the news block.
        View last = tile(page(activity, 0), "T11");
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // Center of the tile in window coordinates, so the touch goes through the activity's real
        // hit-testing rather than performClick.
        float x = at[0] + last.getWidth() / 2f, y = at[1] + last.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, short enough to count as a tap and not a long
        // press.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(activity.currentFragment instanceof WebPageFragment);
        WebView webView = activity.currentFragment.getView().findViewById(R.id.webView);
        assertEquals(urlOf("T11"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void firstRunHintShowsOnceAndHidesAfterThreeSeconds() throws Exception {
        // Taken before the activity is built, so the three-second check below measures from
        // creation.
        long started = System.currentTimeMillis();
        // Only created and started, so the hint is checked before resume starts its timer.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        View hint = main.get().findViewById(R.id.home_first_login_layout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(main.get().getString(R.string.toast_first_home),
                ((TextView) main.get().findViewById(R.id.home_first_login_tv)).getText().toString());

        // The hint's timer is a thread sleeping in real time, so the test waits for it.
        main.resume().visible();
        // Polls for up to 30 seconds of real time, idling the main looper each round so work the
        // timer thread posts to the main thread actually runs.
        while (hint.getVisibility() == View.VISIBLE && System.currentTimeMillis() - started < 30000) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(System.currentTimeMillis() - started >= 3000);

        // A second launch in the same test must keep the hint hidden, proving the first run was
        // recorded.
        MainActivity again = startApp().get();
        assertEquals(View.GONE, again.findViewById(R.id.home_first_login_layout).getVisibility());
    }

    @Test
    public void upwardSwipeOnThePagerOpensBookmarks() {
        MainActivity activity = startApp().get();
        ChildViewPager pager = pager(activity);
        long now = SystemClock.uptimeMillis();
        // The finger moves up 300 px (400 to 100) while drifting only 10 px sideways, so the
        // gesture reads as a vertical swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 155, 250, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 160, 100, 0));

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BookMarks_HistroyActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isGoLoad", false));
        // The bookmarks screen must accept the intent it was started with and stay open.
        assertFalse(Robolectric.buildActivity(BookMarks_HistroyActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void backOnceShowsTipAndLeavesDeleteModeTwiceWithin500msFinishes() {
        // A single user tile, so only "Mine" can carry a delete badge.
        seedHome("Mine");
        MainActivity activity = startApp().get();
        // On a phone the clock counts from boot; here it starts near 0, so let the app run a while.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Long-pressing a preset enters delete mode, but only user tiles get a badge.
        tile(page(activity, 0), "Google").performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Mine"), badged(page(activity, 0)));

        // One press both leaves delete mode and shows the exit tip, without finishing the
        // activity.
        pressBack(activity);
        assertEquals(Arrays.asList(), badged(page(activity, 0)));
        assertEquals(activity.getString(R.string.exit_app), latestPopupText());
        assertFalse(activity.isFinishing());

        // 600 ms is more than the 500 ms window, so the next press counts as a first press again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        pressBack(activity);
        assertFalse(activity.isFinishing());

        // 400 ms is inside the 500 ms window, so this press finishes the activity.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        // Sends both the down and the up, as a hardware key would, then idles so any posted work
        // runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
