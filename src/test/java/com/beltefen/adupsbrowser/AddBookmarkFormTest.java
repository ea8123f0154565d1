/*
 * Robolectric tests of AddBookMarksActivity. openWebPageMenu drives MainActivity from start-up to
 * its web page menu, the intent a menu entry starts is captured and used to build the form, and
 * submit fills both fields and taps OK. What was saved is read back through BookmarksHistoryTest's
 * static helpers, so the checks see the same BeanCache storage the app writes.
 */
package com.beltefen.adupsbrowser;

import static com.beltefen.adupsbrowser.BookmarksHistoryTest.latestPopup;
import static com.beltefen.adupsbrowser.BookmarksHistoryTest.latestPopupText;
import static com.beltefen.adupsbrowser.BookmarksHistoryTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

/** The add-bookmark form, opened from the web page's menu, saves to "BookMarks". */
@RunWith(RobolectricTestRunner.class)
public class AddBookmarkFormTest {

    /**
     * Kept so newForm can start a second form from the same intent after the first has finished.
     */
    private Intent formIntent;

    /** Starts the app, opens the BBC tile in the web page and picks an entry of the page's menu. */
    static MainActivity openWebPageMenu(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.home_gridView)).getChildAt(2).performClick();
        // Idling a full second also runs tasks posted with a delay, so the page is loaded before
        // the WebView is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView webView = main.findViewById(R.id.webView);
        assertEquals("https://www.bbc.com/", shadowOf(webView).getLastLoadedUrl());
        main.currentFragment.getView().findViewById(R.id.menu_layout).performClick();
        PopupWindow menu = latestPopup();
        menu.getContentView().findViewById(entry).performClick();
        assertFalse(menu.isShowing());
        return main;
    }

    private AddBookMarksActivity openForm() {
        formIntent = shadowOf(openWebPageMenu(R.id.goAddMark)).getNextStartedActivity();
        // The menu starts the form without a backType extra.
        assertFalse(formIntent.hasExtra("backType"));
        return newForm();
    }

    private AddBookMarksActivity newForm() {
        AddBookMarksActivity form = Robolectric.buildActivity(AddBookMarksActivity.class, formIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return form;
    }

    private static void submit(AddBookMarksActivity form, String label, String address) {
        ((EditText) form.findViewById(R.id.label_edt)).setText(label);
        ((EditText) form.findViewById(R.id.address_edt)).setText(address);
        form.findViewById(R.id.ok_btn).performClick();
        // Lets anything OK posted run before the caller reads the cache or the popup.
        ShadowLooper.idleMainLooper();
    }

    // OK saves label and address to "BookMarks" and closes the form.
    @Test
    public void okSavesLabelAndAddressToBookMarks() {
        AddBookMarksActivity form = openForm();
        submit(form, "News", "www.bbc.com/news");
        BookHistoryBean saved = stored("BookMarks").get("www.bbc.com/news");
        assertEquals("News", saved.getTitle());
        assertEquals("http://www.bbc.com", saved.getHostUrlIcon());
        assertTrue(saved.isBookMarks());
        assertTrue(form.isFinishing());
        assertEquals("Bookmark added", latestPopupText());
    }

    // Rules: an empty label is refused on the first OK in a row (another refusal starts the count
    // again) and saved on the second; an address already saved stays as it was. The other empty
    // fields are refused as on the home form (HomeTileTest).
    @Test
    public void emptyLabelSavesOnSecondOkInARowAndSavedAddressStays() {
        AddBookMarksActivity form = openForm();
        // Trace: the empty label is refused and the hint shown. An empty address is then refused,
        // which resets the count, so the next empty-label OK is a first OK again and is refused
        // too. Nothing is stored yet.
        submit(form, "", "a.example");
        assertEquals("The label is empty. Tap OK again to save without one", latestPopupText());
        submit(form, "", "");
        submit(form, "", "a.example");
        assertNull(stored("BookMarks"));
        assertFalse(form.isFinishing());

        // Second OK in a row with an empty label: the bookmark is saved with an empty title and
        // the form closes.
        submit(form, "", "a.example");
        assertEquals("", stored("BookMarks").get("a.example").getTitle());
        assertTrue(form.isFinishing());

        // A fresh form with the same address and another label leaves the single stored entry and
        // its empty title unchanged.
        submit(newForm(), "Other", "a.example");
        assertEquals(1, stored("BookMarks").size());
        assertEquals("", stored("BookMarks").get("a.example").getTitle());
    }
}
