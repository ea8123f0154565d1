/*
 * Runs downloads as a started Android service. An intent with a serialized FileInfo under
 * "fileInfo" and action ACTION_START builds a DownloadTask, stores it in downloadTasks under the
 * file id and hands it to the shared executor; ACTION_STOP cancels it. Each task's listener turns
 * start, progress, pause, failure and completion into broadcasts that carry the FileInfo, sizes
 * and path. On completion the id is also dropped from DownloadRegistry, the task is cancelled and
 * removed, its saved thread records are deleted, and a popup naming the save folder is shown on
 * the main thread.
 */
package com.beltefen.adupsbrowser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.bean.DownloadThreadInfoBean;
import com.beltefen.adupsbrowser.bean.DownloadThreadListBean;
import com.beltefen.adupsbrowser.download.DownloadListener;
import com.beltefen.adupsbrowser.download.DownloadTask;
import com.beltefen.adupsbrowser.downloadinfo.FileInfo;
import com.beltefen.adupsbrowser.utils.FileUtils;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.beltefen.adupsbrowser.view.ToastPopup;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.web.R;

public class DownloadService extends Service {
    /**
     * Used to post the completion popup onto the main thread instead of showing it from whichever
     * thread calls the listener.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());//创建一个Handler传入UI线程的Looper来初始化
    /**
     * Keyed by FileInfo id. LinkedHashMap keeps insertion order. Download threads change it too, so
     * it is synchronized.
     */
    public static Map<String, DownloadTask> downloadTasks = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the "fileInfo" extra, is ignored.
        if (intent != null && intent.hasExtra("fileInfo")) {
            try {
                // Any exception in this block, including a failed cast, is only printed, so a bad
                // intent does not stop the service.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if ("ACTION_START".equals(intent.getAction())) {
                    // The task gets a working file name with ".md" added and the plain name as its
                    // final name.
                    String fileName = fileInfo.getFileName() + ".md";

                    DownloadTask downloadTask =
                            new DownloadTask(this, fileInfo)
                                .setUrl(fileInfo.getUrl())
                                    .setSavePath(UrlUtils.getDownloadSavePath(this))
                                    .setFileName(fileName)
                                    .setFinalName(fileInfo.getFileName())
                                    .setListener(createListener("", fileInfo))
                                    .setTitle(fileInfo.getUrl())
                            ;
                    // At most six run at once; further tasks wait in the pool's queue, where a stop
                    // intent finds them too.
                    downloadTasks.put(fileInfo.getId(), downloadTask);
                    DownloadRegistry.executor.execute(downloadTask);
                    DownloadRegistry.getInfo(fileInfo.getId());

                } else if ("ACTION_STOP".equals(intent.getAction())) { // 取消下载
                    // Unlike cancelDownload, this leaves DownloadRegistry and the saved thread
                    // records untouched.
                    cancelTask(fileInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 任务进度监听回调
     */
    private DownloadListener createListener(String cookie, final FileInfo fileInfo) {
        // Each callback captures the same fileInfo, so every broadcast names the download even
        // though the callbacks receive only the URL.
        return new DownloadListener() {
            @Override
            public void onFailed(String downloadUrl, int errorCode, final String errorMsg, String path) {
                // The task is cancelled and removed from downloadTasks before receivers hear of
                // the failure.
                cancelTask(fileInfo);
                Intent intentDE = new Intent("ACTION_FAIL");
                intentDE.putExtra("fileInfo", fileInfo);
                intentDE.putExtra("downloadPath", path);
                DownloadService.this.sendBroadcast(intentDE);
            }

            @Override
            public void onPaused(String downloadUrl, long fileSize, long downloadedSize, String path) {
                // A stopped task is broadcast as "ACTION_STOP", with its sizes and path.
                Intent intentDE = new Intent("ACTION_STOP");
                intentDE.putExtra("fileInfo", fileInfo);
                intentDE.putExtra("total_size", fileSize);
                intentDE.putExtra("download_size", downloadedSize);
                intentDE.putExtra("downloadPath", path);
                DownloadService.this.sendBroadcast(intentDE);
            }

            @Override
            public void onComplete(String downloadUrl, String path, long fileSize, String date) {
                // Receivers get the finished broadcast first; the registry and saved thread
                // records are cleared after it.
                Intent intentDE = new Intent("ACTION_FINISHED");
                intentDE.putExtra("fileInfo", fileInfo);
                intentDE.putExtra("finishDate", date);
                intentDE.putExtra("total_size", fileSize);
                intentDE.putExtra("downloadPath", path);
                DownloadService.this.sendBroadcast(intentDE);
                DownloadRegistry.removeInfo(fileInfo.getId());
                //下载结束后把记录中线程信息中的对应的线程数据删除
                DownloadService.cancelDownload(DownloadService.this, fileInfo.getId());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(getString(R.string.toast_stored_in) + UrlUtils.getDownloadSavePath(DownloadService.this));
                    }
                });
            }

            @Override
            public void onProgress(String downloadUrl, long fileSize, long downloadedSize, String path) {
                long unit = FileUtils.getSizeUnit(fileSize);
                // Both sizes are divided by the unit before the division, and integer division
                // truncates: with a unit of 1024, 3,000,000 of 10,000,000 bytes gives 292900 /
                // 9765 = 29, not 30.
                int progress = (int) ((downloadedSize / unit * 100) / (fileSize / unit));
                Intent intentDE = new Intent("ACTION_UPDATE");
                intentDE.putExtra("fileInfo", fileInfo);
                intentDE.putExtra("progress", progress);
                intentDE.putExtra("total_size", fileSize);
                intentDE.putExtra("download_size", downloadedSize);
                intentDE.putExtra("downloadPath", path);
                DownloadService.this.sendBroadcast(intentDE);
            }

            @Override
            public void onStarted(String downloadUrl, long fileSize, long downloadedSize, String path) {
                long unit = FileUtils.getSizeUnit(fileSize);
                // Same computation and the same ACTION_UPDATE action as onProgress, so receivers
                // cannot tell a start from a progress update.
                int progress = (int) ((downloadedSize / unit * 100) / (fileSize / unit));
                Intent intentDE = new Intent("ACTION_UPDATE");
                intentDE.putExtra("fileInfo", fileInfo);
                intentDE.putExtra("progress", progress);
                intentDE.putExtra("total_size", fileSize);
                intentDE.putExtra("download_size", downloadedSize);
                intentDE.putExtra("downloadPath", path);
                DownloadService.this.sendBroadcast(intentDE);
            }
        };
    }

    /**
     * 取消指定的下载任务
     */
    public static void cancelDownload(Context context, String fileInfoId) {
        try {
            // Iterating a key set of a Collections.synchronizedMap requires holding the map's
            // lock, or a download thread could change the map mid-loop.
            synchronized (downloadTasks) {
                Iterator<String> iterator = downloadTasks.keySet().iterator();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    // A null fileInfoId throws here; the catch only prints it, and the saved
                    // thread records are then left in place.
                    if (fileInfoId.equals(key)){
                        DownloadTask task = downloadTasks.get(fileInfoId);
                        if (task != null) {
                            task.cancel();
                        }
                        iterator.remove();
                        downloadTasks.remove(key);
                    }
                }
            }
            // Runs even when no task matched, so saved records are cleared for ids with no live
            // task.
            DownloadService.removeThreadInfo(context, fileInfoId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭/取消任务
     */
    private void cancelTask(FileInfo fileInfo) {
        // Cancels before removal; an unknown id does nothing.
        DownloadTask task = downloadTasks.get(fileInfo.getId());
        if (null != task) {
            task.cancel();
        }
        downloadTasks.remove(fileInfo.getId());
    }

    private static void removeThreadInfo(Context context, String fileInfoId) {
        // Thread records are stored as one bean under the key "DownloadThread"; nothing happens if
        // none is saved.
        DownloadThreadListBean downloadThreadListBean = BeanCache.load(context, "DownloadThread");
        if (downloadThreadListBean != null) {
            List<DownloadThreadInfoBean> list = downloadThreadListBean.getList();
            for (int i = 0; i < list.size(); i++) {
                // The bean id is turned into a string by concatenation, so it is compared in its
                // string form.
                if (fileInfoId.equals(list.get(i).getId() + "")) {
                    // Decrementing i after removal makes the loop recheck the element that moved
                    // into this slot.
                    list.remove(i--);
                    downloadThreadListBean.setList(list);
                    //重新写入到本地
                    BeanCache.save(context, "DownloadThread", downloadThreadListBean);
                }
            }
        }
    }

    //提示窗口
    public void showPopup(final String texts) {
        // The popup is sized from the default display and created against this service.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ToastPopup newFolderPopup = ToastPopup.create(DownloadService.this,
                display, texts, 3);
        newFolderPopup.setAnimationStyle(R.style.showPopupAnimation);
        newFolderPopup.show();
    }
}
