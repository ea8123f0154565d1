/*
 * Static file helpers for downloads and screenshots: picking a free name, renaming, deleting,
 * showing sizes, scaling sizes for percentages and drawing a view into a bitmap.
 */
package com.beltefen.adupsbrowser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.Formatter;
import android.view.View;

import java.io.File;

/**
 * Files of downloads, sizes and view snapshots.
 */
public class FileUtils {

    /**
     * A file in folder with a name no file has yet: name itself when free, else "a(1).zip",
     * "a(2).zip" and so on. Nothing is created.
     */
    public static File resolveFile(Context context, String folder, String name) {
        File file = new File(folder, name);
        // dot > 0 keeps a name that starts with a dot whole, so ".nomedia" becomes ".nomedia(1)";
        // "a.tar.gz" becomes "a.tar(1).gz".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "(" + i + ")" + extension);
        }
        return file;
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * A byte count given as text, shown as "1.5 MB" and the like.
     */
    public static String formatSize(Context context, String bytes) {
        // Throws NumberFormatException for null or non-numeric text.
        return Formatter.formatFileSize(context, Long.parseLong(bytes));
    }

    /**
     * The unit that byte counts are divided by before a percentage is taken: the largest of 1,
     * 1024, 1024² … that still leaves at least 1024 units in size, so the percentage stays exact
     * to 1%; 1 for sizes below 1 MiB.
     */
    public static long getSizeUnit(long size) {
        long unit = 1;
        // Compares unit*1024 with size/1024 to avoid overflow. For 5 MiB (5,242,880 bytes),
        // size/1024 is 5120: 1024 ≤ 5120 sets unit to 1024, then 1,048,576 ≤ 5120 fails, leaving
        // 1024 and 5120 units.
        while (unit * 1024 <= size / 1024) {
            unit *= 1024;
        }
        return unit;
    }

    /**
     * A picture of the view as it is drawn now, at least 1 x 1.
     */
    public static Bitmap viewToBitmap(View view) {
        // A view with zero size, e.g. before layout, gets a 1 x 1 bitmap, because createBitmap
        // rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
