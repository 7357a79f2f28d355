/*
 * Follows a version update from the check to the install intent. An update answer of type 3 opens
 * a VersionUpdateDialog that cannot be closed. Confirming starts DownLoadService, which queues the
 * APK with DownloadManager and shows DownLoadDialog. The completion broadcast then shows the
 * install button and starts an ACTION_VIEW intent with a content URI. The test plays
 * DownloadManager's part by writing the file and setting the shadow request's sizes and status. It
 * also checks type 2 as closable and type 1 as a download without a dialog. A second test checks
 * that bursts of changes are polled once per second.
 */
package com.obmenia.sdk.versionupdates;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: forcedUpdate → VersionUpdateDialog → DownLoadService → ApkDownloader → DownLoadDialog → install intent. */
public class UpdateTest extends AppTestBase {
    /**
     * Set by the first test before view is used; view looks up dialogs shown on this activity.
     */
    private MainActivity main;

    private View view(String tag, String id) {
        return dialog(main, tag).getView().findViewById(RUtils.addRInfo(main, "id", id));
    }

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        server().setUpdate("gsjl_v2", "3");
        main = startMain();
        waitFor("update dialog", () -> dialog(main, "versionUpdateDialog") != null);
        Fragment update = dialog(main, "versionUpdateDialog");
        assertEquals("发现新版本 gsjl_v2，请更新后继续游戏", ((TextView) view("versionUpdateDialog", "buer_tv_version_upgrade")).getText().toString());
        assertEquals(View.GONE, view("versionUpdateDialog", "buer_iv_close_dia").getVisibility()); // forced: no close
        assertFalse(((android.app.DialogFragment) update).isCancelable());

        view("versionUpdateDialog", "buer_tv_confirm").performClick();
        waitFor("download dialog", () -> dialog(main, "downLoadDialog") != null && dialog(main, "versionUpdateDialog") == null);
        Application app = RuntimeEnvironment.getApplication();
        // The confirm tap only asks for the service; the test takes that intent and runs the
        // service itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());

        // The platform's part: its downloads provider is there, and DownloadManager fetches the file.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Registers the downloads provider package before the service is started, so it is present
        // when the service runs.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // Delivers the captured start intent to a new service instance with flags 0 and start id
        // 1.
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor c = manager.query(new DownloadManager.Query());
        c.moveToFirst();
        // The id of the one queued request links the shadow request, the completion broadcast and
        // the install URI.
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(server().baseUrl() + "/download/gsjl_v2.apk", request.getUri().toString());
        // The APK is fetched straight from the test server, so the test can write what
        // DownloadManager would have saved.
        byte[] apk = read(new URL(request.getUri().toString()).openStream());

        request.setTotalSize(apk.length);
        // Half the bytes with status RUNNING: for a length L, L/2 of L is what the dialog must
        // show as 50%.
        request.setBytesSoFar(apk.length / 2);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // A change on the platform's downloads table is what makes the dialog read the progress
        // again.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        waitFor("progress", () -> "50%".equals(((TextView) view("downLoadDialog", "buer_tv_percent")).getText().toString()));

        // The shadow manager writes no file, so the test puts one at the request's destination for
        // the provider to find.
        try (FileOutputStream out = new FileOutputStream(new File(request.getDestination().getPath()))) {
            out.write(apk);
        }
        request.setBytesSoFar(apk.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // As on a device, the progress poll sees 100% and the service stops before the completion broadcast.
        waitFor("service stopped", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Stopping the service starts no install; installing waits for the completion broadcast
        // with this id.
        assertNull(shadowOf(app).peekNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor("install button", () -> view("downLoadDialog", "buer_tv_confirm").getVisibility() == View.VISIBLE);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The install gets a content URI under the app's provider, not a file path, and the flag
        // below grants the installer read access.
        assertEquals("content://com.obmenia.shj.gsjl.buer.assistProvider/download/gsjl_v2.apk", uri.toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The query returns the file's name and its full size, which shows the URI maps to the
        // file just written.
        Cursor file = app.getContentResolver().query(uri, null, null, null, null); // the provider finds the download
        file.moveToFirst();
        assertEquals("gsjl_v2.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));

        // The player taps "install" again: the same package is offered.
        view("downLoadDialog", "buer_tv_confirm").performClick();
        assertEquals(uri, shadowOf(app).getNextStartedActivity().getData());
        // One tap starts one install intent.
        assertNull(shadowOf(app).getNextStartedActivity());

        // An optional update ("2") can be closed without downloading; a silent one ("1") downloads with no dialog.
        server().setUpdate("gsjl_v3", "2");
        UpdateChecker.getInstance().check(main);
        waitFor("optional update", () -> dialog(main, "versionUpdateDialog") != null);
        view("versionUpdateDialog", "buer_iv_close_dia").performClick();
        waitFor("closed", () -> dialog(main, "versionUpdateDialog") == null);
        server().setUpdate("gsjl_v4", "1");
        UpdateChecker.getInstance().check(main);
        waitFor("silent download", () -> shadowOf(app).peekNextStartedService() != null);
        Intent silent = shadowOf(app).getNextStartedService();
        // The silent download's service intent carries the APK URL as its task id and "1" as its
        // task type.
        assertEquals(server().baseUrl() + "/download/gsjl_v4.apk", silent.getStringExtra(ApkDownloader.KEY_TASK_ID));
        assertEquals("1", silent.getStringExtra(ApkDownloader.KEY_TASK_TYPE));
        assertNull(dialog(main, "versionUpdateDialog"));

        // CommonUtils.install offers a downloaded package the same way.
        CommonUtils.install(new File(request.getDestination().getPath()), app);
        assertEquals(uri, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void progressIsPolledOncePerSecondHoweverOftenTheDownloadChanges() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        // sendMessage and the delayed and post variants all pass through sendMessageAtTime, so
        // this override counts every message the observer sends and lets none of them run.
        ProgressObserver observer = new ProgressObserver(new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent.incrementAndGet();
                return true;
            }
        });
        for (int i = 0; i < 3; i++) {
            // Three changes in a row must lead to a single poll.
            observer.onChange(false);
        }
        waitFor("first poll", () -> sent.get() > 0);
        Thread.sleep(200);
        // 200 ms later, still inside the second, the count has not grown.
        assertEquals(1, sent.get());
        observer.notifyComplete();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
