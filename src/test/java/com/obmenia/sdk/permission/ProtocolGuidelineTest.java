/*
 * Checks the agreement gate that runs before the SDK starts up. With BUER_PROTOCOL_GUIDELINE in
 * the SDK params, ProtocolGuideline shows the agreement page in a dialog, and neither the update
 * request nor the media check is sent until the player agrees. Agreeing saves GUIDELINE as true
 * and runs the continuation passed to show. Refusing finishes the activity and exits the process
 * with status 0. Once GUIDELINE is saved, show runs the continuation at once. The last test agrees
 * after the activity is recreated and still expects the continuation to run.
 */
package com.obmenia.sdk.permission;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: with BUER_PROTOCOL_GUIDELINE set the agreement shows first and nothing is sent before it; agree goes on to init, refuse quits. */
public class ProtocolGuidelineTest extends AppTestBase {

    private static String guideline() throws Exception {
        String url = server().baseUrl() + "/html/xieyi.html";
        // The gate reads the page URL from the SDK params, so each test calls this before the
        // dialog is shown.
        BeSdk.getInstance().getSDKParams().put("BUER_PROTOCOL_GUIDELINE", url);
        return url;
    }

    private static View view(Activity activity, String name) {
        return dialog(activity, "ProtocolGuideline").getView().findViewById(RUtils.addRInfo(activity, "id", name));
    }

    @Test
    public void agreeingGoesOnToTheSdkInit() throws Exception {
        String url = guideline();
        // Granting permissions up front keeps any permission prompt out from between start-up and
        // the agreement.
        grantAll();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("agreement", () -> dialog(main, "ProtocolGuideline") != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(url, shadowOf((WebView) view(main, "buer_wb_dialog_content")).getLastLoadedUrl());
        // The wait and the idle give any start-up request time to go out, so the zero counts below
        // show the gate held it back.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.count("update"));
        assertEquals(0, server.count("/media/check"));

        // The right button agrees; the media check and the login dialog follow, and update is sent
        // once.
        view(main, "buer_tv_dialog_right").performClick();
        waitFor("login dialog", () -> dialog(main, "logindialog") != null && server.count("/media/check") > 0);
        assertNull(dialog(main, "ProtocolGuideline"));
        assertEquals(1, server.count("update"));
        assertTrue((Boolean) SPUtils.get(main, "GUIDELINE", false));
    }

    @Test
    public void refusingQuitsAndAgreedOnceIsNotAskedAgain() throws Exception {
        guideline();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] ran = {false};
        ProtocolGuideline.show(game, () -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        SecurityManager old = System.getSecurityManager();
        // System.exit now throws instead of ending the test run. checkPermission is left open so
        // the old manager can be set back, and checkExit reports the status, here 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The left button refuses.
            view(game, "buer_tv_dialog_lift").performClick();
            fail("refusing did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(game.isFinishing());
        assertFalse(ran[0]);

        SPUtils.put(game, "GUIDELINE", true);
        // With the flag saved, show runs the continuation synchronously, so ran is already true
        // without idling the looper.
        ProtocolGuideline.show(game, () -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void agreeingAfterTheScreenIsRecreatedGoesOn() throws Exception {
        String url = guideline();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        final boolean[] ran = {false};
        ProtocolGuideline.show(screen.get(), () -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is rebuilt on the new activity; it must load the page again and still call
        // the continuation that was given to the old one.
        Activity game = screen.recreate().get(); // e.g. rotated
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(url, shadowOf((WebView) view(game, "buer_wb_dialog_content")).getLastLoadedUrl());
        view(game, "buer_tv_dialog_right").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
        assertTrue((Boolean) SPUtils.get(game, "GUIDELINE", false));
        assertNull(dialog(game, "ProtocolGuideline"));
    }
}
