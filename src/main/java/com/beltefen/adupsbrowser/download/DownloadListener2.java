package com.beltefen.adupsbrowser.download;

/**
 * The interface Download listener.
 */
public interface DownloadListener2 {

    void onStarted(String fileName, long fileSize, long startPosition, String filePath);

    void onPaused(String title, long totalSize, long finished, String filePath);

    void onProgress(String id, long totalSize, long finished, String filePath);

    void onComplete(String id, String path, long totalSize, String finishedDate);

    /**
     * id receives the temporary file path, and finalName receives the intended final path.
     */
    void onFailed(String id, int code, String msg, String finalName);
}
