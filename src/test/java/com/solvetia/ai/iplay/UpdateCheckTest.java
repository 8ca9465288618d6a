/*
 * Checks the app's update check against the stub server: one test installs an older version and
 * waits for the download, the other checks the same version by hand. The test subscribes to the
 * default EventBus for DownloadInfo and LatestVersionEvent and collects them in a copy-on-write
 * list, so Await can read it while events are added.
 */
package com.solvetia.ai.iplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solvetia.ai.iplay.util.FileUtils;
import com.solvetia.ai.iplay.model.DownloadInfo;
import com.solvetia.ai.iplay.util.UpdateManager;

import ev.player.model.LatestVersionEvent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The update check against apk.json (versioncode 3 for com.livtv.livetv). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final List<Object> events = new CopyOnWriteArrayList<>();
    private MyApplication app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(DownloadInfo info) {
        events.add(info);
    }

    @Subscribe
    public void onEvent(LatestVersionEvent event) {
        events.add(event);
    }

    /**
     * Changes the versionCode Robolectric reports for the app's own package, so the app sees that
     * installed version.
     */
    private void installedVersion(int versionCode) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    /**
     * First collected DownloadInfo whose status is not 2, or null; the download test waits for it
     * and then expects status 1.
     */
    private DownloadInfo finished() {
        for (Object e : events) {
            if (e instanceof DownloadInfo && ((DownloadInfo) e).getDownloadStatus() != 2) {
                return (DownloadInfo) e;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsDownloadedAtStartAndItsMd5Matches() {
        installedVersion(2);
        app.initData();
        Await.until("download finished", () -> finished() != null, 30000);
        DownloadInfo done = finished();
        assertEquals(1, done.getDownloadStatus());
        assertEquals("com.livtv.livetv", done.getPkgName());
        File apk = new File(done.getFilePath());
        assertTrue(apk.length() > 0);
        // The md5 that FileUtils.getMd5 gives for the path must equal the md5 computed over the
        // downloaded file.
        String expected = FileUtils.getMd5(done.getFilePath());
        assertNotNull(expected);
        assertEquals(expected, FileUtils.getFileMd5(apk));
    }

    @Test
    public void theSameVersionCheckedByHandSaysLatestAndDownloadsNothing() {
        app.initData();
        app.requestAppVersion(1);
        Await.until("latest version event", () -> !events.isEmpty());
        // Runs 300 ms more so that a late second event would make the size check fail.
        Await.run(300);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof LatestVersionEvent);
        assertFalse(new File(UpdateManager.getInstance().getApkPath("com.livtv.livetv")).exists());
    }
}
