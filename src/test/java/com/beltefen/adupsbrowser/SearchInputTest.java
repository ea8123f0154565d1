/*
 * Checks the search page reached from the home search box, using main.fragments by index: 0 is the
 * home page, 2 the search input and 1 the web page that loads results. Each test starts a fresh
 * MainActivity in startApp, and the view and tap helpers look up views inside those fragments.
 * Typed words are stored in BeanCache under "edtword", and storedWords reads them back. After a
 * search the web page is in front, so tests tap search_img to return to the search page before the
 * next search.
 */
package com.beltefen.adupsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.InputHistoryItemBean;
import com.beltefen.adupsbrowser.bean.InputHistoryListBean;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.view.MyFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

/**
 * The search input page, opened from the home page's search box.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchInputTest {
    private MainActivity main;

    @Before
    public void startApp() {
        // Setup and a looper idle make the fragments and their views ready before any test uses
        // them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private <T extends View> T view(int fragment, int id) {
        // The fragment must have a view, or findViewById fails with a NullPointerException.
        return main.fragments[fragment].getView().findViewById(id);
    }

    private void openSearch() {
        main.findViewById(R.id.goSearch_edt).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(String text) {
        EditText box = view(2, R.id.searchContent_edt);
        // Only sets the text, without idling, yet the button label changes at once, so the page
        // reacts to text changes as they happen.
        box.setText(text);
    }

    private void tap(int fragment, int id) {
        view(fragment, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types text and taps the search button. */
    private void search(String text) {
        type(text);
        tap(2, R.id.goSearch_btn);
    }

    private String loadedUrl() {
        WebView webView = view(1, R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private List<String> storedWords() {
        // A missing "edtword" entry gives an empty list, so tests can check that nothing was
        // stored.
        InputHistoryListBean bean = BeanCache.load(main, "edtword");
        List<String> words = new ArrayList<>();
        if (bean != null) {
            for (InputHistoryItemBean item : bean.getList()) {
                words.add(item.getName());
            }
        }
        return words;
    }

    @Test
    public void typedWordIsSearchedKeptAndShownAsTag() {
        openSearch();
        assertSame(main.fragments[2], main.currentFragment);
        Button go = view(2, R.id.goSearch_btn);
        // The button reads "Cancel" while the box is empty and "Search" once it has text.
        assertEquals("Cancel", go.getText().toString());

        type("red shoes");
        assertEquals("Search", go.getText().toString());
        tap(2, R.id.goSearch_btn);

        assertSame(main.fragments[1], main.currentFragment);
        // Compared against BrowserUtils.getSearchUrl, so the search engine address is not
        // hard-coded here.
        assertEquals(BrowserUtils.getSearchUrl(main, "red shoes"), loadedUrl());
        assertEquals(List.of("red shoes"), storedWords());

        // search_img on the web page returns to the search page, where stored words appear as
        // tags.
        tap(1, R.id.search_img);
        MyFlowLayout tags = view(2, R.id.flowLayout);
        assertEquals(1, tags.getChildCount());
        assertEquals("red shoes", ((TextView) tags.getChildAt(0)).getText().toString());
    }

    @Test
    public void tagSearchesAgain() {
        openSearch();
        search("bbc.com");
        tap(1, R.id.search_img);
        search("cats");
        tap(1, R.id.search_img);

        MyFlowLayout tags = view(2, R.id.flowLayout);
        // Tags are newest first, so "cats" is at index 0 and "bbc.com" at index 1.
        assertEquals("cats", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        assertSame(main.fragments[1], main.currentFragment);
        assertEquals("http://bbc.com", loadedUrl());
    }

    @Test
    public void emptyBoxCancelsBackAndSearchKeyWarns() {
        openSearch();
        EditText box = view(2, R.id.searchContent_edt);
        // The keyboard's search action on an empty box shows a tip and keeps the search page in
        // front.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertEquals(main.getString(R.string.search_edt_empty),
                ((TextView) tip.getContentView()).getText().toString());
        assertSame(main.fragments[2], main.currentFragment);

        // On an empty box the button acts as Cancel, returning to the home page and storing
        // nothing.
        tap(2, R.id.goSearch_btn);
        assertSame(main.fragments[0], main.currentFragment);
        assertTrue(storedWords().isEmpty());
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsAndAtMostEleven() {
        // Seeds eleven words, w1 to w11, so the history is already at its eleven-word limit.
        InputHistoryListBean stored = new InputHistoryListBean();
        List<InputHistoryItemBean> items = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            InputHistoryItemBean item = new InputHistoryItemBean();
            item.setName("w" + i);
            items.add(item);
        }
        stored.setList(items);
        BeanCache.save(main, "edtword", stored);

        openSearch();
        // A word already stored is not added again; it keeps its place at index 4 and the size
        // stays 11.
        search("w5");
        assertEquals(11, storedWords().size());
        assertEquals("w5", storedWords().get(4));

        tap(1, R.id.search_img);
        // A new word goes in at index 0, and the list is cut to eleven, leaving new, w1 through
        // w10.
        search("new");
        List<String> words = storedWords();
        assertEquals(11, words.size());
        assertEquals("new", words.get(0));
        assertEquals("w10", words.get(10));
    }

    @Test
    public void quickWordsAppendAndClearIconEmptiesBox() {
        openSearch();
        EditText box = view(2, R.id.searchContent_edt);
        View clear = view(2, R.id.edtClear_img);
        assertEquals(View.GONE, clear.getVisibility());

        view(2, R.id.normal2_tv).performClick();
        view(2, R.id.normal3_tv).performClick();
        assertEquals("www..com", box.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals("Cancel", ((Button) view(2, R.id.goSearch_btn)).getText().toString());
    }

    @Test
    public void clearingHistoryTakesTwoTaps() {
        openSearch();
        search("kept");
        tap(1, R.id.search_img);

        View history = view(2, R.id.searchHistory_layout);
        View deleteRow = view(2, R.id.layout_delete);
        assertEquals(View.VISIBLE, history.getVisibility());

        // The first tap only reveals deleteText_btn and keeps the words; the second tap removes
        // the "edtword" entry, hides the history and empties the tags.
        deleteRow.performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view(2, R.id.deleteText_btn).getVisibility());
        assertEquals(List.of("kept"), storedWords());

        deleteRow.performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(BeanCache.load(main, "edtword"));
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(0, ((MyFlowLayout) view(2, R.id.flowLayout)).getChildCount());
    }
}
