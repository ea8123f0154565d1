/*
 * Drives MainActivity under Robolectric through its web page (fragments[1]), home (fragments[0]),
 * search page (fragments[2]) and the news fragment inside news_layout. The helpers fake what a
 * real WebView would report: open types into the search page and taps search, and finishLoad
 * pushes a history entry, then calls the page-start, full-progress and page-finished callbacks in
 * that order. Assertions read the shadow WebView's recorded loads and invocation counts, the
 * latest popup window for menus and toasts, and what BeanCache holds under "BookMarks" and
 * "HistoryBrowse". A fresh MainActivity is built before every test.
 */
package com.beltefen.adupsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.bean.PageitemBean;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.database.DownloadDbHelper;
import com.beltefen.adupsbrowser.myFragment.HomeWebNewsFragment;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

/**
 * The web page and the news page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private MainActivity main;

    @Before
    public void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private <T extends View> T view(int id) {
        // Always looks inside the web page fragment, whichever fragment is showing.
        return main.fragments[1].getView().findViewById(id);
    }

    private WebView webView() {
        return view(R.id.webView);
    }

    private ShadowWebView page() {
        return shadowOf(webView());
    }

    /** Types text in the search page (from home or from the web page) and taps search. */
    private void open(String text) {
        // The search page is entered from different views: the search field on home, the search
        // icon on the web page.
        if (main.currentFragment == main.fragments[0]) {
            main.findViewById(R.id.goSearch_edt).performClick();
        } else {
            view(R.id.search_img).performClick();
        }
        ShadowLooper.idleMainLooper();
        View search = main.fragments[2].getView();
        ((EditText) search.findViewById(R.id.searchContent_edt)).setText(text);
        search.findViewById(R.id.goSearch_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** What a finished load reports: a history entry, then the client's end of page. */
    private void finishLoad(String url) {
        // The entry is pushed before the callbacks, so code running in them already finds the URL
        // in the shadow history.
        page().pushEntryToHistory(url);
        page().getWebViewClient().onPageStarted(webView(), url, null);
        page().getWebChromeClient().onProgressChanged(webView(), 100);
        page().getWebViewClient().onPageFinished(webView(), url);
    }

    private void tapMenu(int row) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view(R.id.menu_layout).performClick();
        // The menu is the newest popup the application shadow knows of, and it must already be
        // showing.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int imageRes(ImageView image) {
        // Gives the resource id the drawable was created from, so it can be compared with
        // R.drawable values.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private String toastText() {
        // Reads the toast as the newest popup, whose content view is taken to be a single
        // TextView.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) tip.getContentView()).getText().toString();
    }

    private HistoryBrowseGroupBean stored(String key) {
        // Null when nothing is stored under the key, as the preset-tile test expects for
        // bookmarks.
        return BeanCache.load(main, key);
    }

    @Test
    public void pageShowsProgressAndTitle() {
        open("https://example.com/a");
        assertSame(main.fragments[1], main.currentFragment);
        assertEquals("https://example.com/a", page().getLastLoadedUrl());
        ProgressBar progress = view(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        page().getWebChromeClient().onProgressChanged(webView(), 3);
        // A reported progress of 3 is shown as 10, while 70 below is shown as reported.
        assertEquals(10, progress.getProgress());
        page().getWebChromeClient().onProgressChanged(webView(), 70);
        assertEquals(70, progress.getProgress());
        page().getWebChromeClient().onReceivedTitle(webView(), "Example A");
        // The page title replaces the text in the web page's address field.
        assertEquals("Example A", ((EditText) view(R.id.web_searchContent_edt)).getText().toString());
        page().getWebChromeClient().onProgressChanged(webView(), 100);
        // Full progress hides the bar.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void urlDomainOrSearch() {
        open("https://example.com/a?b=1");
        assertEquals("https://example.com/a?b=1", page().getLastLoadedUrl());
        open("example.org/news");
        assertEquals("http://example.org/news", page().getLastLoadedUrl());
        open("version.2");
        // Text that is not taken for a domain goes to the search URL BrowserUtils builds.
        assertEquals(BrowserUtils.getSearchUrl(main, "version.2"), page().getLastLoadedUrl());
    }

    @Test
    public void errorImageForNotFoundOrNoNetwork() throws InterruptedException {
        open("https://example.com/missing");
        ImageView error = view(R.id.gifView);
        WebViewClient client = page().getWebViewClient();
        client.onReceivedError(webView(), WebViewClient.ERROR_FILE_NOT_FOUND, "not found", "https://example.com/missing");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView().getVisibility());
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        // A not-found error swaps the WebView and progress bar for the net404 image.
        assertEquals(R.drawable.net404, imageRes(error));

        // The next page start hides the error image and shows the WebView again.
        client.onPageStarted(webView(), "https://example.com/missing", null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView().getVisibility());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the next error show the no-network image.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "no network", "https://example.com/missing");
        assertEquals(View.VISIBLE, error.getVisibility());
        // Glide loads the no-network image off the main thread.
        for (int i = 0; i < 200 && !(error.getDrawable() instanceof GlideDrawable); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(error.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void starTogglesPageInBookmarks() {
        open("https://example.com/a");
        finishLoad("https://example.com/a");
        ImageView star = view(R.id.sendBookmarks_img);

        star.performClick();
        // Bookmarks are keyed by page URL in the cached map.
        assertTrue(stored("BookMarks").getListLinkedmap().containsKey("https://example.com/a"));
        assertEquals(R.drawable.add_selected, imageRes(star));
        assertEquals(main.getString(R.string.toast_bookmark_added), toastText());

        // A later load of a bookmarked page shows the star selected.
        page().getWebViewClient().onPageStarted(webView(), "https://example.com/b", null);
        assertEquals(R.drawable.add, imageRes(star));
        // Finishing a bookmarked URL selects the star again after the page start reset it.
        page().getWebViewClient().onPageFinished(webView(), "https://example.com/a");
        assertEquals(R.drawable.add_selected, imageRes(star));

        // A second tap on a selected star deletes the bookmark.
        star.performClick();
        assertFalse(stored("BookMarks").getListLinkedmap().containsKey("https://example.com/a"));
        assertEquals(R.drawable.add, imageRes(star));
        assertEquals(main.getString(R.string.toast_bookmark_deleted), toastText());
    }

    @Test
    public void presetTileOpensAndItsStarSavesNothing() {
        // Third child of the home grid, one of the preset tiles.
        View bbc = ((ViewGroup) main.findViewById(R.id.home_gridView)).getChildAt(2);
        assertEquals("BBC", ((TextView) bbc.findViewById(R.id.title_tv)).getText().toString());
        bbc.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(main.fragments[1], main.currentFragment);
        assertEquals("https://www.bbc.com/", page().getLastLoadedUrl());

        ImageView star = view(R.id.sendBookmarks_img);
        star.performClick();
        assertEquals(R.drawable.add_selected, imageRes(star));
        // The star only changes its picture; no bookmark map is stored at all.
        assertNull(stored("BookMarks"));
    }

    /** The download database helper is static and keeps the first test's context. */
    private static void resetDownloadDb() throws ReflectiveOperationException {
        // Sets the static field to null; the first null of set is the ignored receiver of a static
        // field.
        Field instance = DownloadDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void menuOpensFormBookmarksAndDownloads() throws ReflectiveOperationException {
        open("https://example.com/a");
        finishLoad("https://example.com/a");

        tapMenu(R.id.goAddMark);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(AddBookMarksActivity.class.getName(), form.getComponent().getClassName());
        Robolectric.buildActivity(AddBookMarksActivity.class, form).setup();

        tapMenu(R.id.goBookMarks);
        // Bookmarks open for result, unlike the form and the downloads list.
        Intent marks = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BookMarks_HistroyActivity.class.getName(), marks.getComponent().getClassName());
        Robolectric.buildActivity(BookMarks_HistroyActivity.class, marks).setup();
        Intent chosen = new Intent().putExtra("webUrl", "https://example.com/chosen");
        // Result code 1002 with a "webUrl" extra makes the web page load that URL.
        shadowOf(main).receiveResult(marks, 1002, chosen);
        assertEquals("https://example.com/chosen", page().getLastLoadedUrl());

        // Done before the downloads list is built so it gets a helper made in this test.
        resetDownloadDb();
        tapMenu(R.id.goDown);
        Intent downloads = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), downloads.getComponent().getClassName());
        Robolectric.buildActivity(DownloadListActivity.class, downloads).setup();
    }

    @Test
    public void menuRefreshReloadsOrReopensPending() {
        open("https://example.com/a");
        page().getWebViewClient().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP,
                "failed", "https://example.com/failed");
        tapMenu(R.id.goRefresh);
        // After a failed load, refresh loads the failed URL again instead of calling reload.
        assertEquals("https://example.com/failed", page().getLastLoadedUrl());
        assertEquals(0, page().getReloadInvocations());

        finishLoad("https://example.com/failed");
        tapMenu(R.id.goRefresh);
        // Once a load has finished, refresh calls reload.
        assertEquals(1, page().getReloadInvocations());
    }

    @Test
    public void homeButtonSavesSnapshotAndHistory() {
        open("https://example.com/a");
        finishLoad("https://example.com/a");
        finishLoad("https://example.com/b");
        view(R.id.home_layout).performClick();
        ShadowLooper.idleMainLooper();

        assertSame(main.fragments[0], main.currentFragment);
        // Leaving for home stores the open page as tab 0 of the application's page list.
        PageitemBean snapshot = ((MyApplication) main.getApplication()).getPageListBean().getList().get(0);
        assertEquals("https://example.com/b", snapshot.getUrl());
        // Both visits are kept, the newer one with the later time.
        BookHistoryBean first = stored("HistoryBrowse").getListLinkedmap().get("https://example.com/a");
        BookHistoryBean second = stored("HistoryBrowse").getListLinkedmap().get("https://example.com/b");
        assertEquals("https://example.com/a", first.getUrl());
        // Visit times are kept as strings of numbers, so they are parsed to compare them.
        assertTrue(Long.parseLong(second.getDataTime()) > Long.parseLong(first.getDataTime()));
        // The news fragment is visible again on home.
        assertTrue(main.findViewById(R.id.news_layout).isShown());
    }

    @Test
    public void pageOpenedAfterGoingBackPastSavedEntriesIsRecorded() {
        for (String page : new String[] {"a", "b", "c"}) {
            open("https://example.com/" + page);
            finishLoad("https://example.com/" + page);
        }
        view(R.id.home_layout).performClick();
        open("https://example.com/d");
        finishLoad("https://example.com/d");
        for (int i = 0; i < 3; i++) {
            // Three back taps step back through the page history before e is opened.
            view(R.id.page_goBack).performClick();
        }
        open("https://example.com/e");
        finishLoad("https://example.com/e");
        view(R.id.home_layout).performClick();
        ShadowLooper.idleMainLooper();
        // e is still recorded in the browse history even though it was opened after going back.
        assertTrue(stored("HistoryBrowse").getListLinkedmap().containsKey("https://example.com/e"));
    }

    @Test
    public void backForwardAndBackKeyThenHome() {
        open("https://example.com/a");
        finishLoad("https://example.com/a");
        finishLoad("https://example.com/b");

        view(R.id.page_goBack).performClick();
        assertEquals("https://example.com/a", webView().getUrl());
        view(R.id.page_goForward).performClick();
        // The forward button calls goForward on the WebView.
        assertEquals(1, page().getGoForwardInvocations());
        assertEquals("https://example.com/b", webView().getUrl());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With history behind the page, the back key goes back in the WebView: one call from the
        // button plus this one.
        assertEquals(2, page().getGoBackInvocations());
        assertSame(main.fragments[1], main.currentFragment);

        // Now on the first entry, the back key leaves for home and stores the visit to b.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertSame(main.fragments[0], main.currentFragment);
        assertTrue(stored("HistoryBrowse").getListLinkedmap().containsKey("https://example.com/b"));
    }

    @Test
    public void searchFromPageCancelsBackToPage() {
        open("https://example.com/a");
        view(R.id.search_img).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(main.fragments[2], main.currentFragment);
        // Search is tapped with the field left as it is, and the web page comes back.
        main.fragments[2].getView().findViewById(R.id.goSearch_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(main.fragments[1], main.currentFragment);
    }

    private WebView newsView() {
        // The news fragment is looked up in its container, not in the fragments array.
        return main.getSupportFragmentManager().findFragmentById(R.id.news_layout).getView()
                .findViewById(R.id.webView1);
    }

    @Test
    public void newsPageLoadsFeedOfItsFlag() {
        assertEquals("https://cpu.baidu.com/1022/YOUR_APP_ID", shadowOf(newsView()).getLastLoadedUrl());
        // the secure feed page takes no plain-HTTP scripts or frames
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, newsView().getSettings().getMixedContentMode());
        assertTrue(main.findViewById(R.id.news_layout).isShown());
        open("cats");
        // Typing a search hides the news fragment.
        assertFalse(main.findViewById(R.id.news_layout).isShown());

        // Another flag names another feed: the last of the nine.
        HomeWebNewsFragment other = new HomeWebNewsFragment();
        Bundle args = new Bundle();
        args.putInt("flag", 8);
        other.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.news_layout, other).commitNow();
        WebView otherView = other.getView().findViewById(R.id.webView1);
        assertEquals("https://cpu.baidu.com/1002/YOUR_APP_ID", shadowOf(otherView).getLastLoadedUrl());
    }

    @Test
    public void tappedNewsLinkGoesToWebPage() {
        WebView news = newsView();
        WebViewClient client = shadowOf(news).getWebViewClient();
        // Without an anchor hit-test result the news WebView keeps the link itself and home stays
        // showing.
        assertFalse(client.shouldOverrideUrlLoading(news, "https://news.example.com/feed2"));
        assertSame(main.fragments[0], main.currentFragment);

        shadowOf(news).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://news.example.com/story"));
        // With an anchor hit, the link is taken over and opened in the web page fragment.
        assertTrue(client.shouldOverrideUrlLoading(news, "https://news.example.com/story"));
        ShadowLooper.idleMainLooper();
        assertSame(main.fragments[1], main.currentFragment);
        assertEquals("https://news.example.com/story", page().getLastLoadedUrl());
    }
}
