package com.obmenia.sdk.utils.crash;

import android.os.Environment;

import com.obmenia.AppTestBase;
import com.obmenia.sdk.net.service.BaseService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 24: an uncaught exception reaches CrashHandler (installed by the application), whose report CrashLog uploads;
 *  when the upload fails the report is kept in crash_log.ini. */
public class CrashLogTest extends AppTestBase {

    @Test
    public void uncaughtExceptionIsUploadedOrKept() throws Exception {
        server();
        // Mounted storage is needed for the report to be written to crash_log.ini when the upload
        // fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The application installs CrashHandler at start, so no init call is needed here.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        crash("boom in the game loop");
        assertEquals(1, server().count("/sdk/crash"));
        Map<String, String> sent = server().lastRequest("/sdk/crash");
        assertEquals("2", sent.get("type"));
        assertTrue(sent.get("content"), sent.get("content").contains("java.lang.IllegalStateException: boom in the game loop"));
        assertTrue(sent.get("content").startsWith("ErrorTime(1.0.4)"));
        // null means nothing was kept on disk after a successful upload.
        assertNull(CrashLog.readCrashLog(RuntimeEnvironment.getApplication())); // uploaded, not kept

        // The log server cannot be reached: the report is written to the device's storage.
        String domain = BaseService.COMMON_DOMAIN_BDLOGS;
        // Nothing listens on port 1 of the loopback, so the connection is refused and the upload
        // fails quickly.
        BaseService.COMMON_DOMAIN_BDLOGS = "http://127.0.0.1:1";
        try {
            crash("boom while offline");
        } finally {
            BaseService.COMMON_DOMAIN_BDLOGS = domain;
        }
        // Still 1: the offline crash never reached the server.
        assertEquals(1, server().count("/sdk/crash"));
        String kept = CrashLog.readCrashLog(RuntimeEnvironment.getApplication());
        assertTrue(kept, kept.contains("java.lang.IllegalStateException: boom while offline"));

        // After the report, the handler found at init gets the exception (on a device it ends the process).
        Throwable[] passedOn = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        // init takes the current default handler, the one set just above, as the one to pass
        // exceptions on to after reporting.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        crash("boom passed on");
        assertEquals("boom passed on", passedOn[0].getMessage());
    }

    private static void crash(final String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        // The report is made on the crashing thread. Once it ends the upload or write is done, and
        // the 20 s limit keeps a hang from blocking forever.
        t.join(20000);
    }
}
