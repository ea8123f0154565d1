/*
 * Robolectric tests of BookMarks_HistroyActivity. Each test seeds the "BookMarks", "HistoryBrowse"
 * or "Home" entries through BeanCache, starts MainActivity, and builds the screen from the intent
 * the home page starts for a result. It then clicks or long-presses views inside list rows. Checks
 * read the stored caches, view visibilities, the resource ids the shadows record for drawables,
 * and the latest popup window. When the screen picks an address, webPageUrlAfterResult hands
 * result 1002 back to MainActivity and reads what its WebView loaded. The tall screen qualifier
 * leaves room for the rows these tests reach, because rows are found among a list's laid-out
 * children.
 */
package com.beltefen.adupsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

/** The bookmarks and history screen, opened from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BookmarksHistoryTest {

    /**
     * Set by openScreen or by the web-menu test; receives the screen's result.
     */
    private MainActivity main;
    /**
     * The intent MainActivity started for a result, used both to build the screen and to deliver
     * its result back.
     */
    private Intent request;
    private BookMarks_HistroyActivity screen;

    static BookHistoryBean bean(String url, long time) {
        BookHistoryBean b = new BookHistoryBean();
        b.setUrl(url);
        b.setTitle("T " + url);
        b.setDataTime("" + time);
        return b;
    }

    /**
     * Replaces whatever is stored under the key with a map keyed by address in argument order; a
     * repeated address keeps only the later bean.
     */
    static void store(String key, BookHistoryBean... beans) {
        LinkedHashMap<String, BookHistoryBean> map = new LinkedHashMap<>();
        for (BookHistoryBean b : beans) {
            map.put(b.getUrl(), b);
        }
        HistoryBrowseGroupBean group = new HistoryBrowseGroupBean();
        group.setListLinkedmap(map);
        BeanCache.save(RuntimeEnvironment.getApplication(), key, group);
    }

    /**
     * Null when nothing is stored under the key, as after a clear-all; an empty map is a different
     * state, left after deleting every bookmark.
     */
    static LinkedHashMap<String, BookHistoryBean> stored(String key) {
        HistoryBrowseGroupBean group = BeanCache.load(RuntimeEnvironment.getApplication(), key);
        return group == null ? null : group.getListLinkedmap();
    }

    /**
     * The newest popup the application shadow has recorded, or null when none has been shown.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The text of the latest popup: a toast, or the delete confirmation's message. */
    static String latestPopupText() {
        View content = latestPopup().getContentView();
        // A ToastPopup's content view is a bare TextView; the delete confirmation is a layout
        // holding deleteContent_tv.
        TextView text = content instanceof TextView ? (TextView) content
                : (TextView) content.findViewById(R.id.deleteContent_tv);
        return text.getText().toString();
    }

    private void openScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The home page's bookmarks button starts the screen for a result; the started intent is
        // taken from the shadow and reused.
        main.findViewById(R.id.home_layout).performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private View bookmarkRow(int position) {
        ListView list = screen.findViewById(R.id.bookMarks_list);
        // Idling first lets a pending adapter refresh lay the rows out again. getChildAt counts
        // only attached rows, hence the offset by the first visible position.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private int homeIcon(int position) {
        return bookmarkRow(position).findViewById(R.id.addToHome_img).getVisibility();
    }

    private int selectBox(int position) {
        return bookmarkRow(position).findViewById(R.id.select_Layout).getVisibility();
    }

    private int selectIcon(int position) {
        View icon = bookmarkRow(position).findViewById(R.id.select_img);
        // The resource id the background was inflated from tells the selected drawable from the
        // unselected one.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    private void tap(int position, int id) {
        bookmarkRow(position).findViewById(id).performClick();
    }

    private void longPress(int position) {
        bookmarkRow(position).findViewById(R.id.bookMarks_layout).performLongClick();
    }

    private static String label(View row) {
        TextView group = row.findViewById(R.id.historyBrowse_groupName_tv);
        // Group header rows carry the group name view; bookmark and history entry rows show their
        // address instead.
        return (group != null ? group : (TextView) row.findViewById(R.id.bookMarks_url_tv)).getText().toString();
    }

    /** Hands the screen's result to the app and returns the address the web page then loads. */
    private String webPageUrlAfterResult() {
        assertTrue(screen.isFinishing());
        assertEquals(1002, shadowOf(screen).getResultCode());
        // receiveResult hands the screen's result intent to MainActivity as if the screen had
        // returned it.
        shadowOf(main).receiveResult(request, 1002, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        WebView webView = main.findViewById(R.id.webView);
        assertTrue(webView.isShown());
        return shadowOf(webView).getLastLoadedUrl();
    }

    // Defaults with their icons, then saved bookmarks newest first; a tap opens the web page.
    @Test
    public void bookmarksTabListsDefaultsThenSavedAndOpensOne() {
        store("BookMarks", bean("http://old.example/", 1000), bean("http://new.example/", 2000));
        openScreen();
        // Ten rows: the eight defaults and the two saved bookmarks.
        assertEquals(10, ((ListView) screen.findViewById(R.id.bookMarks_list)).getCount());
        assertEquals("https://www.google.com/", label(bookmarkRow(0)));
        // Row 7 is the last default; its icon comes from a bundled drawable.
        ImageView icon = bookmarkRow(7).findViewById(R.id.url_img);
        assertEquals(R.drawable.yahoo, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The entry with time 2000 comes before the one with time 1000.
        assertEquals("http://new.example/", label(bookmarkRow(8)));
        assertEquals("http://old.example/", label(bookmarkRow(9)));

        tap(8, R.id.bookMarks_layout);
        assertEquals("http://new.example/", webPageUrlAfterResult());
    }

    // Branch: a bookmark chosen from the web page's menu opens in that web page.
    @Test
    public void bookmarkChosenFromWebPageMenuOpensInWebPage() {
        main = AddBookmarkFormTest.openWebPageMenu(R.id.goBookMarks);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class, request).setup().get();
        // Row 4 is the fifth default bookmark, whose address the web page then loads.
        tap(4, R.id.bookMarks_layout);
        assertEquals("https://www.facebook.com/", webPageUrlAfterResult());
    }

    // The home icon puts a saved bookmark on the home page.
    @Test
    public void homeIconAddsSavedBookmarkToHome() {
        store("BookMarks", bean("http://saved.example/", 1000));
        openScreen();
        // The default at row 0 has no home icon; the saved bookmark at row 8 has one.
        assertEquals(View.GONE, homeIcon(0));
        assertEquals(View.VISIBLE, homeIcon(8));

        tap(8, R.id.addToHome);
        HomeListBean home = BeanCache.load(screen, "Home");
        // The new tile goes first in the stored home list.
        assertEquals("http://saved.example/", home.getList().get(0).getHomeUrl());
        assertTrue(stored("BookMarks").get("http://saved.example/").isHome());
        assertEquals(View.GONE, homeIcon(8));
        assertEquals("Added to the home page", latestPopupText());
    }

    // Rules: a saved bookmark's home flag follows the home list, whatever flag it was saved with;
    // the home list stops at 92, and reaching it marks every bookmark as on the home page.
    @Test
    public void homeFlagFollowsHomeListUpToNinetyTwo() {
        HomeBean tile = new HomeBean();
        tile.setHomeUrl("http://home.example/");
        HomeListBean home = new HomeListBean();
        home.setList(new ArrayList<>(Collections.nCopies(91, tile)));
        BeanCache.save(RuntimeEnvironment.getApplication(), "Home", home);
        BookHistoryBean stale = bean("http://stale.example/", 2000);
        stale.setHome(true);
        // Rows: 8 is the address already in the home list, 9 the one saved with a stale home flag
        // but absent from the list, and 10 the oldest.
        store("BookMarks", bean("http://home.example/", 3000), stale, bean("http://c.example/", 1000));
        openScreen();
        // Row 8's address is among the 91 tiles, so it counts as on the home page; row 9's saved
        // flag is ignored because its address is not in the list.
        assertEquals(View.GONE, homeIcon(8));
        assertEquals(View.VISIBLE, homeIcon(9));

        tap(9, R.id.addToHome);
        // Adding row 9 makes 92 tiles, the limit, so row 10 now shows no home icon either,
        // although it was never added.
        assertEquals(92, ((HomeListBean) BeanCache.load(screen, "Home")).getList().size());
        assertEquals(View.GONE, homeIcon(10));
    }

    // Edit mode selects only saved bookmarks; delete asks (count coloured), removes them and
    // clears their history flag; a partial delete stays in edit mode. Nothing selected: no popup.
    @Test
    public void editModeDeletesSelectedSavedBookmarks() {
        BookHistoryBean visited = bean("http://a.example/", 1000);
        visited.setBookMarks(true);
        store("HistoryBrowse", visited);
        store("BookMarks", bean("http://a.example/", 1000), bean("http://b.example/", 2000));
        openScreen();
        // A long press on a default row enters edit mode, which shows the select box even on
        // defaults.
        longPress(0);
        assertEquals(View.VISIBLE, visibility(R.id.delete_layout));
        assertEquals(View.VISIBLE, selectBox(0));
        screen.findViewById(R.id.delete_btn).performClick();
        // With nothing selected, delete shows no popup at all.
        assertNull(latestPopup());

        // Row 0 is a default and stays unselected; row 9 is a.example, the older saved bookmark.
        tap(0, R.id.select_Layout);
        tap(9, R.id.select_Layout);
        assertEquals(R.drawable.bookmarks_unselect, selectIcon(0));
        assertEquals(R.drawable.bookmarks_select, selectIcon(9));
        screen.findViewById(R.id.delete_btn).performClick();
        assertEquals("Delete the 1 selected bookmarks?", latestPopupText());
        TextView message = latestPopup().getContentView().findViewById(R.id.deleteContent_tv);
        Spanned text = (Spanned) message.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // The coloured span covers only the count, from index 11 to 12 of the message.
        assertEquals("Delete the ".length(), text.getSpanStart(span));
        assertEquals("Delete the 1".length(), text.getSpanEnd(span));
        assertEquals(screen.getColor(R.color.bookmark_edtColor), span.getForegroundColor());

        latestPopup().getContentView().findViewById(R.id.ok_btn).performClick();
        // Nine rows remain, the eight defaults and b.example; edit mode stays because a saved
        // bookmark is left.
        assertEquals(9, ((ListView) screen.findViewById(R.id.bookMarks_list)).getCount());
        assertFalse(stored("BookMarks").containsKey("http://a.example/"));
        assertTrue(stored("BookMarks").containsKey("http://b.example/"));
        assertFalse(stored("HistoryBrowse").get("http://a.example/").isBookMarks());
        assertEquals(View.VISIBLE, visibility(R.id.delete_layout));
    }

    // Select all picks every saved bookmark (and follows single picks); deleting them all
    // leaves edit mode.
    @Test
    public void selectAllDeletesEverySavedBookmark() {
        store("BookMarks", bean("http://a.example/", 1000), bean("http://b.example/", 2000));
        openScreen();
        // Edit mode is entered from a saved row; select all then marks both rows 8 and 9.
        longPress(8);
        screen.findViewById(R.id.select_all_Layout).performClick();
        assertEquals(R.drawable.bookmarks_select, selectIcon(8));
        assertEquals(R.drawable.bookmarks_select, selectIcon(9));
        ImageView all = screen.findViewById(R.id.select_all_img);
        // Deselecting one row clears the select-all icon, and selecting it again restores it.
        tap(9, R.id.select_Layout);
        assertEquals(R.drawable.bookmarks_unselect, shadowOf(all.getBackground()).getCreatedFromResId());
        tap(9, R.id.select_Layout);
        assertEquals(R.drawable.bookmarks_select, shadowOf(all.getBackground()).getCreatedFromResId());

        screen.findViewById(R.id.delete_btn).performClick();
        assertEquals("Delete the 2 selected bookmarks?", latestPopupText());
        latestPopup().getContentView().findViewById(R.id.ok_btn).performClick();
        // Deleting every bookmark leaves an empty map stored, not a missing entry.
        assertTrue(stored("BookMarks").isEmpty());
        assertEquals(8, ((ListView) screen.findViewById(R.id.bookMarks_list)).getCount());
        assertEquals(View.GONE, visibility(R.id.delete_layout));
        assertEquals(View.VISIBLE, visibility(R.id.back_img));
    }

    // Cancel, back and the history tab all leave edit mode; back outside it closes the screen.
    @Test
    public void cancelBackAndTabChangeLeaveEditMode() {
        store("BookMarks", bean("http://a.example/", 1000));
        openScreen();
        longPress(8);
        tap(8, R.id.select_Layout);
        screen.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, visibility(R.id.delete_layout));
        assertEquals(View.GONE, selectBox(8));

        longPress(8);
        // Entering edit mode again starts with no selection, so the earlier pick on row 8 is gone.
        assertEquals(R.drawable.bookmarks_unselect, selectIcon(8));
        tap(8, R.id.select_Layout);
        // Switching to history leaves edit mode; back on the bookmarks tab, the row shows no box
        // and its pick is cleared.
        screen.findViewById(R.id.history_layout).performClick();
        assertEquals(View.GONE, visibility(R.id.delete_layout));
        screen.findViewById(R.id.bookMarks_layout).performClick();
        assertEquals(View.GONE, selectBox(8));
        assertEquals(R.drawable.bookmarks_unselect, selectIcon(8));

        // A key other than back does not close the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(screen.isFinishing());
        longPress(8);
        // In edit mode, back only leaves edit mode; the next back finishes the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, visibility(R.id.delete_layout));
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    private ExpandableListView openHistoryTab() {
        openScreen();
        screen.findViewById(R.id.history_layout).performClick();
        ShadowLooper.idleMainLooper();
        // Both tabs' lists use the id bookMarks_list, so the history list is looked up inside the
        // page that holds the empty image gifView.
        View page = (View) screen.findViewById(R.id.gifView).getParent();
        return page.findViewById(R.id.bookMarks_list);
    }

    /**
     * Flat positions count group headers and their expanded children in one sequence, as the list
     * shows them.
     */
    private static View historyRow(ExpandableListView list, int flatPosition) {
        ShadowLooper.idleMainLooper();
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    // Today's b and a (b newest) and an entry of three days ago, whose day it returns.
    private static String storeTwoDaysOfHistory() {
        long now = System.currentTimeMillis();
        // Three days back: 3 × 24 × 3600 × 1000 = 259,200,000 ms before now, which falls on a
        // different day from today.
        long earlier = now - 3 * 24 * 3600 * 1000L;
        store("HistoryBrowse", bean("http://old.example/", earlier), bean("http://a.example/", now - 2),
                bean("http://b.example/", now - 1));
        // The older group is labelled with its date in this pattern.
        return UrlUtils.formatDate(earlier, "yyyy-MM-dd");
    }

    // History grouped by day, today's group labelled and expanded; a tap opens the entry.
    @Test
    public void historyTabGroupsByDayAndOpensEntry() {
        String earlier = storeTwoDaysOfHistory();
        ExpandableListView list = openHistoryTab();
        assertEquals(View.VISIBLE, visibility(R.id.history_clearAll));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Only today's group starts expanded, so the older group's header sits at flat position 3,
        // right after b and a.
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertEquals("Today", label(historyRow(list, 0)));
        assertEquals("http://b.example/", label(historyRow(list, 1)));
        assertEquals("http://a.example/", label(historyRow(list, 2)));
        assertEquals(earlier, label(historyRow(list, 3)));

        // Flat position 2 is a.example, the older of today's entries.
        historyRow(list, 2).findViewById(R.id.bookMarks_layout).performClick();
        assertEquals("http://a.example/", webPageUrlAfterResult());
    }

    private static void longPressDelete(ExpandableListView list, int flatPosition) {
        historyRow(list, flatPosition).findViewById(R.id.bookMarks_layout).performLongClick();
        // The long press shows a popup whose delete button closes it; the extra second lets
        // anything the delete posted with a delay run.
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(R.id.historyDelete_btn).performClick();
        assertFalse(popup.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // A long press deletes one entry, and the group with its last entry; none left shows the empty image.
    @Test
    public void longPressDeletesEntryAndItsLastGroup() {
        String earlier = storeTwoDaysOfHistory();
        ExpandableListView list = openHistoryTab();
        // Deleting b.example leaves two stored entries and moves a.example up to position 1.
        longPressDelete(list, 1);
        assertEquals(2, stored("HistoryBrowse").size());
        assertFalse(stored("HistoryBrowse").containsKey("http://b.example/"));
        assertEquals("http://a.example/", label(historyRow(list, 1)));

        // Deleting a.example empties today's group, which disappears; the remaining older group is
        // collapsed, and its entry is still stored.
        longPressDelete(list, 1);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertFalse(list.isGroupExpanded(0));
        assertEquals(earlier, label(historyRow(list, 0)));
        assertTrue(stored("HistoryBrowse").containsKey("http://old.example/"));

        // Expanded by hand so its single entry gets flat position 1; deleting it leaves no groups,
        // and the empty image shows.
        list.expandGroup(0);
        longPressDelete(list, 1);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, visibility(R.id.gifView));
    }

    // The bookmark icon copies an entry into "BookMarks", but never a default bookmark.
    @Test
    public void bookmarkIconCopiesEntryUnlessDefault() {
        long now = System.currentTimeMillis();
        // The default address is older, so the new entry is at flat position 1 and the default at
        // 2.
        store("HistoryBrowse", bean("https://www.google.com/", now - 2), bean("http://a.example/", now - 1));
        ExpandableListView list = openHistoryTab();
        assertEquals(View.VISIBLE, historyRow(list, 1).findViewById(R.id.addToHome_img).getVisibility());
        assertEquals(View.GONE, historyRow(list, 2).findViewById(R.id.addToHome_img).getVisibility());

        historyRow(list, 1).findViewById(R.id.addToHome).performClick();
        BookHistoryBean saved = stored("BookMarks").get("http://a.example/");
        // The copy keeps the history entry's title, and both the copy and the history entry are
        // flagged as bookmarks.
        assertEquals("T http://a.example/", saved.getTitle());
        assertTrue(saved.isBookMarks());
        assertTrue(stored("HistoryBrowse").get("http://a.example/").isBookMarks());
        assertEquals(View.GONE, historyRow(list, 1).findViewById(R.id.addToHome_img).getVisibility());
        assertEquals("Added to bookmarks", latestPopupText());

        // The hidden icon's view can still be clicked, yet no bookmark is added for the default
        // address.
        historyRow(list, 2).findViewById(R.id.addToHome).performClick();
        assertEquals(1, stored("BookMarks").size());
    }

    /**
     * Draws frames as the phone's display does, each at its frame time: a list starts its layout
     * animation in a draw, and the host draws nothing by itself.
     */
    private static void drawFrames(View view, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        // 16 ms steps give about 60 frames a second; for 1000 ms the loop draws 63 frames, at 0,
        // 16, … 992.
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // A view takes its drawing time from mDrawingTime of its attach info, so it is set to
            // the advanced clock before each draw.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            view.draw(canvas);
        }
    }

    // Clear-all arms on the first tap; the second slides the rows out and wipes history.
    @Test
    public void clearAllTakesTwoTapsAndWipesHistory() {
        storeTwoDaysOfHistory();
        ExpandableListView list = openHistoryTab();
        View clear = screen.findViewById(R.id.history_clearAll);
        assertEquals(View.GONE, visibility(R.id.gifView));
        // The first tap only arms clear-all and shows the confirm text; after a second of idle
        // time nothing is wiped, and all three entries remain.
        clear.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.deleteText_btn));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, stored("HistoryBrowse").size());

        // The second tap shows the clearing image and starts the rows' slide-out, which advances
        // only while frames are drawn; once it ends, the history entry is gone entirely.
        clear.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.history_clearAll_img));
        drawFrames(list, 1000);
        assertNull(stored("HistoryBrowse"));
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, visibility(R.id.gifView));
    }

    // With no history the empty image shows.
    @Test
    public void emptyHistoryShowsEmptyImage() {
        // Nothing is stored, so no groups exist.
        ExpandableListView list = openHistoryTab();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, visibility(R.id.gifView));
    }
}
