/*
 * Holds a process-wide map of ThreadInfo records keyed by their id, next to the six-thread
 * executor that DownloadService submits its tasks to.
 */
package com.beltefen.adupsbrowser.service;

import com.beltefen.adupsbrowser.downloadinfo.ThreadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRegistry {
    public static ExecutorService executor = Executors.newFixedThreadPool(6);
    private static Map<String, ThreadInfo> infoMap = new HashMap<>();

    /**
     * Returns a new list of all stored values in HashMap order; the argument plays no part.
     */
    public static List<ThreadInfo> getAllInfos(String infoId) {
            List<ThreadInfo> list = new ArrayList<>();
        for (String key : infoMap.keySet()) {
            list.add(infoMap.get(key));
        }
        return list;
    }

    /**
     * A record with an id already present replaces the old one.
     */
    public static void addInfo(ThreadInfo threadInfo) {
        infoMap.put(threadInfo.getId(), threadInfo);

    }

    /**
     * Returns null when the id is absent.
     */
    public static ThreadInfo getInfo(String infoId) {
        if (infoMap.containsKey(infoId)){
            return infoMap.get(infoId);
        }else {
            return null;
        }

    }

    /**
     * True only when a stored key equals the given string exactly.
     */
    public static boolean containsInfo(String downloadUrl) {
        for (String key : infoMap.keySet()) {
            if (key.equals(downloadUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the class lock while removing the matching key, then returns the remaining records.
     */
    public synchronized static List<ThreadInfo> removeInfo(String infoId){
        Iterator<String> iterator = infoMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(infoId)) {
                iterator.remove();
            }
        }
        return getAllInfos("");
    }
}
