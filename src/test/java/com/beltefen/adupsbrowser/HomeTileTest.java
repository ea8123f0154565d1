/*
 * Checks the add-tile form (AddBookMarksActivity) and delete mode on the home grid, confirming
 * both the grid and what BeanCache holds under "Home" and "BookMarks". openForm taps the "add"
 * tile, records the started request in formRequest, sends MainActivity to the background and
 * builds the form from that request's intent. fillAndOk fills and submits the form, and backHome
 * delivers its result to MainActivity and brings it to the front. openForm must run before
 * backHome, which needs formRequest and the stopped state. The delete tests instead long-press a
 * tile and then tap badged tiles directly on the grid.
 */
package com.beltefen.adupsbrowser;

import static com.beltefen.adupsbrowser.HomeGridTest.PRESETS;
import static com.beltefen.adupsbrowser.HomeGridTest.badged;
import static com.beltefen.adupsbrowser.HomeGridTest.latestPopupText;
import static com.beltefen.adupsbrowser.HomeGridTest.names;
import static com.beltefen.adupsbrowser.HomeGridTest.page;
import static com.beltefen.adupsbrowser.HomeGridTest.pager;
import static com.beltefen.adupsbrowser.HomeGridTest.seedHome;
import static com.beltefen.adupsbrowser.HomeGridTest.startApp;
import static com.beltefen.adupsbrowser.HomeGridTest.tile;
import static com.beltefen.adupsbrowser.HomeGridTest.titles;
import static com.beltefen.adupsbrowser.HomeGridTest.urlOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.cache.BeanCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

/** Adding a home tile through the form, and deleting user tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeTileTest {

    /**
     * Set by each test through startApp, and used by the form helpers.
     */
    private ActivityController<MainActivity> main;
    /**
     * The request the "add" tile started; backHome hands it back with the form's result.
     */
    private IntentForResult formRequest;

    /** Taps the "add" tile; the home page goes to the background while the form runs. */
    private AddBookMarksActivity openForm() {
        // Uses the pager's current page, so "add" must be visible there; in these tests it is on
        // page 0.
        tile(page(main.get(), pager(main.get()).getCurrentItem()), "add").performClick();
        // Takes the request the click just recorded, so each openForm expects exactly one new
        // start for result.
        formRequest = shadowOf(main.get()).getNextStartedActivityForResult();
        // Pausing and stopping first gives MainActivity the lifecycle that restart().resume() in
        // backHome expects.
        main.pause().stop();
        return Robolectric.buildActivity(AddBookMarksActivity.class, formRequest.intent).setup().get();
    }

    private static void fillAndOk(AddBookMarksActivity form, String label, String address) {
        ((TextView) form.findViewById(R.id.label_edt)).setText(label);
        ((TextView) form.findViewById(R.id.address_edt)).setText(address);
        form.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The form's result goes back and the home page comes to the front again. */
    private void backHome(AddBookMarksActivity form) {
        // Delivers the form's result code and result intent as the activity result for the
        // original request.
        shadowOf(main.get()).receiveResult(formRequest.intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        main.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> savedTitles() {
        // load returns null when nothing is saved, so this helper is only called after something
        // has been saved.
        HomeListBean home = BeanCache.load(RuntimeEnvironment.getApplication(), "Home");
        List<String> titles = new ArrayList<>();
        for (HomeBean bean : home.getList()) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    /**
     * Keyed by the same urlOf address as the matching tile, so deleting the tile can find the
     * bookmark and clear its home flag.
     */
    private static void seedBookmarkOnHome(String title) {
        BookHistoryBean bookmark = new BookHistoryBean();
        bookmark.setUrl(urlOf(title));
        bookmark.setTitle(title);
        bookmark.setBookMarks(true);
        bookmark.setHome(true);
        LinkedHashMap<String, BookHistoryBean> map = new LinkedHashMap<>();
        map.put(bookmark.getUrl(), bookmark);
        HistoryBrowseGroupBean group = new HistoryBrowseGroupBean();
        group.setListLinkedmap(map);
        BeanCache.save(RuntimeEnvironment.getApplication(), "BookMarks", group);
    }

    private static boolean bookmarkOnHome(String title) {
        HistoryBrowseGroupBean group = BeanCache.load(RuntimeEnvironment.getApplication(), "BookMarks");
        // The entry must still exist after a delete; only its home flag is expected to change.
        return group.getListLinkedmap().get(urlOf(title)).isHome();
    }

    @Test
    public void addTileSavesToHomeAndTheGridShowsIt() {
        // Eleven saved tiles plus eight presets plus "add" make exactly twenty, one page; adding
        // one more pushes "add" onto a second page.
        seedHome(names("T", 11));
        main = startApp();
        assertEquals(1, pager(main.get()).getAdapter().getCount());

        AddBookMarksActivity form = openForm();
        assertEquals(1006, formRequest.requestCode);
        assertEquals("home", formRequest.intent.getStringExtra("backType"));
        fillAndOk(form, "Mine", "www.mine.example.com");

        assertTrue(form.isFinishing());
        assertEquals(1007, shadowOf(form).getResultCode());
        assertEquals(form.getString(R.string.toast_added_navigation), latestPopupText());
        HomeListBean home = BeanCache.load(form, "Home");
        // The new tile is appended at index 11, after the eleven seeded ones, and the address is
        // kept as typed, with no scheme added.
        assertEquals("www.mine.example.com", home.getList().get(11).getHomeUrl());

        backHome(form);
        assertEquals(2, pager(main.get()).getAdapter().getCount());
        List<String> expected = new ArrayList<>(PRESETS);
        expected.addAll(Arrays.asList(names("T", 11)));
        expected.add("Mine");
        assertEquals(expected, titles(page(main.get(), 0)));
        assertEquals(Arrays.asList("add"), titles(page(main.get(), 1)));
    }

    @Test
    public void formRefusesEmptyFieldsAndSavesAnEmptyLabelOnTheSecondOk() {
        main = startApp();
        AddBookMarksActivity form = openForm();

        // With both fields empty, the first two OKs each show the same incomplete-bookmark tip.
        fillAndOk(form, "", "");
        assertEquals(form.getString(R.string.toast_bookmark_incomplete), latestPopupText());
        fillAndOk(form, "", "");
        assertEquals(form.getString(R.string.toast_bookmark_incomplete), latestPopupText());
        fillAndOk(form, "Label", "");
        assertEquals(form.getString(R.string.toast_address_incomplete), latestPopupText());
        assertFalse(form.isFinishing());
        // Nothing is saved while the form refuses, so "Home" is still absent.
        assertNull(BeanCache.load(form, "Home"));

        // With only the label empty, the first OK warns and the second OK saves the tile with an
        // empty title.
        fillAndOk(form, "", "www.nolabel.example.com");
        assertEquals(form.getString(R.string.toast_label_incomplete), latestPopupText());
        assertFalse(form.isFinishing());
        fillAndOk(form, "", "www.nolabel.example.com");
        assertTrue(form.isFinishing());
        assertEquals(Arrays.asList(""), savedTitles());

        backHome(form);
        List<String> expected = new ArrayList<>(PRESETS);
        // An empty title is shown using the unnamed string; with only nine tiles, "add" stays on
        // page 0.
        expected.add(form.getString(R.string.unnamed));
        expected.add("add");
        assertEquals(expected, titles(page(main.get(), 0)));
    }

    @Test
    public void aKnownAddressReplacesItsTileInsteadOfRepeatingIt() {
        seedHome("Old", "Other");
        main = startApp();
        AddBookMarksActivity form = openForm();
        // The address matches the existing "Old" tile, so that tile takes the new label in place
        // rather than a second tile being added.
        fillAndOk(form, "New", urlOf("Old"));

        assertEquals(Arrays.asList("New", "Other"), savedTitles());
        backHome(form);
        // Indices 8 to 10 skip the eight presets, leaving the two saved tiles and "add".
        assertEquals(Arrays.asList("New", "Other", "add"), titles(page(main.get(), 0)).subList(8, 11));
    }

    @Test
    public void longPressBadgesUserTilesAndATapSlidesOneOutOfHomeAndBookmarks() {
        seedHome("Keep", "Gone");
        seedBookmarkOnHome("Gone");
        main = startApp();
        MainActivity activity = main.get();

        // Long-pressing a preset enters delete mode; only the two user tiles get a badge.
        tile(page(activity, 0), "Google").performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Keep", "Gone"), badged(page(activity, 0)));

        // Frames run only as the test moves the clock, so the slide can be seen on its way.
        ShadowChoreographer.setPaused(true);
        // Tapping a badged tile starts its slide-out; with frames paused, the animation is still
        // attached after 50 ms.
        tile(page(activity, 0), "Gone").performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertNotNull(tile(page(activity, 0), "Gone").getAnimation());
        ShadowChoreographer.setPaused(false);
        // Both the saved list and the bookmark's home flag are already updated before the 500 ms
        // wait that lets the slide finish.
        assertEquals(Arrays.asList("Keep"), savedTitles());
        assertFalse(bookmarkOnHome("Gone"));

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        List<String> expected = new ArrayList<>(PRESETS);
        expected.addAll(Arrays.asList("Keep", "add"));
        assertEquals(expected, titles(page(activity, 0)));
        // Delete mode stays on after a deletion, so the remaining user tile keeps its badge.
        assertEquals(Arrays.asList("Keep"), badged(page(activity, 0)));

        // Tapping the home layout outside the tiles leaves delete mode.
        activity.findViewById(R.id.homeFragment_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(), badged(page(activity, 0)));
    }

    @Test
    public void deletingOnTheSecondPageAfterTheFirstRemovesTheTappedTile() {
        // Fifteen plus eight presets make twenty-three tiles, so page 0 ends at T11 and page 1
        // starts with T12, T13, T14, then "add".
        seedHome(names("T", 15));
        seedBookmarkOnHome("T14");
        main = startApp();
        MainActivity activity = main.get();
        tile(page(activity, 0), "Google").performLongClick();
        ShadowLooper.idleMainLooper();
        // T0 is deleted first, so every later tile shifts back one position across the page
        // boundary.
        tile(page(activity, 0), "T0").performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // T12 moved up to the first page; the second page shows what follows it.
        pager(activity).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("T13", "T14", "add"), titles(page(activity, 1)));
        assertEquals(Arrays.asList("T13", "T14"), badged(page(activity, 1)));

        // The tile removed must be the tapped one, T14, even though the first deletion moved every
        // tile on this page.
        tile(page(activity, 1), "T14").performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // subList(1, 14) of T0..T13 gives T1 through T13, the twelve tiles left after deleting T0
        // and T14.
        assertEquals(Arrays.asList(names("T", 14)).subList(1, 14), savedTitles());
        assertFalse(bookmarkOnHome("T14"));
        assertEquals(Arrays.asList("T13", "add"), titles(page(activity, 1)));
    }

    @Test
    public void aFullGridHasNoAddTileUntilATileIsDeleted() {
        // Ninety-two plus eight presets make one hundred tiles, exactly five full pages, so no
        // "add" tile fits.
        seedHome(names("T", 92));
        main = startApp();
        MainActivity activity = main.get();
        assertEquals(5, pager(activity).getAdapter().getCount());
        pager(activity).setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        // Index 19 is the last cell of page 4, holding the hundredth tile.
        assertEquals("T91", titles(page(activity, 4)).get(19));

        // Page 4 covers overall positions 80 to 99, which minus the eight presets are T72 through
        // T91.
        tile(page(activity, 4), "T72").performLongClick();
        ShadowLooper.idleMainLooper();
        tile(page(activity, 4), "T91").performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertEquals(91, savedTitles().size());
        List<String> last = titles(page(activity, 4));
        // After one deletion T90 moves to index 18 and "add" reappears in the freed last cell.
        assertEquals(Arrays.asList("T90", "add"), last.subList(18, 20));
    }
}
