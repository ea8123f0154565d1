/*
 * Keeps data across runs in two stores. save and load write and read one Java-serialized object
 * per key, as a file in a "beans" folder under the app's files directory; getString and putString
 * use the default SharedPreferences instead. save and load are synchronized on the class, so
 * within one process a load never reads a file while a save is writing it. Read and write errors
 * are printed and swallowed: save returns normally, and load returns null.
 */
package com.beltefen.adupsbrowser.cache;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps beans between runs: each key is a file of one serialized bean under the app's files
 * folder, and plain strings live in the default SharedPreferences.
 */
public class BeanCache {
    private static final String FOLDER = "beans";

    /**
     * Creates the folder on first use, so callers need not. The key is used directly as the file
     * name.
     */
    private static File fileOf(Context context, String key) {
        File folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, key);
    }

    /**
     * Stores bean under key; a null bean clears the key.
     */
    public static synchronized void save(Context context, String key, Serializable bean) {
        File file = fileOf(context, key);
        if (bean == null) {
            file.delete();
            return;
        }
        // FileOutputStream truncates an existing file, so the new bean replaces the old one.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bean stored under key, or null when nothing (readable) is stored.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Serializable> T load(Context context, String key) {
        File file = fileOf(context, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked: a stored bean of another type fails with ClassCastException
            // where the caller uses it as T, not here.
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but getString in this process sees the new value
        // at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
