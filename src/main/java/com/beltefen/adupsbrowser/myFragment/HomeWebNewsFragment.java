/*
 * Displays one news page in a NestedScrollWebView, chosen from a fixed list of nine addresses by
 * the "flag" argument. onCreateView reads the index, finds the web view, then configures it and
 * loads the page. The web client cancels pages with certificate errors, and when a hit test
 * reports a target it sends the address to MainActivity's search screen instead of navigating
 * inside this view. onDestroy tears the web view down.
 */
package com.beltefen.adupsbrowser.myFragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltefen.adupsbrowser.MainActivity;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.view.NestedScrollWebView;

import java.util.Arrays;
import java.util.List;

import mobilebrowser.explore.web.R;

public class HomeWebNewsFragment extends BaseFragment {
	private View rootView;
	private NestedScrollWebView webView;
	private int pageIndex = 0;
	
	/**
	 * Indexed by pageIndex. A flag outside 0 to 8 makes urls.get throw when the page loads.
	 */
	private List<String> urls = Arrays.asList("https://cpu.baidu.com/1022/YOUR_APP_ID", "https://cpu.baidu.com/1021/YOUR_APP_ID", "https://cpu.baidu.com/1003/YOUR_APP_ID", "https://cpu.baidu.com/1033/YOUR_APP_ID", "https://cpu.baidu.com/1001/YOUR_APP_ID", "https://cpu.baidu.com/1080/YOUR_APP_ID", "https://cpu.baidu.com/1025/YOUR_APP_ID", "https://cpu.baidu.com/1040/YOUR_APP_ID", "https://cpu.baidu.com/1002/YOUR_APP_ID");
	
	private void findViews() {
		webView = rootView.findViewById(R.id.webView1);
	}

	private void loadInitialPage() {
		loadNewsPage();
	}
	
	private void configureWebView() {
		// JavaScript and DOM storage are turned on. On API 21 and later, pages may not mix secure
		// and insecure content.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		webView.getSettings().setDefaultFontSize(16);
		webView.getSettings().setDefaultFixedFontSize(13);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so the page stays unloaded rather than
				// being shown.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When the view's last hit test carries an extra, such as a tapped link's target,
				// the address goes to MainActivity's search screen and returning true stops this
				// view navigating. Otherwise false lets the view load the address itself.
				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				if (hitTestResult != null && hitTestResult.getExtra() != null) {
					((MainActivity) getActivity()).showSearchFragment(1, url);
					return true;
				} else {
					return false;
				}
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}
		});
	}
	
	private void loadNewsPage() {
		// Configures the web view on every load; here that happens once, from onCreateView.
		configureWebView();
		webView.loadUrl(urls.get(pageIndex));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.homewebnews_fragment, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt returns 0 when the key is missing, so the first address is the default.
			pageIndex = bundle.getInt("flag");
		}
		findViews();
		loadInitialPage();
		BrowserUtils.init(getContext());
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Children are removed and the view destroyed when the fragment goes, releasing the web
		// view's resources.
		webView.removeAllViews();
		webView.destroy();
	}
}
