/*
 * Every download test starts from a clean download state, with a new local file server, a
 * broadcast recorder and a created save folder; tearDown then stops the server.
 */
package com.beltefen.adupsbrowser;

import static com.beltefen.adupsbrowser.DownloadTest.*;

import android.app.Application;

import com.beltefen.adupsbrowser.utils.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** What the download tests share: a fresh download state, a file server, the broadcasts and the folder. */
abstract class DownloadFixture {
    Application app;
    FileServer server;
    Actions actions;
    String folder;

    @Before
    public void setUp() throws Exception {
        resetDownloadState();
        app = RuntimeEnvironment.getApplication();
        server = new FileServer();
        actions = new Actions(app);
        folder = UrlUtils.getDownloadSavePath(app);
        new File(folder).mkdirs();
    }

    @After
    public void tearDown() {
        // Releasing every held response lets server threads blocked mid-response finish before the
        // server stops.
        server.holds.values().forEach(CountDownLatch::countDown);
        server.server.stop(0);
    }
}
