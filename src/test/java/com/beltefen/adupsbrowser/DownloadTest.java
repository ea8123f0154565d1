/*
 * Runs downloads end to end under Robolectric: a web page's DownloadListener starts
 * DownloadService, runNextService runs that intent, and the download task fetches from FileServer,
 * a JDK HttpServer on a free loopback port. Actions records the update, stop, finished and fail
 * broadcasts, and waitFor polls a condition while idling the main looper so broadcasts and toasts
 * get delivered. DownloadFixture and DownloadListTest import these helpers statically, and
 * resetDownloadState clears the static database helper and task map before each test. The tests
 * check free file names, Range headers, broadcasts, database rows and files on disk.
 */
package com.beltefen.adupsbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltefen.adupsbrowser.database.DownloadDaoImpl;
import com.beltefen.adupsbrowser.database.DownloadDbHelper;
import com.beltefen.adupsbrowser.downloadinfo.FileInfo;
import com.beltefen.adupsbrowser.downloadinfo.ThreadInfo;
import com.beltefen.adupsbrowser.service.DownloadRegistry;
import com.beltefen.adupsbrowser.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import mobilebrowser.explore.web.R;

/** A web page's download goes through DownloadService and DownloadTask. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends DownloadFixture {

    /** Files by last path segment; honours "bytes=a-b" (clamped) unless ignoreRange; under /nolength/ no length is sent. */
    static class FileServer {
        final HttpServer server;
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /**
         * The Range header of every request in arrival order, or the string "null" when none was
         * sent.
         */
        final List<String> ranges = new CopyOnWriteArrayList<>();
        /** A request from byte 0 of a file named here sends holdAfter bytes, then waits for the latch. */
        final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
        /**
         * Bytes sent before a held response waits on its latch.
         */
        volatile int holdAfter;
        /**
         * When set, a Range header is still recorded, but the whole file is sent with status 200.
         */
        volatile boolean ignoreRange;

        FileServer() throws Exception {
            // Port 0 takes any free port; url reads the real one back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool gives each request its own thread, so a response blocked on a latch
            // doesn't stall other requests.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                // The name is the last path segment, so /get/report.pdf and /v/clip.mp4 map to
                // their files; getPath leaves out the query string.
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] data = files.get(name);
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                OutputStream out = ex.getResponseBody();
                // end is inclusive: the last byte's index.
                int start = 0, end = data.length - 1;
                boolean ranged = range != null && !ignoreRange;
                if (ranged) {
                    // For "bytes=0-5000" on a 5000-byte file, start is 0 and end is clamped to
                    // 4999, so 5000 bytes go with status 206.
                    String[] p = range.substring("bytes=".length()).split("-");
                    start = Integer.parseInt(p[0]);
                    end = Math.min(Integer.parseInt(p[1]), end);
                }
                ex.sendResponseHeaders(ranged ? 206 : 200,
                        path.startsWith("/nolength/") ? 0 : end - start + 1);
                try {
                    CountDownLatch latch = holds.get(name);
                    int from = start;
                    // Only a request from byte 0 is held, so a resumed request with a later start
                    // is sent at once.
                    if (latch != null && start == 0) {
                        // For clip.mp4 with holdAfter 50,000, bytes 0 to 49,999 are flushed before
                        // the wait, and the rest follows from 50,000.
                        out.write(data, 0, from = holdAfter);
                        out.flush();
                        latch.await();
                    }
                    out.write(data, from, end + 1 - from);
                } catch (Exception ignored) {
                }
                ex.close();
            });
            server.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        /**
         * The random generator is seeded with the size, so equal sizes give equal bytes; the array
         * is returned so tests can compare it with the saved file.
         */
        byte[] add(String name, int size) {
            byte[] data = new byte[size];
            new Random(size).nextBytes(data);
            files.put(name, data);
            return data;
        }
    }

    /** The download broadcasts, as delivered on the main thread. */
    static class Actions extends BroadcastReceiver {
        final List<Intent> got = new CopyOnWriteArrayList<>();

        /**
         * Registered at construction for the four download actions; the fixture makes one per
         * test.
         */
        Actions(Context context) {
            IntentFilter filter = new IntentFilter("ACTION_UPDATE");
            filter.addAction("ACTION_STOP");
            filter.addAction("ACTION_FINISHED");
            filter.addAction("ACTION_FAIL");
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
        }

        /**
         * A new list of the intents with this action in arrival order, so clearing got later
         * doesn't change it.
         */
        List<Intent> of(String action) {
            List<Intent> list = new ArrayList<>();
            for (Intent i : got) if (i.getAction().equals(action)) list.add(i);
            return list;
        }
    }

    /**
     * The condition is checked first, then every 20 ms for up to 20 seconds, idling the main
     * looper each round so posted broadcasts and view updates run; past the deadline the test
     * fails with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Closes the DownloadDbHelper held in the static field instance, sets that field to null, then
     * empties DownloadService.downloadTasks, so no state from an earlier test is seen.
     */
    static void resetDownloadState() throws Exception {
        Field instance = DownloadDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DownloadDbHelper) instance.get(null)).close();
        instance.set(null, null);
        DownloadService.downloadTasks.clear();
    }

    /** Starts the app and taps the Google tile, which opens the web page. */
    static MainActivity openWebPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted startup work before the grid is searched for the tile.
        ShadowLooper.idleMainLooper();
        assertTrue(clickTile(main.findViewById(R.id.home_gridView), "Google"));
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * A depth-first search for a TextView whose text equals title, which then clicks its parent,
     * the tile; the result of that click decides whether the search stops.
     */
    private static boolean clickTile(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return ((View) view.getParent()).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickTile(((ViewGroup) view).getChildAt(i), title)) return true;
            }
        }
        return false;
    }

    /**
     * The DownloadListener the app set on the current fragment's WebView, read through
     * Robolectric's shadow, so tests can start downloads as a page would.
     */
    static DownloadListener downloadListener(MainActivity main) {
        WebView webView = main.currentFragment.getView().findViewById(R.id.webView);
        return shadowOf(webView).getDownloadListener();
    }

    /** Runs the service intent that the app started last. */
    static Intent runNextService(Application app) {
        // Each call consumes one started intent from Robolectric's queue and runs it on a newly
        // created service with startId 1.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    @Test
    public void pageDownloadIsSavedUnderFreeNameWithRowAndToast() throws Exception {
        byte[] data = server.add("report.pdf", 300_000);
        // An empty report.pdf already exists, so the download must pick another name.
        new File(folder + "report.pdf").createNewFile();
        MainActivity main = openWebPage();

        downloadListener(main).onDownloadStart(server.url("/get/report.pdf"), "ua",
                "attachment; filename=\"report.pdf\"", "application/pdf", data.length);
        assertEquals("ACTION_START", runNextService(app).getAction());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // posted after ACTION_FINISHED

        File saved = new File(folder + "report(1).pdf");
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        // Only the empty file and the download remain, so no part file is left behind.
        assertEquals(2, new File(folder).list().length);
        // The first range ends at the length itself, 300,000; the server clamps it to the last
        // byte, 299,999.
        assertEquals("bytes=0-" + data.length, server.ranges.get(0));
        List<ThreadInfo> rows = new DownloadDaoImpl(app).query("thread_info");
        assertEquals(1, rows.size());
        assertEquals("report(1).pdf", rows.get(0).getFileName());
        assertEquals(data.length, rows.get(0).getFinished());
        assertEquals(saved.getPath(), rows.get(0).getDownloadPath());
        assertEquals(saved.getPath(), actions.of("ACTION_FINISHED").get(0).getStringExtra("downloadPath"));
        // The first progress update reports 0.
        assertEquals(0, actions.of("ACTION_UPDATE").get(0).getIntExtra("progress", -1));
        assertEquals(0, actions.of("ACTION_FAIL").size());
        assertEquals(app.getString(R.string.toast_stored_in) + folder, ShadowToast.getTextOfLatestToast());
        // Once finished, the download's task is gone from the shared map.
        assertTrue(DownloadService.downloadTasks.isEmpty());
    }

    @Test
    public void largeFileComesInTenMegabyteRanges() throws Exception {
        // 10,485,760 bytes per range.
        int block = 10 * 1024 * 1024;
        byte[] data = server.add("big.zip", block + 1000);
        downloadListener(openWebPage()).onDownloadStart(server.url("/dl/big.zip"), "ua", null, "", data.length);
        runNextService(app);
        waitFor(() -> actions.of("ACTION_FINISHED").size() == 1);

        // The first range ends at block inclusive and the second starts one past it, so the two
        // cover all block + 1000 bytes without overlap.
        assertEquals(Arrays.asList("bytes=0-" + block, "bytes=" + (block + 1) + "-" + data.length), server.ranges);
        assertArrayEquals(data, Files.readAllBytes(new File(folder + "big.zip").toPath()));
    }

    @Test
    public void unknownLengthIsFetchedElseTheDownloadFails() throws Exception {
        byte[] data = server.add("song.mp3", 5000);
        DownloadListener listener = downloadListener(openWebPage());

        // no file name in Content-Disposition: the URL's; the length from the server
        listener.onDownloadStart(server.url("/get/song.mp3?id=3"), "ua", "inline", "audio/mpeg", -1);
        // The intent's FileInfo carries the name taken from the URL path.
        assertEquals("song.mp3", ((FileInfo) runNextService(app).getSerializableExtra("fileInfo")).getFileName());
        waitFor(() -> actions.of("ACTION_FINISHED").size() == 1);
        // "null" is the first request with no Range header; then one ranged request fetches the
        // 5000 bytes.
        assertEquals(Arrays.asList("null", "bytes=0-5000"), server.ranges);
        assertArrayEquals(data, Files.readAllBytes(new File(folder + "song.mp3").toPath()));

        // no length from the server; no server, length unknown or known (after retries)
        String[] urls = {server.url("/nolength/song.mp3"), "http://127.0.0.1:1/a.mp3", "http://127.0.0.1:1/a.mp3"};
        // Nothing answers on port 1, so even the third case, with a known length of 5000, ends in
        // ACTION_FAIL.
        long[] lengths = {-1, -1, 5000};
        for (int i = 0; i < urls.length; i++) {
            actions.got.clear();
            listener.onDownloadStart(urls[i], "ua", null, "audio/mpeg", lengths[i]);
            runNextService(app);
            waitFor(() -> actions.of("ACTION_FAIL").size() == 1);
            assertEquals(0, actions.of("ACTION_FINISHED").size());
        }
        // Failed downloads leave no file: only song.mp3 remains.
        assertEquals(1, new File(folder).list().length);
    }

    @Test
    public void downloadStoppedWhileWaitingForAFreeThreadNeverStarts() throws Exception {
        byte[] data = server.add("late.bin", 5000);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) DownloadRegistry.executor;
        // Completed tasks counted so far, the baseline for the wait below.
        long done = pool.getCompletedTaskCount();
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 6; i++) { // six downloads already running
            pool.execute(() -> {
                try {
                    // Each of these tasks blocks until busy is counted down.
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        downloadListener(openWebPage()).onDownloadStart(server.url("/f/late.bin"), "ua", null, "", data.length);
        Intent start = runNextService(app);
        // A copy of the start intent with ACTION_STOP, run as startId 2 while the download still
        // waits for a thread.
        Robolectric.buildService(DownloadService.class, new Intent(start).setAction("ACTION_STOP")).create().startCommand(0, 2);
        busy.countDown();
        // done + 7 means the six blockers and the queued download have all completed.
        waitFor(() -> pool.getCompletedTaskCount() == done + 7);

        // No request reached the server and no file was made.
        assertEquals(Collections.emptyList(), server.ranges);
        assertFalse(new File(folder + "late.bin").exists());
        assertTrue(DownloadService.downloadTasks.isEmpty());
    }

    @Test
    public void sameNameTwiceAtOnceEndsUnderTwoFreeNames() throws Exception {
        byte[] one = server.add("one", 4000), two = server.add("two", 6000);
        // Both files are held after 1000 bytes, so the two downloads of same.txt are in flight
        // together.
        server.holdAfter = 1000;
        server.holds.put("one", new CountDownLatch(1));
        server.holds.put("two", new CountDownLatch(1));
        DownloadListener listener = downloadListener(openWebPage());
        listener.onDownloadStart(server.url("/f/one"), "ua", "attachment; filename=same.txt", "", one.length);
        runNextService(app);
        listener.onDownloadStart(server.url("/f/two"), "ua", "attachment; filename=same.txt", "", two.length);
        runNextService(app);

        // one is released and finishes first, keeping same.txt; only then is two released, and it
        // ends as same(1).txt.
        server.holds.get("one").countDown();
        waitFor(() -> actions.of("ACTION_FINISHED").size() == 1);
        server.holds.get("two").countDown();
        waitFor(() -> actions.of("ACTION_FINISHED").size() == 2);
        assertArrayEquals(one, Files.readAllBytes(new File(folder + "same.txt").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(folder + "same(1).txt").toPath()));
        for (ThreadInfo row : new DownloadDaoImpl(app).query("thread_info")) {
            // Rows are matched to their download by the URL's ending.
            String name = row.getUrl().endsWith("two") ? "same(1).txt" : "same.txt";
            assertEquals(folder + name, row.getDownloadPath());
            assertEquals(name, row.getFileName());
        }
        // the broadcast names the file where the bytes are, as the list keeps that path for deleting
        assertEquals(folder + "same(1).txt", actions.of("ACTION_FINISHED").get(1).getStringExtra("downloadPath"));
    }
}
