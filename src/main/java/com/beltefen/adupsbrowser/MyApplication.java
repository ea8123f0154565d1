/*
 * Holds one PageListBean for the whole process and keeps the application context in a static
 * field. attachBaseContext hands the base context to DaemonClient, and the analytics setup in
 * onCreate runs only in the main process.
 */
package com.beltefen.adupsbrowser;

import android.app.Application;
import android.content.Context;

import com.beltefen.adupsbrowser.bean.PageListBean;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.library.common.analytics.helpers.Analytics;
import com.library.daemon.DaemonClient;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends Application {


    /**
     * Created in the constructor, so it is non-null until the setter replaces it.
     */
    private PageListBean pageListBean;

    public MyApplication() {
        pageListBean = new PageListBean();
    }



    public PageListBean getPageListBean() {
        return this.pageListBean;
    }

    public void setPageListBean(PageListBean pageListBean) {
        this.pageListBean = pageListBean;
    }

    /**
     * Assigned in onCreate, so it is null before then.
     */
    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DaemonClient.onAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Other processes of the app have names different from the package name and skip the
        // analytics setup.
        if(UrlUtils.getProcessName(this).equals(getPackageName())) {
            Analytics.checkSales(getApplicationContext());

            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.setDebugMode(true);
            MobclickAgent.openActivityDurationTrack(false);
        }
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }


    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
    }

}
