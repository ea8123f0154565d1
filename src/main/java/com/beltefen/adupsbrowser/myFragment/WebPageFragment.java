/*
 * Hosts one browser page in a WebView. It loads a URL, a bare domain or a search query that
 * arrives through MainActivity's argument bundle or an activity result, and shows progress, a
 * title and an error image. It toggles bookmarks in the "BookMarks" cache and merges the WebView's
 * back/forward list into the "HistoryBrowse" cache. It also stores a screenshot of the page as the
 * first tab in the application's PageListBean and hands downloads to DownloadService.
 * currentHistory keeps the URL being opened until the page finishes, and the snapshot, refresh and
 * bookmark paths read it. The flags captureNeeded and historyDirty decide whether a snapshot or a
 * history save actually runs. onCreateView must find the views and bind listeners before
 * loadFromArguments runs from onActivityCreated or onHiddenChanged.
 */
package com.beltefen.adupsbrowser.myFragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.AddBookMarksActivity;
import com.beltefen.adupsbrowser.BookMarks_HistroyActivity;
import com.beltefen.adupsbrowser.DownloadListActivity;
import com.beltefen.adupsbrowser.MainActivity;
import com.beltefen.adupsbrowser.MyApplication;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.bean.PageListBean;
import com.beltefen.adupsbrowser.bean.PageitemBean;
import com.beltefen.adupsbrowser.bean.WebHistoryBean;
import com.beltefen.adupsbrowser.callback.MenuCallback;
import com.beltefen.adupsbrowser.popup.MenuPopup;
import com.beltefen.adupsbrowser.downloadinfo.FileInfo;
import com.beltefen.adupsbrowser.service.DownloadService;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.utils.FileUtils;
import com.beltefen.adupsbrowser.utils.NetworkUtils;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.beltefen.adupsbrowser.view.ToastPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.web.R;

public class WebPageFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private EditText searchEdit;
    private RelativeLayout webPageLayout, pageLayout, menuLayout, homeLayout;
    private RelativeLayout goBackLayout, goForwardLayout;
    private TextView pageNumText;
    private ImageView bookmarkIcon, searchIcon;
    private ImageView gifView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * When true, the next snapshot inserts a new tab at the front of the tab list instead of
     * replacing entry 0, and the page counter shows one more than the list size.
     */
    private boolean addNewPage = false;
    /**
     * Set from the "isRefresh" argument; false makes loadFromArguments return before loading
     * anything or updating the page counter.
     */
    private boolean refreshEnabled = true;
    /**
     * Set on back/forward navigation and cleared by openPage or by the next doUpdateVisitedHistory
     * callback.
     */
    private boolean goingBack = false;
    /**
     * saveHistory does its work only while this is true. Every load start, progress change, link
     * override and openPage sets it, and each save clears it.
     */
    private boolean historyDirty = true;
    /**
     * Touch-icon URLs keyed by the page URL the WebView reported; the bookmark toggle copies the
     * matching one into the new bookmark.
     */
    private Map<String, String> urlIcons = new HashMap<>();// get every page touchIconUrl
    private Map<String, Bitmap> pageIcons = new HashMap<>();//get every page icon
    /**
     * Rebuilt on each history save, oldest entry first.
     */
    private List<WebHistoryBean> historyList = new ArrayList<>();
    /**
     * Holds at most one entry: the URL being opened or the URL that failed. onPageFinished empties
     * it, after which callers fall back to the WebView's own URL and title.
     */
    private List<WebHistoryBean> currentHistory = new ArrayList<>();
    MenuPopup popupMenu;
    /**
     * elapsedRealtime of the last menu tap that actually opened the menu, used for a 500 ms
     * debounce.
     */
    long lastMenuClick = 0;
    /**
     * savePageSnapshot captures only while this is true; navigation sets it and a finished capture
     * clears it.
     */
    boolean captureNeeded = true;
    /**
     * history list start index
     */
    private int historyIndex = 0;

    /**
     * Always makes the bar visible and raises values below 10 to 10, so a reported 3 is drawn as
     * 10. Callers hide the bar themselves once loading ends.
     */
    private void updateProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progress = progress < 10 ? 10 : progress;
        progressBar.setProgress(progress);
    }

    /**
     * Dismisses any open popup before building a new one, so that at most one menu is shown.
     */
    private void showMenu(View view) {
        MobclickAgent.onEvent(getContext(), "Home_Menu");
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        popupMenu = new MenuPopup(getActivity(), new MenuCallback() {
            @Override
            public void onAddMark() {
                Intent intent = new Intent(getActivity(), AddBookMarksActivity.class);
                startActivity(intent);
            }

            @Override
            public void onOpenBookmarks() {
                // The snapshot is taken before leaving, so that the tab list holds this page. The
                // result comes back through onActivityResult with result code 1002.
                savePageSnapshot();
                addNewPage = false;
                Intent intent = new Intent(getActivity(), BookMarks_HistroyActivity.class);
                intent.putExtra("isGoLoad", true);
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onDownload() {
                MobclickAgent.onEvent(getActivity(), "Menu_Down");
                Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onRefresh() {
                // With no pending entry, the WebView reloads what it shows. Otherwise the recorded
                // URL is opened again, which covers a load that failed or has not finished.
                if (currentHistory.size() <= 0) {
                    webView.reload();
                } else {
                    openPage(currentHistory.get(0).getHomeUrl());
                }
            }
        });
        popupMenu.showAt(view);
    }

    /**
     * Without a network the animated "nonet" drawable is loaded through Glide; with a network the
     * static "net404" image is shown instead.
     */
    private void showErrorImage(boolean show) {
        if (show) {
            gifView.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Glide.with(getContext()).load(R.drawable.nonet).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifView);
            } else {
                gifView.setImageResource(R.drawable.net404);
            }
        } else {
            gifView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the built-in bookmark array by the stored "REGION" value. Any value other than 0 or 1
     * leaves the list empty, so the result is false. Matching is exact string equality.
     */
    private boolean isDefaultBookmark(String homeUrl) {
        boolean isFavorate = false;
        Resources res = getResources();
        List list = new ArrayList();
        int site = UrlUtils.getInt(getContext(), "REGION");
        if (site == 0) {
            list = Arrays.asList(res.getStringArray(R.array.bookMarks_url));
        } else if (site == 1) {
            list = Arrays.asList(res.getStringArray(R.array.bookMarks_url1));
        }
        for (int i = 0; i < list.size(); i++) {
            if (homeUrl.equals(list.get(i))) {
                isFavorate = true;
                break;
            }
        }
        return isFavorate;
    }

    /**
     * Reads the "Home" entry from BeanCache on every call; returns false when nothing is cached.
     */
    private boolean isHomeUrl(String homeUrl) {
        boolean isHome = false;
        HomeListBean bean = BeanCache.load(getContext(), "Home");
        if (bean != null) {
            List<HomeBean> homeList = bean.getList();
            for (int i = 0; i < homeList.size(); i++) {
                if (homeList.get(i).getHomeUrl().equals(homeUrl)) {
                    isHome = true;
                    break;
                }
            }
        }
        return isHome;
    }

    /**
     * Must run before bindListeners and configureWebView, which dereference these fields.
     */
    private void findViews() {
        webPageLayout = rootView.findViewById(R.id.webPage_layout);
        pageLayout = rootView.findViewById(R.id.page_layout);
        menuLayout = rootView.findViewById(R.id.menu_layout);
        homeLayout = rootView.findViewById(R.id.home_layout);
        goBackLayout = rootView.findViewById(R.id.page_goBack);
        goForwardLayout = rootView.findViewById(R.id.page_goForward);
        pageNumText = rootView.findViewById(R.id.pageNum_tv);
        bookmarkIcon = rootView.findViewById(R.id.sendBookmarks_img);
        searchIcon = rootView.findViewById(R.id.search_img);
        searchEdit = rootView.findViewById(R.id.web_searchContent_edt);
        gifView = rootView.findViewById(R.id.gifView);
        progressBar = rootView.findViewById(R.id.progressBar);
        webView = rootView.findViewById(R.id.webView);
    }

    /**
     * Resets the navigation flags, so that the next snapshot and history save run. It also shows
     * the bookmark icon as unmarked until onPageStarted or onPageFinished decides otherwise.
     */
    private void openPage(String webUrl) {
        captureNeeded = true;
        historyDirty = true;
        goingBack = false;
        bookmarkIcon.setImageResource(R.drawable.add);
        webView.loadUrl(webUrl);
        updateProgress(50);
        // Records the requested URL before the WebView reports it. The title is whatever the
        // search box holds at this moment, and it is left unset when the box is empty.
        currentHistory.clear();
        WebHistoryBean bean = new WebHistoryBean();
        bean.setHomeUrl(webUrl);
        if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
            bean.setTitle(searchEdit.getText().toString());
        }
        currentHistory.add(bean);
    }

    private void bindListeners() {
        configureWebView();
        pageLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        goBackLayout.setOnClickListener(this);
        goForwardLayout.setOnClickListener(this);
        bookmarkIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
    }

    /**
     * JavaScript and DOM storage are enabled so that scripted pages work. The two clients below
     * drive progress, titles, icons, bookmark state and the error view.
     */
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setDefaultFixedFontSize(13);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress counts as new history, so the next saveHistory call copies the
                // back/forward list again.
                historyDirty = true;
                updateProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                pageIcons.put(view.getUrl(), icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The search box shows the page title rather than the URL while a page is open.
                searchEdit.setText(title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                urlIcons.put(view.getUrl(), url);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, final String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clears the back/forward marker once the WebView commits the navigation to its
                // history.
                if (goingBack) {
                    goingBack = false;
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                searchEdit.setText(view.getTitle());
                HistoryBrowseGroupBean bookMarksBean = BeanCache.load(getContext(), "BookMarks");
                // A finished page no longer needs the pending entry, so snapshot and bookmark code
                // use the WebView's URL and title from here on.
                currentHistory.clear();
                progressBar.setVisibility(View.GONE);
                // The icon is marked when the URL is a saved bookmark or a built-in one. If no
                // "BookMarks" cache exists, the icon keeps its current image. onPageStarted runs
                // the same check, so the two must change together.
                if (bookMarksBean != null) {
                    if (bookMarksBean.getListLinkedmap().containsKey(url)) {
                        bookmarkIcon.setImageResource(R.drawable.add_selected);
                    } else {
                        if (isDefaultBookmark(url)) {
                            bookmarkIcon.setImageResource(R.drawable.add_selected);
                        } else {
                            bookmarkIcon.setImageResource(R.drawable.add);
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                historyDirty = true;
                // A new load undoes the error state left by onReceivedError, which hid the
                // WebView.
                if (webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                }
                updateProgress(50);
                HistoryBrowseGroupBean bookMarksBean = BeanCache.load(getContext(), "BookMarks");
                if (bookMarksBean != null) {
                    if (bookMarksBean.getListLinkedmap().containsKey(url)) {
                        bookmarkIcon.setImageResource(R.drawable.add_selected);
                    } else {
                        if (isDefaultBookmark(url)) {
                            bookmarkIcon.setImageResource(R.drawable.add_selected);
                        } else {
                            bookmarkIcon.setImageResource(R.drawable.add);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Keeps the failing URL as the pending entry, so that refresh re-opens it and the
                // snapshot and bookmark toggle refer to it rather than to the last good page.
                currentHistory.clear();
                WebHistoryBean bean = new WebHistoryBean();
                bean.setHomeUrl(failingUrl);
                if (view.getTitle() != null && !TextUtils.isEmpty(view.getTitle())) {
                    bean.setTitle(view.getTitle());
                }
                currentHistory.add(bean);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                showErrorImage(true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, so such pages never display.
                handler.cancel();
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default implementation forwards to the String overload below, so both kinds
                // of request take the same path.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                historyDirty = true;
                captureNeeded = true;
                updateProgress(50);
                currentHistory.clear();
                // The URL is recorded only when the last hit test carries extra data, such as a
                // tapped link. Loads without it leave currentHistory empty until the WebView
                // reports a URL.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null && result.getExtra() != null) {
                    WebHistoryBean bean = new WebHistoryBean();
                    bean.setHomeUrl(url);
                    if (view.getTitle() != null && !TextUtils.isEmpty(view.getTitle())) {
                        bean.setTitle(view.getTitle());
                    }
                    currentHistory.add(bean);
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                String fileName = "";
                try {
                    // Takes the name after the last '='. Quotes are removed first, so `attachment;
                    // filename="a.pdf"` becomes `attachment; filename=a.pdf`, which splits into
                    // two parts, and "a.pdf" is kept. A header without '=' splits into one part
                    // and leaves the name empty.
                    if (!TextUtils.isEmpty(contentDisposition)) {
                        contentDisposition = contentDisposition.replaceAll("\"", "");
                        String[] array = contentDisposition.split("\\=");
                        if (array.length > 1) {
                            fileName = array[array.length - 1];
                        }
                        if (!TextUtils.isEmpty(fileName) && fileName.equals(contentDisposition)) {
                            fileName = "";
                        }
                    }
                } catch (Exception e) {
                    fileName = "";
                }
                // Falls back to a name derived from the URL when the header gave none or parsing
                // threw.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = UrlUtils.getFileName(url);
                }
                // The name is taken from the file that resolveFile returns, so the download service
                // gets that name and not the requested one.
                fileName = FileUtils.resolveFile(getContext(), UrlUtils.getDownloadSavePath(getContext()), fileName).getName();
                // The current time in milliseconds serves as the download's id string.
                FileInfo fileInfo = new FileInfo("" + System.currentTimeMillis(), url, fileName, contentLength, 0, "");
                Intent intent = new Intent(getActivity(), DownloadService.class);
                intent.setAction("ACTION_START");
                intent.putExtra("fileInfo", fileInfo);
                // The service is started with the "ACTION_START" action and the FileInfo as an
                // extra. The toast shows right after the start request is sent, without waiting
                // for the download to begin.
                getActivity().startService(intent);
                showToast(getString(R.string.toast_downloading));

            }
        });
    }

    /**
     * Runs on first creation and every time the fragment is shown again, re-reading MainActivity's
     * current argument bundle each time.
     */
    private void loadFromArguments() {
        Bundle bundle = ((MainActivity) getActivity()).getArgs();
        if (bundle != null) {
            String title = "";
            if (bundle.containsKey("isRefresh")) {
                refreshEnabled = bundle.getBoolean("isRefresh", true);
                if (!refreshEnabled) {
                    return;
                }
            }
            // "addnew" marks this page as a new tab for the next snapshot and for the page
            // counter.
            if (bundle.containsKey("addnew")) {
                addNewPage = bundle.getBoolean("addnew", false);
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
                searchEdit.setText(title);
            }
            if (bundle.containsKey("webUrl")) {
                final String webUrl = bundle.getString("webUrl");
                boolean openNew = true;
                if (bundle.containsKey("history")) {
                    // If webUrl is already in the back/forward list, the code moves to its oldest
                    // entry instead of loading it again. The offset is relative to the index at the
                    // time of the copy: current index 4 and a match at 1 give goBackOrForward(-3).
                    WebBackForwardList list = webView.copyBackForwardList();
                    int index = list.getCurrentIndex();
                    for (int i = 0; i < list.getSize(); i++) {
                        if (list.getItemAtIndex(i).getUrl().equals(webUrl)) {
                            webView.goBackOrForward(i - index);
                            openNew = false;
                            break;
                        }
                    }
                }
                if (openNew) {
                    if (UrlUtils.isUrl(webUrl)) {
                        openPage(webUrl);
                    } else if (UrlUtils.isDomainLike(webUrl) && BrowserUtils.isValidDomain(webUrl)) {
                        openPage("http://" + webUrl);

                    } else {
                        openPage(BrowserUtils.getSearchUrl(getContext(), title));
                    }
                }
            } else if (bundle.containsKey("edtStr")) {
                final String edtStr = bundle.getString("edtStr");
                searchEdit.setText(edtStr);
                if (UrlUtils.isUrl(edtStr)) {
                    openPage(edtStr);
                } else if (UrlUtils.isDomainLike(edtStr) && BrowserUtils.isValidDomain(edtStr)) {
                    openPage("http://" + edtStr);
                } else {
                    openPage(BrowserUtils.getSearchUrl(getContext(), edtStr));
                }
            }
        }
        updatePageCount();
    }

    /**
     * Counts the tabs in the application's PageListBean. A pending new page is not in the list
     * yet, so 3 stored tabs with addNew set show "4". A missing or empty list shows "1".
     */
    private void updatePageCount() {
        PageListBean bean = ((MyApplication) getActivity().getApplication()).getPageListBean();
        if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
            if (addNewPage || ((MainActivity) getActivity()).addNew) {
                pageNumText.setText((bean.getList().size() + 1) + "");
            } else {
                pageNumText.setText(bean.getList().size() + "");
            }
        } else {
            pageNumText.setText("1");
        }
    }

    /**
     * A pending new tab forces a capture even when nothing has navigated since the last one.
     */
    public void savePageSnapshot() {
        if (((MainActivity) getActivity()).addNew || addNewPage) {
            captureNeeded = true;
        }
        if (captureNeeded) {
            // The whole page layout is drawn into the bitmap, so the tab preview matches what is
            // on screen.
            Bitmap bitmap = FileUtils.viewToBitmap(webPageLayout);
            PageListBean bean = ((MyApplication) getActivity().getApplication()).getPageListBean();
            String title = "", url = "", iconUrl = "";
            // A pending entry means the WebView may not report the new URL yet, so that entry's
            // URL and title take priority.
            if (currentHistory.size() > 0) {
                url = currentHistory.get(0).getHomeUrl();
                title = currentHistory.get(0).getTitle();
                iconUrl = UrlUtils.getHostIconUrl(url);//get url favicon
            } else {
                title = webView.getTitle();
                url = webView.getUrl();
                iconUrl = UrlUtils.getHostIconUrl(webView.getUrl());//get Url favicon
            }
            currentHistory.clear();
            if (bean != null && bean.getList() != null) {
                List<PageitemBean> tmpList = bean.getList();
                PageitemBean pageitemBean = new PageitemBean();
                pageitemBean.setPageView(bitmap);
                pageitemBean.setPos(1);
                pageitemBean.setTitle(title);
                pageitemBean.setUrl(url);
                pageitemBean.setHostUrlIcon(iconUrl);
                // Index 0 is this fragment's tab. A new page pushes the older tabs down by one,
                // and otherwise entry 0 is overwritten; set(0) needs the list to hold at least one
                // entry.
                if (((MainActivity) getActivity()).addNew || addNewPage) {
                    tmpList.add(0, pageitemBean);
                } else {
                    tmpList.set(0, pageitemBean);
                }

                bean.setList(tmpList);
            } else {
                bean = new PageListBean();
                List<PageitemBean> tmpList = new ArrayList<PageitemBean>();
                PageitemBean pageitemBean = new PageitemBean();
                pageitemBean.setPageView(bitmap);
                pageitemBean.setPos(1);
                pageitemBean.setTitle(title);
                pageitemBean.setUrl(url);
                pageitemBean.setHostUrlIcon(iconUrl);
                tmpList.add(pageitemBean);
                bean.setList(tmpList);
            }
            pageNumText.setText(bean.getList().size() + "");
            ((MyApplication) getActivity().getApplication()).setPageListBean(bean);
            ((MainActivity) getActivity()).addNew = false;
            captureNeeded = false;
        }
    }

    public void showToast(String message) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // ToastPopup draws the message over the activity's default display with the popup
        // animation style.
        ToastPopup toastPopup = ToastPopup.create(getContext(), display, message, 3);
        toastPopup.setAnimationStyle(R.style.showPopupAnimation);
        toastPopup.show();
    }

    /**
     * save History
     */
    public void saveHistory() {
        // When backFragmentId is -1, the whole back/forward list is copied and backFragmentId is
        // then set to 0. After that, only entries from historyIndex onward are copied. Iterating
        // from the newest entry and inserting at 0 leaves historyList oldest first.
        if (historyDirty) {
            historyList.clear();
            historyDirty = false;
            WebBackForwardList list = webView.copyBackForwardList();
            if (((MainActivity) getActivity()).backFragmentId != -1) {//返回出的操作
                if (list != null && list.getSize() > 0) {
                    // Copies entries from historyIndex up to the newest one. Entries below
                    // historyIndex were saved by an earlier call. With 5 entries and historyIndex
                    // 2, entries 2, 3 and 4 are copied. The newest entry is always copied, as going
                    // back and on to a new page can leave the list shorter than historyIndex.
                    for (int i = list.getSize() - 1; i >= Math.min(historyIndex, list.getSize() - 1); i--) {
                        WebHistoryBean bean = new WebHistoryBean();
                        bean.setHomeUrl(list.getItemAtIndex(i).getUrl());
                        bean.setTitle(list.getItemAtIndex(i).getTitle());
                        bean.setBitmapIcon(list.getItemAtIndex(i).getFavicon());
                        if (historyList.size() <= 0) {
                            historyList.add(bean);
                        } else {
                            historyList.add(0, bean);
                        }
                    }
                }
            } else {
                for (int i = list.getSize() - 1; i >= 0; i--) {//非返回操作
                    WebHistoryBean bean = new WebHistoryBean();
                    bean.setHomeUrl(list.getItemAtIndex(i).getUrl());
                    bean.setTitle(list.getItemAtIndex(i).getTitle());
                    bean.setBitmapIcon(list.getItemAtIndex(i).getFavicon());
                    if (historyList.size() <= 0) {
                        historyList.add(bean);
                    } else {
                        historyList.add(0, bean);
                    }
                }
            }
            if (list != null && list.getSize() > 0) {
                // Remembers the newest index, so the next save starts from there.
                historyIndex = list.getSize() - 1;
            }

            HistoryBrowseGroupBean historyBean = BeanCache.load(getContext(), "HistoryBrowse");
            LinkedHashMap<String, BookHistoryBean> historyMap = null;
            HistoryBrowseGroupBean bookMarksBean = BeanCache.load(getContext(), "BookMarks");
            LinkedHashMap<String, BookHistoryBean> bookMarkMap = null;
            if (((MainActivity) getActivity()).backFragmentId == -1) {//非返回操作
                ((MainActivity) getActivity()).backFragmentId = 0;
            }
            if (bookMarksBean != null) {
                bookMarkMap = bookMarksBean.getListLinkedmap();
            } else {
                bookMarkMap = new LinkedHashMap<>();
            }
            // Each URL is removed and re-added, so the LinkedHashMap moves it to the end. The time
            // stamps rise with i, so three entries saved at time T get T+1, T+2 and T+3 in list
            // order. When no history bean exists, the first pass creates one and later passes fall
            // into the first branch.
            for (int i = 0; i < historyList.size(); i++) {
                String url = historyList.get(i).getHomeUrl();
                String title = historyList.get(i).getTitle();
                if (historyBean != null) {
                    historyMap = historyBean.getListLinkedmap();
                    if (historyMap.containsKey(url)) {
                        historyMap.remove(url);
                    }
                    BookHistoryBean book_histroy = new BookHistoryBean();
                    book_histroy.setHostUrlIcon(UrlUtils.getHostIconUrl(url));
                    book_histroy.setUrl(url);
                    book_histroy.setTitle(title);
                    // Marks the history entry when the same URL is a saved bookmark.
                    if (bookMarkMap.containsKey(url)) {
                        book_histroy.setBookMarks(true);
                    }
                    book_histroy.setDataTime((System.currentTimeMillis() + i + 1) + "");
                    historyMap.put(url, book_histroy);
                    historyBean.setListLinkedmap(historyMap);
                } else {
                    historyBean = new HistoryBrowseGroupBean();
                    historyMap = new LinkedHashMap<>();
                    BookHistoryBean book_histroy = new BookHistoryBean();
                    book_histroy.setHostUrlIcon(UrlUtils.getHostIconUrl(url));
                    book_histroy.setUrl(url);
                    book_histroy.setTitle(title);
                    if (bookMarkMap.containsKey(url)) {
                        book_histroy.setBookMarks(true);
                    }
                    book_histroy.setDataTime((System.currentTimeMillis() + i + 1) + "");
                    historyMap.put(url, book_histroy);
                    historyBean.setListLinkedmap(historyMap);
                }
            }
            // The merged map is written back in one save after all entries are added.
            BeanCache.save(getContext(), "HistoryBrowse", historyBean);
        }
    }

    /**
     * Steps back in the WebView when it can. Otherwise it saves history and asks MainActivity to
     * show fragment 0, leaving this page.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            bookmarkIcon.setImageResource(R.drawable.add);
            goingBack = true;
            webView.goBack();
        } else {
            saveHistory();
            ((MainActivity) getActivity()).showFragment(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here; later ones come from onHiddenChanged.
        loadFromArguments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code. Code 1002 is the answer from the
        // bookmarks screen started with request 1001, and it needs a non-null data intent.
        switch (resultCode) {
            case 1002:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("addnew")) {
                        addNewPage = bundle.getBoolean("addnew", false);
                    }
                    if (bundle.containsKey("title")) {
                        searchEdit.setText(bundle.getString("title"));
                    }
                    // A URL returned from the bookmarks screen is opened as given, without the
                    // domain and search checks used for typed text.
                    if (bundle.containsKey("webUrl")) {
                        String webUrl = bundle.getString("webUrl");
                        openPage(webUrl);
                    } else if (bundle.containsKey("edtStr")) {
                        final String edtStr = bundle.getString("edtStr");
                        searchEdit.setText(edtStr);
                        if (UrlUtils.isUrl(edtStr)) {
                            openPage(edtStr);
                        } else if (UrlUtils.isDomainLike(edtStr) && BrowserUtils.isValidDomain(edtStr)) {
                            openPage("http://" + edtStr);
                        } else {
                            openPage(BrowserUtils.getSearchUrl(getContext(), edtStr));
                        }
                    }
                }
                updatePageCount();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_layout:
                // Snapshot and history are saved before the tab list opens, so the list shows this
                // page's current state.
                savePageSnapshot();
                saveHistory();
                addNewPage = false;
                ((MainActivity) getActivity()).openPageList();
                break;
            case R.id.menu_layout:
                // History is saved on every tap. The menu opens only when more than 500 ms passed
                // since the last accepted tap, so taps at 1000 ms and 1300 ms open it once.
                saveHistory();
                if (SystemClock.elapsedRealtime() - lastMenuClick > 500) {
                    lastMenuClick = SystemClock.elapsedRealtime();
                    showMenu(v);
                }
                break;
            case R.id.home_layout:
                savePageSnapshot();
                saveHistory();
                addNewPage = false;
                ((MainActivity) getActivity()).showFragment(0);
                break;
            case R.id.page_goBack:
                goBack();
                break;
            case R.id.page_goForward:
                if (webView.canGoForward()) {
                    // Forward navigation reuses the back marker and resets the bookmark icon until
                    // the load callbacks decide its state.
                    goingBack = true;
                    bookmarkIcon.setImageResource(R.drawable.add);
                    webView.goForward();
                }
                break;
            case R.id.sendBookmarks_img:
                String url;
                String title;
                // The pending entry wins over the WebView, so a page that is still loading or
                // failed is bookmarked by its requested URL.
                if (currentHistory.size() > 0) {
                    url = currentHistory.get(0).getHomeUrl();
                    title = currentHistory.get(0).getTitle();
                } else {
                    url = webView.getUrl();
                    title = webView.getTitle();
                }
                // Built-in bookmarks cannot be toggled: the icon is only shown as marked and
                // nothing is saved.
                if (isDefaultBookmark(url)) {
                    bookmarkIcon.setImageResource(R.drawable.add_selected);
                } else {
                    HistoryBrowseGroupBean bookMarksBean = BeanCache.load(getContext(), "BookMarks");
                    LinkedHashMap<String, BookHistoryBean> tmpList = null;
                    if (bookMarksBean != null) {
                        tmpList = bookMarksBean.getListLinkedmap();
                    } else {
                        bookMarksBean = new HistoryBrowseGroupBean();
                        tmpList = new LinkedHashMap<>();
                    }
                    String tips = "";
                    // An existing bookmark is removed and a missing one is added, with its touch
                    // icon, host icon, home flag and a time stamp. The map is then saved back to
                    // "BookMarks".
                    if (tmpList.containsKey(url)) {
                        tips = getString(R.string.toast_bookmark_deleted);
                        bookmarkIcon.setImageResource(R.drawable.add);
                        tmpList.remove(url);
                    } else {
                        tips = getString(R.string.toast_bookmark_added);
                        bookmarkIcon.setImageResource(R.drawable.add_selected);
                        BookHistoryBean book_histroy = new BookHistoryBean();
                        book_histroy.setUrl(url);
                        book_histroy.setTitle(title);
                        if (urlIcons.containsKey(url)) {
                            book_histroy.setUrlIcon(urlIcons.get(url));
                        }
                        book_histroy.setHostUrlIcon(UrlUtils.getHostIconUrl(url));
                        book_histroy.setBookMarks(true);
                        if (isHomeUrl(url)) {
                            book_histroy.setHome(true);
                        }
                        book_histroy.setDataTime("" + System.currentTimeMillis());
                        tmpList.put(url, book_histroy);
                    }
                    bookMarksBean.setListLinkedmap(tmpList);
                    BeanCache.save(getContext(), "BookMarks", bookMarksBean);
                    showToast(tips);
                }
                break;
            case R.id.search_img:
            case R.id.web_searchContent_edt:
                ((MainActivity) getActivity()).showFragmentWithBackAndRefresh(2, 1, false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be found before listeners are bound, since binding configures the WebView
        // through these fields.
        rootView = inflater.inflate(R.layout.activity_search, container, false);
        findViews();
        bindListeners();
        BrowserUtils.init(getContext());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before the WebView is destroyed.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the current arguments are reloaded, which
        // may open a new page.
        if (!hidden) {
            loadFromArguments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab count can change while another screen is in front, so the counter is refreshed
        // on every resume.
        updatePageCount();
    }
}
