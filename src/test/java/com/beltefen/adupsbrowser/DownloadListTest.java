/*
 * Drives the download list screen under Robolectric. Downloads are either started from a web page
 * against the local FileServer or seeded straight into the database with zero-filled files. The
 * list is then opened through the goDown entry of the menu popup. Each test clicks rows, the
 * progress area and the edit-mode controls, runs the service intent that a click started, and
 * checks icons, texts, broadcasts, database rows and files on disk. Loading and downloading run on
 * other threads, so waitFor polls while idling the main looper to let posted work reach the views.
 */
package com.beltefen.adupsbrowser;

import static com.beltefen.adupsbrowser.DownloadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.DownloadThreadInfoBean;
import com.beltefen.adupsbrowser.bean.DownloadThreadListBean;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.database.DownloadDaoImpl;
import com.beltefen.adupsbrowser.database.DownloadDbHelper;
import com.beltefen.adupsbrowser.downloadinfo.ThreadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.web.R;

/** The download list, opened from the menus. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest extends DownloadFixture {

    @Before
    public void makeListTopActivity() {
        // the list takes broadcasts while it is the top activity
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, DownloadListActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
    }

    /**
     * Length of the first part file whose name starts with clip.mp4.md, or -1 while none exists;
     * it shows how many bytes came before the held response blocks.
     */
    private long partSize() {
        File[] parts = new File(folder).listFiles((dir, name) -> name.startsWith("clip.mp4.md"));
        return parts.length == 0 ? -1 : parts[0].length();
    }

    /**
     * Resource id the ImageView's drawable was created from, as Robolectric's shadow records it.
     */
    private static int iconOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idling two seconds of clock runs delayed main-thread work before the menu is clicked. The
     * list is built from the intent that goDown started, so it gets that intent's extras. It
     * returns only once at least one row is shown, so callers need a download to exist or waitFor
     * times out.
     */
    private DownloadListActivity openList(MainActivity main, View menu) throws Exception {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        menu.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.goDown).performClick();
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.download_list)).getChildCount() > 0);
        return list;
    }

    private DownloadListActivity openListFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return openList(main, main.findViewById(R.id.menu_layout));
    }

    /**
     * Writes finished zero bytes under the name and inserts a thread_info row covering 0 to end
     * with that many finished, pointing at the file; finished equal to end gives a completed row,
     * as with b.apk at 3000 of 3000.
     */
    private File seed(String name, long end, long finished) throws Exception {
        File file = new File(folder + name);
        Files.write(file.toPath(), new byte[(int) finished]);
        ThreadInfo info = new ThreadInfo("7", "http://127.0.0.1/" + name, name, "", 0, end, finished);
        info.setDownloadPath(file.getPath());
        new DownloadDaoImpl(app).insert(info);
        return file;
    }

    @Test
    public void pageMenuListPausesAndResumesRunningDownload() throws Exception {
        // On a request from byte 0 the server sends 50,000 of the 200,000 bytes, then blocks on
        // the clip.mp4 latch, so the download is caught while running.
        byte[] data = server.add("clip.mp4", 200_000);
        server.holdAfter = 50_000;
        server.holds.put("clip.mp4", new CountDownLatch(1));
        MainActivity main = openWebPage();
        // The query string is not part of the name: the row below still reads clip.mp4.
        downloadListener(main).onDownloadStart(server.url("/v/clip.mp4?x=1"), "ua", null, "video/mp4", data.length);
        runNextService(app);
        waitFor(() -> partSize() == 50_000);

        // Opened from the web fragment's menu, not from the home screen.
        DownloadListActivity list = openList(main, main.currentFragment.getView().findViewById(R.id.menu_layout));
        View row = ((ListView) list.findViewById(R.id.download_list)).getChildAt(0);
        View control = row.findViewById(R.id.downloadControl_btn);
        assertEquals("clip.mp4", text(row, R.id.file_name_tv));
        assertEquals(R.drawable.video_img, iconOf(row.findViewById(R.id.fileIcon_img)));
        // download_stop marks a running download; once stopped it turns to download_down.
        assertEquals(R.drawable.download_stop, iconOf(control));

        row.findViewById(R.id.progress_layout).performClick();
        assertEquals("ACTION_STOP", runNextService(app).getAction());
        // The held response is released so the stopped task can end; after idling exactly one
        // ACTION_STOP has arrived.
        server.holds.get("clip.mp4").countDown();
        ShadowLooper.idleMainLooper();
        assertEquals(1, actions.of("ACTION_STOP").size());
        assertEquals(R.drawable.download_down, iconOf(control));

        // Cleared so that update index 0 below belongs to the resumed run.
        actions.got.clear();
        server.ignoreRange = true; // the whole file comes again: it is written from the start
        row.findViewById(R.id.progress_layout).performClick();
        assertEquals("ACTION_START", runNextService(app).getAction());
        waitFor(() -> control.getVisibility() == View.GONE);
        // 50,000 of 200,000 bytes were already saved, so the first update of the resumed run
        // reports 25.
        assertEquals(25, actions.of("ACTION_UPDATE").get(0).getIntExtra("progress", 0));
        // The second request is the resume; its Range starts at the 50,000 saved bytes even though
        // the server ignores it.
        assertEquals("bytes=50000-200000", server.ranges.get(1));
        assertArrayEquals(data, Files.readAllBytes(new File(folder + "clip.mp4").toPath()));
        String size = Formatter.formatFileSize(list, data.length);
        // A finished row shows the full size on both sides.
        assertEquals(size + "/" + size, text(row, R.id.FileSize_tv));

        // finished while the list was open: deleting the row with its file deletes the saved file
        row.performLongClick();
        // The long click enters edit mode; check_layout selects the row and
        // select_deletefile_layout ticks deleting the file as well.
        ShadowLooper.idleMainLooper();
        row.findViewById(R.id.check_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.findViewById(R.id.delete_btn).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.select_deletefile_layout).performClick();
        popup.findViewById(R.id.ok_btn).performClick();
        assertFalse(new File(folder + "clip.mp4").exists());
    }

    @Test
    public void resumedDownloadWhosePartIsCompleteEndsUnderAFreeName() throws Exception {
        // every byte is in the part, which was not renamed yet; the plain name is taken
        String id = new DownloadDaoImpl(app).insert(new ThreadInfo("7", "http://127.0.0.1/done.bin", "done.bin", "", 0, 3000, 1000));
        // The row records 1000 of 3000 bytes, yet the part file named with the row's id already
        // holds all 3000.
        Files.write(new File(folder + "done.bin.md" + id).toPath(), new byte[3000]);
        // The plain name is taken, so the finished file must go elsewhere.
        new File(folder + "done.bin").createNewFile();
        // One cached entry under the key DownloadThread links the row id to the part file name.
        DownloadThreadInfoBean part = new DownloadThreadInfoBean();
        part.setId(id);
        part.setDownload_file_name("done.bin.md" + id);
        DownloadThreadListBean parts = new DownloadThreadListBean();
        parts.setList(new ArrayList<>(Collections.singletonList(part)));
        BeanCache.save(app, "DownloadThread", parts);

        View row = ((ListView) openListFromHome().findViewById(R.id.download_list)).getChildAt(0);
        // Clicking the paused row's progress area starts the download service, which
        // runNextService then runs.
        row.findViewById(R.id.progress_layout).performClick();
        runNextService(app);
        waitFor(() -> actions.of("ACTION_FINISHED").size() == 1);
        // done.bin exists, so the first free name is done(1).bin; the file, the broadcast and the
        // row all carry that path.
        String saved = folder + "done(1).bin";
        assertEquals(3000, new File(saved).length());
        assertEquals(saved, actions.of("ACTION_FINISHED").get(0).getStringExtra("downloadPath"));
        assertEquals(saved, new DownloadDaoImpl(app).query("thread_info").get(0).getDownloadPath());
    }

    @Test
    public void rowsLoadedInTheBackgroundReachTheListOnTheMainThread() throws Exception {
        seed("a.zip", 100, 100);
        DownloadListActivity list;
        synchronized (DownloadDbHelper.getInstance(app)) { // the loading thread waits for the database
            // Inside the block the activity is built and idled while its rows cannot be read yet.
            list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
        }
        ListView listView = list.findViewById(R.id.download_list);
        // The main looper stops being idle once the loading thread posts its result to it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        assertEquals(0, listView.getAdapter().getCount()); // loaded, not handed over yet
        // Running the posted hand-over puts the one seeded row into the list.
        ShadowLooper.idleMainLooper();
        assertEquals(1, listView.getChildCount());
    }

    @Test
    public void listShowsRowsNewestFirstWithProgressSizesAndIcons() throws Exception {
        // 1,097,728 of 1,600,000 bytes is 68.6 percent, shown as progress 68.
        seed("a.zip", 1_600_000, 1_097_728);
        seed("b.apk", 3000, 3000);
        // An empty row shows 0/0 and, with its unknown extension, the unkown_img icon.
        seed("c.dat", 0, 0);
        DownloadListActivity list = openListFromHome();
        ListView listView = list.findViewById(R.id.download_list);

        assertEquals(3, listView.getChildCount());
        // Seeded last, shown first: c.dat, then b.apk, then a.zip.
        View c = listView.getChildAt(0), b = listView.getChildAt(1), a = listView.getChildAt(2);
        assertEquals("c.dat", text(c, R.id.file_name_tv));
        assertEquals("0/0", text(c, R.id.FileSize_tv));
        assertEquals(R.drawable.unkown_img, iconOf(c.findViewById(R.id.fileIcon_img)));
        assertEquals(R.drawable.install_img, iconOf(b.findViewById(R.id.fileIcon_img)));
        // The completed b.apk has no control button; the unfinished a.zip shows download_down.
        assertEquals(View.GONE, b.findViewById(R.id.downloadControl_btn).getVisibility());
        String kb3 = Formatter.formatFileSize(list, 3000);
        assertEquals(kb3 + "/" + kb3, text(b, R.id.FileSize_tv));
        assertEquals(R.drawable.compress_img, iconOf(a.findViewById(R.id.fileIcon_img)));
        assertEquals(68, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
        assertEquals(Formatter.formatFileSize(list, 1_097_728) + "/" + Formatter.formatFileSize(list, 1_600_000),
                text(a, R.id.FileSize_tv));
        assertEquals(R.drawable.download_down, iconOf(a.findViewById(R.id.downloadControl_btn)));
    }

    @Test
    public void editModeDeletesSelectedRowsAndTheirFilesWhenTicked() throws Exception {
        File zip = seed("a.zip", 100, 100);
        File apk = seed("b.apk", 100, 100);
        DownloadListActivity list = openListFromHome();
        ListView listView = list.findViewById(R.id.download_list);
        // A long click on any row enters edit mode and shows the delete bar.
        listView.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.findViewById(R.id.delete_layout).getVisibility());

        // one of two, box not ticked: the row goes, its file stays
        listView.getChildAt(1).findViewById(R.id.check_layout).performClick();
        // Row 1 is a.zip, since b.apk, seeded later, comes first; a second of clock lets delayed
        // work from the tick run before delete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.findViewById(R.id.delete_btn).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // With one row selected, the popup reads select1, the count 1, then select2.
        assertEquals(list.getString(R.string.download_select1) + 1 + list.getString(R.string.download_select2),
                text(popup, R.id.downloadDelete_tv));
        // OK is pressed without ticking the file box, so only the row and its database entry go.
        popup.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, listView.getChildCount());
        assertEquals("b.apk", text(listView.getChildAt(0), R.id.file_name_tv));
        assertTrue(zip.exists());
        assertEquals(1, new DownloadDaoImpl(app).query("thread_info").size());

        // the back icon selects all; with the box ticked the files go too
        list.findViewById(R.id.back).performClick();
        // Selecting all switches the back icon's background to bookmarks_select, and the popup
        // then reads select3.
        assertEquals(R.drawable.bookmarks_select,
                shadowOf(list.findViewById(R.id.back_img).getBackground()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.findViewById(R.id.delete_btn).performClick();
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(list.getString(R.string.download_select3), text(popup, R.id.downloadDelete_tv));
        // This time the file box is ticked, so b.apk's file is deleted along with its row.
        popup.findViewById(R.id.select_deletefile_layout).performClick();
        popup.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, listView.getChildCount());
        assertFalse(apk.exists());
        assertEquals(0, new DownloadDaoImpl(app).query("thread_info").size());
        // The emptied list shows gifView and leaves edit mode.
        assertEquals(View.VISIBLE, list.findViewById(R.id.gifView).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.delete_layout).getVisibility());
    }
}
