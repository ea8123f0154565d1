/*
 * Callbacks for the stages of one download: start, progress, pause, completion and failure. Each
 * stage carries the size and file path a listener needs to show it.
 */
package com.beltefen.adupsbrowser.download;

/**
 * Reports the stages of one DownloadTask.
 */
public interface DownloadListener {

    void onStarted(String fileName, long fileSize, long startPosition, String filePath);

    void onProgress(String title, long totalSize, long finished, String filePath);

    void onPaused(String id, long totalSize, long finished, String filePath);

    void onComplete(String id, String path, long totalSize, String finishedDate);

    /**
     * id receives the temporary file path, and finalName receives the intended final path.
     */
    void onFailed(String id, int code, String msg, String finalName);
}
