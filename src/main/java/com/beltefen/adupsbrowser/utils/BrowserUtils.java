/*
 * Static helpers for deciding what typed text and links are: domains, search addresses, the
 * region's preset sites and the kind of a downloaded file. The preset-site hosts are read once
 * into a static set by init, which isNavigationUrl calls first. The region comes from the same
 * REGION setting as UrlUtils.getInt; any value other than 1 uses the default array.
 */
package com.beltefen.adupsbrowser.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import mobilebrowser.explore.web.R;

/**
 * Address checks of the browser: domains, searches, the region's preset sites and file types.
 */
public class BrowserUtils {
    /**
     * Hosts of the region's preset sites, loaded once by init.
     */
    private static Set<String> presetHosts = null;

    /**
     * Synchronized so that two threads making the first call still build the set only once.
     */
    public static synchronized void init(Context context) {
        if (presetHosts == null) {
            int region = UrlUtils.getInt(context, "REGION");
            String[] urls = context.getResources().getStringArray(
                    region == 1 ? R.array.bookMarks_url1 : R.array.bookMarks_url);
            presetHosts = new HashSet<>();
            for (String url : urls) {
                // Only hosts are kept, so any path on a preset host matches, but a different
                // subdomain does not.
                presetHosts.add(Uri.parse(url).getHost());
            }
        }
    }

    /**
     * Whether the host part of text ("bbc.com/news" → "bbc.com") is a domain name with a
     * top-level domain.
     */
    public static boolean isValidDomain(String text) {
        // Splits at the first '/', ':', '?' or '#', e.g. "bbc.com:8080/x" checks "bbc.com".
        String host = text.split("[/:?#]", 2)[0];
        return Patterns.DOMAIN_NAME.matcher(host).matches();
    }

    /**
     * The region's search engine address for the words.
     */
    public static String getSearchUrl(Context context, String words) {
        // Region 1 uses Baidu, and every other value uses Google.
        String base = UrlUtils.getInt(context, "REGION") == 1
                ? "https://www.baidu.com/s?wd=" : "https://www.google.com/search?q=";
        try {
            // URLEncoder form-encodes the words, so "a b&c" becomes "a+b%26c".
            return base + URLEncoder.encode(words, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so the raw words are used here only in theory.
            return base + words;
        }
    }

    /**
     * Whether url opens one of the region's preset sites.
     */
    public static boolean isNavigationUrl(Context context, String url) {
        init(context);
        return url != null && presetHosts.contains(Uri.parse(url).getHost());
    }

    /**
     * The kind of file by its extension: 0 audio, 1 archive, 2 video, 3 document, 4 image,
     * 5 installable package, -1 unknown.
     */
    public static int getFileType(String fileName) {
        // Only the text after the last dot counts, case-insensitively: "Song.MP3" gives 0,
        // "a.tar.gz" gives 1 through "gz", and null or a name without a dot gives -1.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "mp3": case "wav": case "aac": case "ogg": case "flac": case "m4a": case "amr":
                return 0;
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return 1;
            case "mp4": case "avi": case "mkv": case "3gp": case "mov": case "flv": case "webm":
                return 2;
            case "txt": case "pdf": case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx":
                return 3;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return 4;
            case "apk":
                return 5;
            default:
                return -1;
        }
    }
}
