/*
 * Checks DownloadTask.download against a local HttpServer that serves a 5000-byte random file. A
 * Range request from an offset gets 206 and the rest of the file, and an offset past the end gets
 * 416. With ranges false, every request gets 200 and the whole body. The tests start with the
 * target file absent, partial, empty or whole, and expect the same bytes on disk each time. The
 * listener must record one onComplete per download.
 */
package com.obmenia.sdk.utils.download;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** DownloadTask against a file server that honours byte ranges (or, when told, answers 200 with the whole file). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * Filled in setUp from Random(1), so every run serves the same bytes.
     */
    private final byte[] apk = new byte[5000];
    /**
     * Only ending events are recorded; progress is ignored, so the list shows how often each
     * download ended and how.
     */
    private final List<String> events = new ArrayList<>();
    private boolean ranges = true;
    private HttpServer http;
    private String url;
    private File file;

    private final DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onProgress(int total, int progress) {
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(apk);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/game.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0, to = apk.length - 1, code = 200;
            if (ranges && range != null) {
                // matches must run before group can be read. An open range such as bytes=2000-
                // leaves group 2 empty, so to stays 4999 and 3000 bytes are sent with 206.
                Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
                m.matches();
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
                code = 206;
            }
            // A whole file asks for bytes=5000-, so from (5000) is past to (4999), and the server
            // answers 416 with no body.
            if (from > to) {
                ex.sendResponseHeaders(416, -1);
            } else {
                ex.sendResponseHeaders(code, to - from + 1);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(apk, from, to - from + 1);
                } catch (java.io.IOException ignored) {
                    // the client read only the headers
                }
            }
            ex.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/game.apk";
        file = File.createTempFile("game", ".apk");
        // Only the name is kept, so the first download starts with no file on disk.
        file.delete();
    }

    @After
    public void tearDown() {
        http.stop(0);
        file.delete();
    }

    private void onDisk(int length) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk, 0, length);
        }
    }

    @Test
    public void downloadsResumesAndCompletesOnce() throws Exception {
        // Cancelling before any download must neither throw nor report onCancel; the final event
        // list holds no cancel.
        new DownloadTask().cancel(); // nothing to cancel yet

        new DownloadTask().download(url, file, listener);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        onDisk(2000); // a partial file is resumed
        new DownloadTask().download(url, file, listener);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        onDisk(0); // an empty one too
        new DownloadTask().download(url, file, listener);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // The 416 answer for a file that is already whole must still end in onComplete, which is
        // the fourth complete below.
        new DownloadTask().download(url, file, listener); // already whole
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList("complete", "complete", "complete", "complete"), events);
    }

    @Test
    public void aWholeBodyReplacesThePartialFile() throws Exception {
        // The server now ignores Range and returns all 5000 bytes with 200. The task must write
        // them over the 2000 on disk, not after them, which would give 7000 bytes.
        ranges = false;
        onDisk(2000);
        new DownloadTask().download(url, file, listener);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList("complete"), events);
    }
}
