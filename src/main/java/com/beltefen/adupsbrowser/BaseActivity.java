package com.beltefen.adupsbrowser;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: support-library fragments and results to fragments.
 */
public class BaseActivity extends FragmentActivity {
}
