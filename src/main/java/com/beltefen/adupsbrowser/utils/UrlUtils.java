/*
 * Static helpers shared by the screens: int settings from the default SharedPreferences, date
 * text, the download folder, taking addresses apart, recognising typed addresses, and checks on
 * this process and the front activity. The three address checks differ in strictness. isUrl needs
 * a scheme, isDomainLike accepts a bare host with an optional port and path, and isWebAddress
 * defers to Android's WEB_URL pattern.
 */
package com.beltefen.adupsbrowser.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Patterns;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Settings, addresses, dates and process checks that the screens share.
 */
public class UrlUtils {

    /**
     * An int setting, such as "REGION" (0 for the global site set, 1 for the Chinese one); 0 when
     * unset.
     */
    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * Uses the device's locale and time zone; "yyyy-MM-dd" gives the date text the history groups
     * are keyed by.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The folder downloads are saved in, ending in "/".
     */
    public static String getDownloadSavePath(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, and the internal
        // files directory is used then.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return folder.getAbsolutePath() + "/";
    }

    /**
     * Scheme and host of a page, e.g. "https://www.bbc.com" for "https://www.bbc.com/news";
     * "" when the address has no host.
     */
    public static String getHostIconUrl(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        // For example, "bbc.com/news" parses with no scheme, so the result is "".
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost();
    }

    /**
     * The last path segment of a download address, without query; "download" when it has none.
     */
    public static String getFileName(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        return (path == null || path.isEmpty()) ? "download" : path;
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the running processes; returns "" when the list is
        // null or has no match.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * Whether the activity named className is on top of this app's task.
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is read.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /**
     * A full address with a scheme, e.g. "https://www.bbc.com/news".
     */
    public static boolean isUrl(String text) {
        // (?i) makes the scheme case-insensitive, and \S+ needs at least one non-space character
        // after "://".
        return text != null && text.matches("(?i)(https?|ftp|file)://\\S+");
    }

    /**
     * Looks like a host name with an optional port and path, e.g. "bbc.com" or
     * "www.bbc.com/news"; words with spaces or no dot are not.
     */
    public static boolean isDomainLike(String text) {
        return text != null && text.matches("[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?");
    }

    public static boolean isWebAddress(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    public static boolean hasHttpPrefix(String text) {
        // text must not be null; unlike the other checks, this one has no null guard.
        String lower = text.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
