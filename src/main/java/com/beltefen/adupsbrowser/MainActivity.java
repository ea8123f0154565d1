/*
 * Hosts the browser's main screen, where a home, a web page and a search input fragment share one
 * container and a news fragment sits in a second one. Every navigation method stores a Bundle in
 * args and then calls showFragment, which hides the current fragment and adds or shows the target;
 * getArgs exposes that bundle, so args must be set before the switch. Results from
 * PageListActivity come back through onActivityResult and pick a fragment by index. Back presses
 * are routed by currentIndex, with a double press needed to exit from home. An interstitial ad is
 * loaded at start and shown as soon as it arrives.
 */
package com.beltefen.adupsbrowser;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.beltefen.adupsbrowser.database.DownloadDbHelper;
import com.beltefen.adupsbrowser.myFragment.HomeFragment;
import com.beltefen.adupsbrowser.myFragment.HomeSearchInputFragment;
import com.beltefen.adupsbrowser.myFragment.HomeWebNewsFragment;
import com.beltefen.adupsbrowser.myFragment.WebPageFragment;
import com.beltefen.adupsbrowser.service.DownloadService;
import com.beltefen.adupsbrowser.view.ToastPopup;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

import mobilebrowser.explore.web.R;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout layout;
    private FragmentTransaction transaction;
    public Fragment currentFragment;
    private Bundle args;
    /**
     * Index 0 is home, 1 the web page and 2 search input; currentIndex and every index passed to
     * showFragment point into this array, and the index as text is also the fragment tag.
     */
    public Fragment[] fragments = {new HomeFragment(), new WebPageFragment(), new HomeSearchInputFragment()};
    /**
     * Drives the Back handling in onKeyDown and is sent to PageListActivity as mainFragmentID.
     */
    private int currentIndex = 0;
    private String phoneExpertUrl = "http://dl.360safe.com/phoneexpert/phoneexpert_official_computer.apk";
    private String freeWifiUrl = "http://dl.360safe.com/360ap/360freewifi_beta_3.3.2.apk";
    private String batteryDoctorUrl = "http://msoftdl.360.cn/360batterydoctor/360BatteryDoctor_offical.apk";
    private String clockWeatherUrl = "http://dl.360safe.com/mzm/360clockweather.apk";

    public boolean addNew = false;
    ToastPopup tipPopup;
    private InterstitialAd interstitialAd;
    public int backFragmentId = -1;
    public boolean needsRefresh = false;

    /**
     * The listener shows the ad as soon as it finishes loading, and errors are only logged;
     * interstitialAd must exist before this runs, which onCreate ensures by creating it before
     * initViews.
     */
    private void initAds() {

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("onError ", "getErrorCode = " + adError.getErrorCode());
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

    }

    private void initViews() {
        layout = findViewById(R.id.layout);

        initAds();

        layout.setOnClickListener(this);
    }

    //Default Home Fragment
    private void initFragments() {
        // Adds the fragment at currentIndex, 0 on first start, tagged with its index, plus a
        // HomeWebNewsFragment with flag 0 in news_layout, in one transaction; an already set
        // currentFragment is kept.
        transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment == null) {
            currentFragment = fragments[currentIndex];
        }
        transaction.add(R.id.layout, currentFragment, currentIndex + "");
        HomeWebNewsFragment newsFragment = new HomeWebNewsFragment();
        Bundle newsArgs = new Bundle();
        newsArgs.putInt("flag", 0);
        newsFragment.setArguments(newsArgs);
        transaction.add(R.id.news_layout, newsFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Uses request code 1004, but onActivityResult switches on the result code, not on this value.
     */
    public void openPageList() {
        MobclickAgent.onEvent(this, "Home_Page");

        Intent intent = new Intent(this, PageListActivity.class);
        intent.putExtra("mainFragmentID", currentIndex);
        startActivityForResult(intent, 1004);
    }

    /**
     * A fragment is added the first time it is shown and only shown again later, so its instance
     * stays the same; currentFragment is updated afterwards so the next call hides the right one.
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public void showFragment(int index) {
        this.currentIndex = index;
        transaction = getSupportFragmentManager().beginTransaction();
        Fragment toFragment = fragments[currentIndex];
        if (!toFragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.layout, toFragment, currentIndex + "").commit();
        } else {
            transaction.hide(currentFragment).show(toFragment).commit();
        }
        currentFragment = toFragment;
    }

    public void showFragmentWithBackAndRefresh(int fragmentID,int backFragType,boolean needRefresh) {
        args = new Bundle();
        args.putInt("backFragment", backFragType);
        args.putBoolean("isRefresh", needRefresh);
        showFragment(fragmentID);
    }

    public void showFragmentWithArgs(int fragmentID,Bundle bd) {
        args = bd;
        showFragment(fragmentID);
    }

    public void showSearchFragment(int fragmentID, String searchStr) {
        args = new Bundle();
        // Concatenating with an empty string stores the text "null" when searchStr is null, so the
        // key is never missing.
        args.putString("edtStr", searchStr + "");
        args.putBoolean("isSearch", false);
        args.putBoolean("isRefresh",true);
        showFragment(fragmentID);
    }

    public void showWebPage(int fragmentID,String webURL,String title) {
        args = new Bundle();
        args.putString("webUrl", webURL + "");
        args.putString("title", title + "");
        args.putBoolean("addnew", false);
        showFragment(fragmentID);
    }

    /**
     * Used by Back from the search input screen to return home with isRefresh true.
     */
    public void showFragmentRefresh(int fragmentID, boolean isRefresh) {
        args = new Bundle();
        args.putBoolean("isRefresh", isRefresh);

        showFragment(fragmentID);
    }

    /**
     * Each call replaces tipPopup, so onKeyDown dismisses only the most recent tip when exiting.
     */
    public void showTip(String tip) {
        tipPopup = ToastPopup.create(this, this.getWindowManager().getDefaultDisplay(), tip, 3);
        tipPopup.setAnimationStyle(R.style.showPopupAnimation);
        tipPopup.show();
    }

    /**
     * When false the exit tip is not shown, but the double press is still needed to leave home.
     */
    private boolean showExitTip = true;

    public void setShowExitTip(boolean showTip) {
        showExitTip = showTip;
    }

    /**
     * Returns the last bundle set, which is null until a navigation method sets one; showFragment
     * alone keeps the previous bundle, as in the 1005 result case.
     */
    public Bundle getArgs() {
        return this.args;
    }

    public void showFragmentWithResultArgs(int fragmentID, Bundle bd) {
        args = bd;
        showFragment(fragmentID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1005 only switches to the returned index, while 1008 also passes all returned
        // extras as args; both need the mainFragmentID extra.
        switch (resultCode) {

            case 1005:
                if (data.hasExtra("mainFragmentID")) {
                    addNew = data.getBooleanExtra("addnew", false);
                    showFragment(data.getIntExtra("mainFragmentID", 0));
                }
                break;
            case 1008:
                if (data.hasExtra("mainFragmentID")) {
                    addNew = data.getBooleanExtra("addnew", false);
                    Bundle resultInfo = data.getExtras();
                    showFragmentWithResultArgs(data.getIntExtra("mainFragmentID", 0), resultInfo);
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fragments are built afresh below, so none is restored from a saved state.
        super.onCreate(null);

        // Created before initViews because initAds registers its listener and starts loading.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        initViews();
        initFragments();
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed first; the shared database helper is closed only when
        // DownloadService's static task map is empty, so running downloads keep their database,
        // and any exception is only printed.
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        try {
            Iterator it = DownloadService.downloadTasks.keySet().iterator();
            if (!it.hasNext()) {
                DownloadDbHelper.getInstance(this).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean back_result = false;
        // On home, a second Back within 500 ms exits; the first press ends HomeFragment's delete
        // mode, passes Back to it, records the time and shows the tip. Search input returns home
        // with a refresh; the web page navigates back within itself, and the key is consumed, so
        // the activity does not finish there. The casts rely on the array order.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentIndex == 0) {
                if ((SystemClock.elapsedRealtime() - lastBackPressTime <= 500)) {
                    lastBackPressTime = 0;
                    if (tipPopup != null) {
                        tipPopup.dismiss();
                    }
                    finish();
                } else {
                    ((HomeFragment) currentFragment).exitDeleteMode();
                    ((HomeFragment) currentFragment).handleBack();
                    lastBackPressTime = SystemClock.elapsedRealtime();
                    if (showExitTip) {
                        showTip(getString(R.string.exit_app));
                    }
                    back_result = true;
                }

            } else if (currentIndex == 2) {

                showFragmentRefresh(0, true);
                back_result = true;
            } else {

                if (currentIndex == 1) {
                    ((WebPageFragment) currentFragment).goBack();
                }
                back_result = true;
            }

        } else {
            back_result = super.onKeyDown(keyCode, event);
        }

        return back_result;
    }

}
