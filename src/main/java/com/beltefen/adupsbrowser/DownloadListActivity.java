/*
 * Shows the stored download records as a list, lets the user select several and delete them, and
 * keeps rows current from broadcasts sent by the download service. onCreate wires the views and
 * registers a receiver for five actions. loadDownloads then reads the thread_info rows on a worker
 * thread, turns each into a FileInfo with a percentage and a paused flag, and posts the batch to
 * the main-thread handler, which refills the list shared with the adapter. A long press enters
 * edit mode, where the back control toggles select-all and the delete button opens a confirmation
 * popup that removes checked rows from the list, the database and the running tasks.
 */
package com.beltefen.adupsbrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.beltefen.adupsbrowser.adapter.DownloadListAdapter;
import com.beltefen.adupsbrowser.callback.ActionMarker;
import com.beltefen.adupsbrowser.callback.ToggleCallback;
import com.beltefen.adupsbrowser.popup.DownloadDeletePopup;
import com.beltefen.adupsbrowser.database.DownloadDao;
import com.beltefen.adupsbrowser.database.DownloadDaoImpl;
import com.beltefen.adupsbrowser.download.DownloadTask;
import com.beltefen.adupsbrowser.downloadinfo.FileInfo;
import com.beltefen.adupsbrowser.downloadinfo.ThreadInfo;
import com.beltefen.adupsbrowser.service.DownloadService;
import com.beltefen.adupsbrowser.utils.FileUtils;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.web.R;

public class DownloadListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * This same list instance is handed to DownloadListAdapter, so it is only changed in place
     * (clear, addAll, remove) and the adapter is then notified; assigning a new list here would
     * leave the adapter showing the old one.
     */
    private List<FileInfo> fileList = new ArrayList<>();
    private DownloadListAdapter adapter;
    private Button deleteButton, cancelButton;
    private DownloadReceiver receiver;
    private LinearLayout backLayout;
    private ImageView backImage;
    /**
     * Stays null until loadDownloads creates it; deleteFiles relies on it, and that path needs
     * checked rows, which exist only after loading.
     */
    private DownloadDao downloadDao = null;
    private PopupWindow deletePopup;
    private ImageView emptyImage;
    private RelativeLayout deleteLayout;

    /**
     * Created without a Looper argument on the main thread, so its messages are handled there; the
     * message's what value is not checked, and every message is treated as a list of FileInfo
     * rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The rows loaded on the background thread replace the adapter's list here, on the
            // main thread.
            fileList.clear();
            fileList.addAll((List<FileInfo>) msg.obj);
            if (fileList.size() > 0) {
                adapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }
    };
    /**
     * editMode is true while rows show checkboxes; allSelected mirrors the select-all state drawn
     * on the back image and is rewritten by updateBackButton.
     */
    private boolean editMode = false;
    private boolean allSelected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadlist);
        initViews();
        loadDownloads();
    }
    private void initViews() {
        listView = findViewById(R.id.download_list);
        deleteButton = findViewById(R.id.delete_btn);
        backImage = findViewById(R.id.back_img);
        backLayout = findViewById(R.id.back);
        cancelButton = findViewById(R.id.cancel_btn);
        deleteLayout = findViewById(R.id.delete_layout);
        emptyImage = findViewById(R.id.gifView);

        // The action strings must match what the download service broadcasts; this receiver
        // instance is the one unregistered in onDestroy.
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISHED");
        filter.addAction("ACTION_START");
        filter.addAction("ACTION_FAIL");
        filter.addAction("ACTION_STOP");
        registerReceiver(receiver, filter);
        backLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * 删除任务
     */
    private void deleteFiles(List<FileInfo> deleteFiles, boolean isDeleteFile) {
        // For each file the running task is cancelled before its database row is removed, and the
        // file on disk is deleted only when isDeleteFile is true, which comes from the popup's
        // choice.
        for (int i = 0; i < deleteFiles.size(); i++) {
            DownloadService.cancelDownload(this, deleteFiles.get(i).getId());
            downloadDao.delete(deleteFiles.get(i).getId());
            if (isDeleteFile) {
                FileUtils.deleteFile(deleteFiles.get(i).getDownloadPath());
            }
        }
    }

    private void loadDownloads() {
        adapter = new DownloadListAdapter(this, listView, fileList, new ActionMarker() {
        });
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                setEditMode(true);
                // Returning false leaves the long press unconsumed, so a normal item click can
                // still follow it.
                return false;
            }
        });

        downloadDao = new DownloadDaoImpl(this);
        // The database query runs off the main thread; its result reaches the UI only through the
        // handler message, so fileList is never touched from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileInfo> rows = new ArrayList<>();
                int progress;
                List<ThreadInfo> downloadList = downloadDao.query("thread_info");
                // Reversed so the list shows the rows in the opposite order to the query result,
                // with the last returned row at the top.
                Collections.reverse(downloadList);
                for (int i = 0; i < downloadList.size(); i++) {
                    if (downloadList.get(i).getEnd() > 0) {
                        // both sizes are scaled down by the same unit before the percentage is computed
                        long currentFileM = FileUtils.getSizeUnit(downloadList.get(i).getEnd());
                        // For example, with end 5,000,000, finished 2,500,000 and a unit of
                        // 1,000,000, integer division gives 2 and 5, so progress is 100 * 2 / 5 =
                        // 40.
                        long currentfinish = downloadList.get(i).getFinished() / currentFileM;
                        long currentEnd = downloadList.get(i).getEnd() / currentFileM;
                        progress = (int) (100 * (currentfinish) / currentEnd);
                    } else {
                        // A row whose end size is 0 or negative shows 0% rather than dividing.
                        progress = 0;
                    }
                    // DownloadService.downloadTasks is a static map read here from the worker
                    // thread; a row whose id is a key has an active task and is shown running, any
                    // other row is shown paused.
                    Map<String, DownloadTask> downloadTasks = DownloadService.downloadTasks;
                    FileInfo fileInfo = new FileInfo(downloadList.get(i).getId(), downloadList.get(i).getUrl(),
                            downloadList.get(i).getFileName(),
                            downloadList.get(i).getEnd(), progress, downloadList.get(i).getFinishedDate());
                    fileInfo.setDownloadLength(downloadList.get(i).getFinished());

                    if (downloadTasks.containsKey(downloadList.get(i).getId())) {
                        fileInfo.setPause(false);
                    } else {
                        fileInfo.setPause(true);
                    }
                    fileInfo.setDownloadPath(downloadList.get(i).getDownloadPath());
                    rows.add(fileInfo);
                }
                handler.obtainMessage(10, rows).sendToTarget();
            }
        }).start();


    }

    /**
     * Both entering and leaving edit mode clear every check and the adapter's count, and
     * updateBackButton(false) resets select-all, so each edit session starts with nothing
     * selected.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        for (int i = 0; i < fileList.size(); i++) {
            fileList.get(i).setCheck(false);
        }
        adapter.setCheckedCount(0);
        adapter.setEditMode(editMode);
        updateBackButton(false);
    }

    /**
     * Updates are applied only while UrlUtils.isTopActivity reports this activity, named by its
     * full class name, as the top one; broadcasts received in the background are dropped, and rows
     * are rebuilt from the database only in onCreate.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isForeground = UrlUtils.isTopActivity(DownloadListActivity.this, "com.beltefen.adupsbrowser.DownloadListActivity");
            if ("ACTION_UPDATE".equals(intent.getAction())) {
                // The fileInfo extra supplies only the id that locates the row; the numbers come
                // from separate extras, and nothing changes unless a "progress" extra is present.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (isForeground) {
                    if (adapter != null) {
                        if (intent.hasExtra("progress")) {
                            int progress = intent.getIntExtra("progress", 0);
                            long totalSize = intent.getLongExtra("total_size", 0);
                            long downloadSize = intent.getLongExtra("download_size", 0);
                            String downloadPath = intent.getStringExtra("downloadPath");
                            adapter.updateProgress(fileInfo.getId(), progress, totalSize, downloadSize, downloadPath);
                        }
                    }
                }
            } else if ("ACTION_FINISHED".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (isForeground) {
                    if (adapter != null) {
                        // Finished broadcasts without a downloadPath extra leave the row
                        // unchanged.
                        if (intent.hasExtra("downloadPath")) {
                            String downloadPath = intent.getStringExtra("downloadPath");
                            long totalSize = intent.getLongExtra("total_size", 0);
                            adapter.finishDownload(fileInfo.getId(), downloadPath, totalSize, true);
                        }
                    }


                }
            } else if ("ACTION_FAIL".equals(intent.getAction())) {
                // Failure and stop are handled alike: the row is switched to the paused state.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (isForeground) {
                    adapter.pauseDownload(fileInfo.getId());
                }
            } else if ("ACTION_STOP".equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (isForeground) {
                    adapter.pauseDownload(fileInfo.getId());
                }
            } else if ("ACTION_START".equals(intent.getAction())) {


            }

        }
    }

    /**
     * An empty list also forces edit mode off and resets the back control, since nothing remains
     * to select; Glide then loads the placeholder drawable into emptyImage.
     */
    private void updateEmptyView() {
        if (fileList.size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            editMode = false;
            updateBackButton(false);
            Glide.with(this).load(R.drawable.download).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(emptyImage);
        }
    }

    /**
     * Stores the selected flag even outside edit mode; in edit mode the back image shows the
     * select or unselect state and the delete bar is visible, otherwise the plain back arrow shows
     * and the bar is hidden.
     */
    public void updateBackButton(boolean selected) {
        allSelected = selected;
        if (editMode) {
            if (allSelected) {
                backImage.setBackgroundResource(R.drawable.bookmarks_select);
            } else {
                backImage.setBackgroundResource(R.drawable.bookmarks_unselect);
            }
            deleteLayout.setVisibility(View.VISIBLE);

        } else {
            backImage.setBackgroundResource(R.drawable.back);
            deleteLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                setEditMode(false);
                break;
            // In edit mode the back control toggles select-all: it flips allSelected, marks every
            // row, sets the checked count to the full size or 0, and redraws.
            case R.id.back:
                if (editMode) {
                    if (allSelected) {
                        allSelected = false;
                    } else {
                        allSelected = true;
                    }
                    for (int i = 0; i < fileList.size(); i++) {
                        fileList.get(i).setCheck(allSelected);
                        if (allSelected) {
                            adapter.setCheckedCount(fileList.size());
                        } else {
                            adapter.setCheckedCount(0);
                        }
                    }
                    updateBackButton(allSelected);
                    adapter.notifyDataSetChanged();
                } else {

                    finish();
                }
                break;
            case R.id.delete_btn:

                // Acts only with at least one checked row and at least 500 ms of elapsedRealtime
                // since the last accepted press, so a quick double tap opens a single popup.
                if (adapter.getCheckedCount() > 0 &&
                        (SystemClock.elapsedRealtime() - lastClickTime > 500)) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    // A popup still open is dismissed before the field is replaced, so only one is
                    // ever shown.
                    if (deletePopup != null) {
                        deletePopup.dismiss();
                    }
                    deletePopup = new DownloadDeletePopup(this, adapter.getCheckedCount(), fileList.size(), new ToggleCallback() {
                        @Override
                        public void onToggle(boolean isDelete) {
                            List<FileInfo> deleteFiles = new ArrayList<>();
                            // Walks backwards so removing index i does not shift rows still to be
                            // visited; with rows 0 to 4 and rows 1 and 3 checked, row 3 is removed
                            // first and row 1 keeps its index.
                            for (int i = fileList.size() - 1; i >= 0; i--) {
                                if (fileList.get(i).isCheck()) {
                                    deleteFiles.add(fileList.get(i));
                                    fileList.remove(i);
                                }
                            }
                            // The list is redrawn before deleteFiles runs, so the screen updates
                            // before the service and database calls are made.
                            adapter.setCheckedCount(0);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                            deleteFiles(deleteFiles, isDelete);
                        }
                    });
                    ((DownloadDeletePopup) deletePopup).showAt(view);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back_result;
        // Back in edit mode only leaves edit mode and consumes the key; otherwise Back finishes
        // the activity and returns false, and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            setEditMode(false);
            back_result = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            back_result = false;
        } else {
            back_result = super.onKeyDown(keyCode, event);
        }
        return back_result;
    }

    /**
     * Time of the last accepted delete press in elapsedRealtime milliseconds; starting at 0 lets
     * the first press pass the 500 ms check.
     */
    long lastClickTime = 0;


}
