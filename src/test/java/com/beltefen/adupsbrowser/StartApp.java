/*
 * Launches the app through the launcher intent the package manager reports, rather than naming
 * MainActivity, then prints the home tile titles and the tab counter to standard output.
 * collectTitles walks the view tree recursively and appends each title_tv text it finds.
 */
package com.beltefen.adupsbrowser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mobilebrowser.explore.web.R;

/**
 * Starts the app in its host as a phone does (the manifest's launcher activity) and prints what
 * the home page shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built from the application's own package name, so the activity started is whichever one
        // the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        StringBuilder tiles = new StringBuilder();
        collectTitles(activity.findViewById(R.id.home_gridView), tiles);
        TextView counter = activity.findViewById(R.id.pageNum_tv);
        System.out.println("Home page tiles:" + tiles);
        System.out.println("Tab counter: " + counter.getText());
    }

    private static void collectTitles(View view, StringBuilder out) {
        // Stops at each title_tv and appends " title,"; any other ViewGroup is searched through
        // all of its children.
        if (view.getId() == R.id.title_tv) {
            out.append(' ').append(((TextView) view).getText()).append(',');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTitles(group.getChildAt(i), out);
            }
        }
    }
}
