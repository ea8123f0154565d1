package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, whose served jar needs a common SDK that no registry serves.
 * Events are written to the log instead of being sent.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    /** A reporting switch of the real SDK; nothing is reported here, so there is nothing to switch. */
    public static void a(boolean enabled) {
    }

    /** A reporting switch of the real SDK; nothing is reported here, so there is nothing to switch. */
    public static void b(boolean enabled) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId + " (" + scenarioType + ")");
    }
}
