/*
 * Drives MainActivity and PageListActivity under Robolectric to check the page counter, the tab
 * list and what MainActivity does with the list's result. openList taps the counter, captures the
 * for-result intent and builds the list activity from it; the test then taps cards, buttons or
 * drags; giveBack hands the list's result code and intent to MainActivity through that same
 * captured intent. main, listIntent and lastList are replaced on each start or openList, so
 * giveBack must follow the openList whose list it returns. No page loads for real: openTile fakes
 * a finished load by pushing a history entry and calling the client's onPageFinished. Cards are
 * found by their position on screen, not by adapter index.
 */
package com.beltefen.adupsbrowser;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.PageitemBean;
import com.beltefen.adupsbrowser.myFragment.HomeFragment;
import com.beltefen.adupsbrowser.myFragment.WebPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page counter, the tab list (PageListActivity) and what MainActivity does with its results. */
@RunWith(RobolectricTestRunner.class)
public class TabListTest {
    /**
     * Web tabs show their URL as the card title, so these serve both as expected titles and as the
     * URLs the shadow WebView records.
     */
    private static final String GOOGLE = "https://www.google.com/";
    private static final String AMAZON = "https://www.amazon.com/";

    /**
     * Replaced by start(), so every test works on a fresh MainActivity.
     */
    private MainActivity main;
    /**
     * Kept because receiveResult must be given the intent that was started for result, or
     * MainActivity cannot match the result to its request.
     */
    private Intent listIntent;

    @Test
    public void counterSnapshotsPagesIntoTwoByTwoListAndAddGivesNewHome() {
        start();
        openTile("Google");
        PageListActivity list = openList();
        // With a single web page, its tab fills the top-left slot of the two-by-two page.
        assertEquals(GOOGLE, title(card(list, 0, 0)));
        // A partly filled page is padded with blank cards that ignore taps.
        View blank = card(list, 1, 1);
        assertEquals("", title(blank));
        blank.findViewById(R.id.page_item).performClick();
        blank.findViewById(R.id.pageDelete_img).performClick();
        // Still not finishing proves neither tap on the padding card set a result or closed the
        // list.
        assertFalse(list.isFinishing());

        list.findViewById(R.id.pageAdd_layout).performClick();
        // The add button sets result code 1005 before MainActivity sees anything.
        assertEquals(1005, shadowOf(list).getResultCode());
        giveBack(list);
        assertTrue(main.currentFragment instanceof HomeFragment);
        // Two tabs now: the new home page plus the web page kept in the tab list.
        assertEquals("2", counter());

        // The new home page is tab 0 (top left); the web page moved to tab 1 (top right).
        list = openList();
        assertEquals("Home", title(card(list, 0, 0)));
        assertEquals(GOOGLE, title(card(list, 1, 0)));
        assertEquals("", title(card(list, 0, 1)));
        List<PageitemBean> tabs = app().getPageListBean().getList();
        ImageView shot = card(list, 0, 0).findViewById(R.id.page_item);
        // assertSame checks identity, so the card shows the very Bitmap stored as the tab's page
        // view.
        assertSame(tabs.get(0).getPageView(), ((BitmapDrawable) shot.getDrawable()).getBitmap());
    }

    @Test
    public void tappingATabInTheWebHistoryMovesThere() {
        start();
        openTile("Google");
        // Adding a home tab from the list lets the next tile open while GOOGLE stays in the same
        // WebView's history.
        openList().findViewById(R.id.pageAdd_layout).performClick();
        giveBack(lastList);
        openTile("Amazon");
        // Called from the web page, the list puts the open page first.
        PageListActivity list = openList(); // from the web page: Amazon (0), Google (1)
        assertEquals(AMAZON, title(card(list, 0, 0)));

        card(list, 1, 0).findViewById(R.id.page_item).performClick();
        assertEquals(1008, shadowOf(list).getResultCode());
        giveBack(list);
        assertTrue(main.currentFragment instanceof WebPageFragment);
        assertEquals(GOOGLE, webView().getUrl());
        assertEquals(AMAZON, shadowOf(webView()).getLastLoadedUrl()); // moved back, not loaded again
        // GOOGLE was the first entry pushed, so index 0 shows the WebView stepped back through its
        // own history instead of adding an entry.
        assertEquals(0, webView().copyBackForwardList().getCurrentIndex());
    }

    @Test
    public void tappingATabWhosePageIsTwiceInTheWebHistoryMovesToIt() {
        start();
        for (String tile : new String[] {"Google", "Amazon", "Google"}) {
            if (main.currentFragment instanceof WebPageFragment) {
                openList().findViewById(R.id.pageAdd_layout).performClick();
                giveBack(lastList);
            }
            openTile(tile);
        }
        // Going back one step leaves GOOGLE on both sides of the current entry.
        webView().goBack(); // Google, Amazon (current), Google
        PageListActivity list = openList();
        // Either slot may hold the GOOGLE tab, so the test takes whichever one shows it and checks
        // only that tapping it lands on GOOGLE.
        View google = GOOGLE.equals(title(card(list, 1, 0))) ? card(list, 1, 0) : card(list, 0, 1);
        assertEquals(GOOGLE, title(google));

        google.findViewById(R.id.page_item).performClick();
        giveBack(list);
        assertEquals(GOOGLE, webView().getUrl());
    }

    @Test
    public void tappingATabOutsideTheWebHistoryLoadsIt() {
        start();
        // tapTile, unlike openTile, pushes no history entry, so GOOGLE never enters the WebView
        // history.
        tapTile("Google"); // the load fails: no history entry
        WebView web = webView();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", GOOGLE);
        openList().findViewById(R.id.pageAdd_layout).performClick();
        giveBack(lastList);
        openTile("Amazon");
        PageListActivity list = openList();
        // web is the same WebView instance throughout, so its last loaded URL tracks every load in
        // this test.
        assertEquals(AMAZON, shadowOf(web).getLastLoadedUrl());

        card(list, 1, 0).findViewById(R.id.page_item).performClick();
        giveBack(list);
        // With GOOGLE absent from the history, tapping its tab must call loadUrl again, which the
        // new last loaded URL shows.
        assertEquals(GOOGLE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void closeIconRemovesTabWithAnimationAndLastReturnsHome() {
        PageListActivity list = tabs(1);
        View googleCard = card(list, 1, 0);
        googleCard.findViewById(R.id.pageDelete_img).performClick();
        // The close icon starts a fade animation first; the tab stays in the bean's list until
        // that ends.
        assertNotNull(googleCard.getAnimation()); // fading out, still listed
        assertEquals(2, app().getPageListBean().getList().size());
        // 400 ms of main-looper time lets the fade end and the removal run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1, app().getPageListBean().getList().size());
        // The freed slot turns into a blank padding card.
        assertEquals("", title(card(list, 1, 0)));
        assertFalse(list.isFinishing());

        card(list, 0, 0).findViewById(R.id.pageDelete_img).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(list.isFinishing());
        // Closing the last tab finishes the list with the same 1005 code the add button uses, so
        // MainActivity shows a new home page.
        assertEquals(1005, shadowOf(list).getResultCode());
        assertEquals(0, app().getPageListBean().getList().size());
        giveBack(list);
        assertTrue(main.currentFragment instanceof HomeFragment);
    }

    @Test
    public void twoTabsClosedBeforeTheFirstFadeEndsAreTheTwoRemoved() {
        PageListActivity list = tabs(2); // Home, Home, Google
        card(list, 0, 0).findViewById(R.id.pageDelete_img).performClick();
        card(list, 1, 0).findViewById(R.id.pageDelete_img).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        List<PageitemBean> tabs = app().getPageListBean().getList();
        assertEquals(1, tabs.size());
        // Both taps come before either fade ends, yet only the untouched GOOGLE tab may remain, so
        // each removal must hit the tab that was tapped even though the list shrinks in between.
        assertEquals(GOOGLE, tabs.get(0).getUrl());
    }

    @Test
    public void clearingTakesTwoTapsAndReturnsHomeWithNoTabs() {
        PageListActivity list = tabs(1);
        list.findViewById(R.id.pageClear_layout).performClick();
        // A second of waiting shows the first tap only asks for confirmation; nothing is removed
        // on a timer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, list.findViewById(R.id.deleteText_btn).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.pageClear_img).getVisibility());
        assertFalse(list.isFinishing());
        assertEquals(2, app().getPageListBean().getList().size());

        list.findViewById(R.id.pageClear_layout).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(list.isFinishing());
        assertEquals(1008, shadowOf(list).getResultCode());
        // After the confirming tap the application's page list bean is null, not an empty list.
        assertNull(app().getPageListBean());
        giveBack(list);
        assertTrue(main.currentFragment instanceof HomeFragment);
        list = openList(); // only the new home page
        // The home page MainActivity shows after clearing becomes the only tab.
        assertEquals("Home", title(card(list, 0, 0)));
        assertEquals("", title(card(list, 1, 0)));
    }

    @Test
    public void backReturnsAndOpensTheFirstTabOnceTabZeroWasClosed() {
        PageListActivity list = tabs(2); // Home, Home, Google
        card(list, 1, 0).findViewById(R.id.pageDelete_img).performClick(); // tab 1
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        list.findViewById(R.id.pageBack_layout).performClick();
        assertTrue(list.isFinishing());
        // Back without setResult leaves the activity's default RESULT_CANCELED, which is 0.
        assertEquals(0, shadowOf(list).getResultCode()); // nothing handed back
        giveBack(list);
        assertTrue(main.currentFragment instanceof HomeFragment);
        // Tab 0, the open home page, was kept, so MainActivity stays home and two tabs remain.
        assertEquals(2, app().getPageListBean().getList().size());

        list = openList(); // Home, Google
        card(list, 0, 0).findViewById(R.id.pageDelete_img).performClick(); // tab 0
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        list.findViewById(R.id.pageBack_layout).performClick();
        // Once tab 0 is closed, back sets 1008 so MainActivity opens the first remaining tab.
        assertEquals(1008, shadowOf(list).getResultCode());
        giveBack(list);
        assertTrue(main.currentFragment instanceof WebPageFragment);
        assertEquals(GOOGLE, webView().getUrl());
        // The tab just opened is taken out of the bean's list, leaving it empty.
        assertEquals(0, app().getPageListBean().getList().size()); // it is the open page now
    }

    @Test
    public void tappingTheHomeTabShowsHome() {
        PageListActivity list = tabs(1); // Home, Google
        card(list, 1, 0).findViewById(R.id.page_item).performClick();
        giveBack(list);
        // Opened from the web page, the list puts that page first and the home tab second.
        list = openList(); // from the web page: Google, Home
        assertEquals("Home", title(card(list, 1, 0)));
        card(list, 1, 0).findViewById(R.id.page_item).performClick();
        giveBack(list);
        assertTrue(main.currentFragment instanceof HomeFragment);
        assertTrue(main.currentFragment.isVisible());
        // The counter still shows 2: showing the home tab neither adds nor drops a tab.
        assertEquals("2", counter());
    }

    @Test
    public void fifthTabIsOnTheSecondPageReachedByDraggingOverHalfAPage() {
        // One page of the list holds four cards, so the fifth tab starts the second page.
        PageListActivity list = tabs(4); // Home x4, then Google as tab 4
        assertEquals(5, app().getPageListBean().getList().size());
        RecyclerView rv = list.findViewById(R.id.recyclerview);

        // 40 % of the width is under half a page, so the list settles back on page one.
        drag(rv, rv.getWidth() * 4 / 10); // under half a page: snaps back
        assertEquals("Home", title(card(list, 0, 0)));
        drag(rv, rv.getWidth() * 6 / 10); // over half: the next page
        assertEquals(GOOGLE, title(card(list, 0, 0)));
        assertEquals("", title(card(list, 1, 0)));
        card(list, 0, 0).findViewById(R.id.page_item).performClick();
        // The tab's URL goes back to MainActivity in the "webUrl" extra of the result intent.
        assertEquals(GOOGLE, shadowOf(list).getResultIntent().getStringExtra("webUrl"));
    }

    // ---------------------------------------------------------------- helpers

    private PageListActivity lastList;

    /**
     * Idling runs the work MainActivity posts during setup before the test taps anything.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Google on the web page, then adds new home pages: tabs Home x adds, then Google. */
    private PageListActivity tabs(int adds) {
        start();
        openTile("Google");
        for (int i = 0; i < adds; i++) {
            openList().findViewById(R.id.pageAdd_layout).performClick();
            giveBack(lastList);
        }
        return openList();
    }

    /** A slow finger drag of dx pixels to the left, then a pause and the page settle. */
    private static void drag(RecyclerView rv, int dx) {
        long t = SystemClock.uptimeMillis();
        // Starting 20 px in from the right edge keeps the end point x - dx on screen for any drag
        // up to the width less 20 px.
        int x = rv.getWidth() - 20, y = rv.getHeight() / 2;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 50 ms apart spread the drag over half a second, each covering a tenth of dx.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x - dx * i / 10, y, 0));
        }
        // The last move repeats the end point 4 s later, so the release comes long after any
        // motion and the dragged distance decides the page.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_MOVE, x - dx, y, 0)); // hold
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 4010, MotionEvent.ACTION_UP, x - dx, y, 0));
        // A second of looper time lets the snap scroll settle before cards are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private MyApplication app() {
        return (MyApplication) main.getApplication();
    }

    private void tapTile(String title) {
        // find returns null when no TextView has that text, and the call below then throws a
        // NullPointerException; the click goes to the text's parent view.
        View tile = find(main.currentFragment.getView().findViewById(R.id.childViewPager), title);
        ((View) tile.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a home tile and lets its page load. */
    private void openTile(String title) {
        tapTile(title);
        WebView web = webView();
        String url = shadowOf(web).getLastLoadedUrl();
        // pushEntryToHistory and onPageFinished stand in for what a real WebView reports at the
        // end of a load.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private WebView webView() {
        return main.findViewById(R.id.webView);
    }

    private String counter() {
        return ((TextView) main.currentFragment.getView().findViewById(R.id.pageNum_tv)).getText().toString();
    }

    private PageListActivity openList() {
        main.currentFragment.getView().findViewById(R.id.page_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Checks the request code here so every later result is handed back against this request.
        assertEquals(1004, started.requestCode);
        listIntent = started.intent;
        // Builds the list from the captured intent, so it sees exactly the extras MainActivity
        // sent.
        lastList = Robolectric.buildActivity(PageListActivity.class, listIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return lastList;
    }

    private void giveBack(PageListActivity list) {
        // Passes on both the code and the intent the list set, including 0 and null when it set
        // nothing.
        shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The card in column col and row row of the page on screen. */
    private View card(PageListActivity list, int col, int row) {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            // Cards whose left edge is outside [0, width) belong to the other page and are
            // skipped; column and row come from which half holds the card's left and top edges,
            // e.g. width 480 puts a card at left 240 in column 1.
            if (c.getLeft() >= 0 && c.getLeft() < rv.getWidth()
                    && (c.getLeft() >= rv.getWidth() / 2 ? 1 : 0) == col
                    && (c.getTop() >= rv.getHeight() / 2 ? 1 : 0) == row) {
                return c;
            }
        }
        // Reached only when no card on screen sits in that slot.
        throw new AssertionError("no card at " + col + "," + row);
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.pageTitle_tv)).getText().toString();
    }

    private static View find(View v, String text) {
        // Depth first in child order: the first TextView whose text matches exactly is returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        // Null once no view in this subtree matches.
        return null;
    }
}
