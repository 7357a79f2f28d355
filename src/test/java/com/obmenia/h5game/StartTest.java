package com.obmenia.h5game;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.h5game.activity.SplashActivity;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 (start, refused permissions) and job 28 (deep link). */
public class StartTest extends AppTestBase {

    /**
     * Setting the component makes both the launcher and the deep-link intents target
     * SplashActivity.
     */
    private static ActivityController<SplashActivity> splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class,
                intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Waits (the X5 fallback and the splash's one-second timer) until the activity starts MainActivity. */
    private static Intent mainStartedBy(final Activity activity) throws Exception {
        final Intent[] main = {null};
        waitFor("MainActivity", () -> {
            // Each poll advances the main looper 100 ms, so the splash's timer can fire.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next;
            // Drains every started activity, since others may be queued ahead of MainActivity. It
            // stops at the first MainActivity.
            while (main[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    main[0] = next;
                }
            }
            return main[0] != null;
        });
        return main[0];
    }

    /**
     * Denies the last request as if one permission was asked; the result array has one entry.
     */
    private static void deny(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view found by its resource name in the tagged dialog, then idles so the click's
     * work runs.
     */
    private static void click(Activity activity, String dialogTag, String idName) {
        Fragment dialog = dialog(activity, dialogTag);
        dialog.getView().findViewById(RUtils.addRInfo(activity, "id", idName)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherGoesThroughPermissionsAndX5ToTheLoginDialog() throws Exception {
        server();
        SplashActivity splash = splash(launcher()).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        grantAsked(splash);
        Intent next = mainStartedBy(splash);
        assertTrue(splash.isFinishing());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("login dialog", () -> dialog(main, "logindialog") != null);
        // A normal start fetches the domain config exactly once.
        assertEquals(1, server.count("update"));
    }

    @Test
    public void refusedPermissionIsExplainedAskedAgainThenSentToSettings() throws Exception {
        // refused, then "cancel" in the explanation: the splash closes
        ActivityController<SplashActivity> first = splash(launcher()).setup();
        deny(first.get());
        View content = dialog(first.get(), "showRequestDialog").getView();
        assertTrue(texts(content).contains("权限设置"));
        assertTrue(texts(content).contains("当前游戏缺少必要的写入储存卡权限,请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权"));
        // Resource ids are used as named.
        click(first.get(), "showRequestDialog", "buer_tv_dialog_lift");
        assertTrue(first.get().isFinishing());
        // The first splash is destroyed so its dialog does not get in the way of the second run.
        first.destroy();

        // refused four times: "OK" asks again three times, then opens the app's settings page
        SplashActivity splash = splash(launcher()).setup().get();
        // Four denials: rounds 0 to 2 lead to a new request; round 3 opens the settings page
        // instead.
        for (int i = 0; i < 4; i++) {
            ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            deny(splash);
            click(splash, "showRequestDialog", "buer_tv_dialog_right");
            // Identity comparison: a new request object means the permission was asked again.
            assertEquals(i < 3, asked != shadowOf(splash).getLastRequestedPermission());
        }
        ShadowActivity.IntentForResult settings;
        // Skips other activities started for a result. If no settings intent is queued, settings
        // becomes null and the test fails here.
        do {
            settings = shadowOf(splash).getNextStartedActivityForResult();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));
        assertEquals(Uri.fromParts("package", splash.getPackageName(), null), settings.intent.getData());
        // granted there: back in the app the start goes on
        grantAll();
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        mainStartedBy(splash);
    }

    @Test
    public void commonDialogShownTwiceBeforeItIsSeenIsAddedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = CommonDialog.getInstance().setContent("权限设置");
        dialog.show(activity.getFragmentManager(), "twice");
        activity.getFragmentManager().executePendingTransactions();
        dialog.show(activity.getFragmentManager(), "twice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialogs(activity).size());
    }

    @Test
    public void deepLinkOpensTheGameScreen() {
        ActivityController<SplashActivity> link = splash(new Intent(Intent.ACTION_VIEW, Uri.parse("beh5game://open")));
        // Not task root, as when the app is already running. The deep link still starts
        // MainActivity in a new task.
        shadowOf(link.get()).setIsTaskRoot(false);
        link.create();
        Intent next = shadowOf(link.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(link.get().isFinishing());

        // the launcher icon tapped again while the game runs only closes the extra splash
        ActivityController<SplashActivity> again = splash(launcher());
        shadowOf(again.get()).setIsTaskRoot(false);
        again.create();
        // Nothing is started; the extra splash just finishes.
        assertNull(shadowOf(again.get()).getNextStartedActivity());
        assertTrue(again.get().isFinishing());
    }
}
