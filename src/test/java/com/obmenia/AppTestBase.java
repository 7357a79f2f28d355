package com.obmenia;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.h5game.activity.SplashActivity;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.stub.SdkServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it is joined, against the SDK server stand-in on the port the settings name.
 * Each test class runs in its own JVM (surefire reuseForks=false), so the SDK's singletons start fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by all tests in this JVM. It is started once by server() and never stopped here.
     */
    protected static SdkServer server;

    protected static SdkServer server() throws Exception {
        // Test runs sharing this machine take the port in turn: wait for it (5 min at most).
        for (long end = System.currentTimeMillis() + 300000; server == null; ) {
            try {
                // Only BindException is retried; any other failure from start propagates at once.
                server = new SdkServer().start(SdkServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    // After 300000 ms, which is 5 min, the last BindException is rethrown.
                    throw e;
                }
                // Waits 1 s between tries.
                Thread.sleep(1000);
            }
        }
        return server;
    }

    /** Idles the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs only tasks that are already due and does not move the clock, so delayed posts
            // stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            // A null result counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached after 20000 ms, which is 20 s, without the condition holding.
        throw new AssertionError("timed out waiting for " + what);
    }

    /** As waitFor, but the main looper's clock also moves on with real time, as a user waits on a screen. */
    public static void waitInRealTime(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each turn moves the looper clock 50 ms and sleeps 50 ms, so looper time keeps rough
            // pace with real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void grantAll() {
        // Granted up front, so the screens' permission checks pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** Grants each permission the activity asks for, as the user would, until it asks no more. */
    public static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest last = null;
        // Stops when there is no request, or when the last request is the same object as before,
        // meaning nothing new was asked after the grant.
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != last) {
            last = request;
            System.out.println("permissions asked: " + java.util.Arrays.toString(request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            // Lets the activity's follow-up run, which may ask for more.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches the game screen as the splash screen hands on to it, and waits for the SDK's init. */
    protected MainActivity startMain() throws Exception {
        return startMainScreen().get();
    }

    /** As startMain, keeping the controller so a test can recreate the screen. */
    protected ActivityController<MainActivity> startMainScreen() throws Exception {
        // The server and the permissions must be ready before setup, which runs through to resume
        // at once.
        server();
        grantAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The login dialog appearing is taken as the sign that SDK init has finished.
        waitFor("login dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(activity, "logindialog") != null;
            }
        });
        return controller;
    }

    public static Fragment dialog(Activity activity, String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is found by tag but not added counts as absent.
        return f != null && f.isAdded() ? f : null;
    }

    /** The visible dialog fragments of an activity. */
    public static List<DialogFragment> dialogs(Activity activity) {
        List<DialogFragment> list = new ArrayList<>();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Only dialog fragments whose dialog exists and is showing are counted.
            if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                list.add((DialogFragment) f);
            }
        }
        return list;
    }

    /** Texts of the visible TextViews (and buttons, edit fields) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (((TextView) view).getHint() != null) {
                out.add("[" + ((TextView) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws a window's decor view to target/NAME.png. */
    public static File savePng(View decor, String name) throws Exception {
        // At least 1x1, since createBitmap rejects a zero size, which an unlaid view would give.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written to the directory named by the build.dir property, else to "target" relative to
        // the working directory.
        File file = new File(System.getProperty("build.dir", "target"), name + ".png");
        // The result of mkdirs is ignored; a failure shows up as the FileOutputStream error.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Logs in as the player does: the login dialog's account tab, name and password typed, the login button. */
    public static void loginAs(Activity activity, final String uname, String pwd) throws Exception {
        View v = dialog(activity, "logindialog").getView();
        // Without the account field another tab is showing, and this click switches to account
        // login.
        if (v.findViewById(RUtils.addRInfo(activity, "id", "buer_et_account_login_account")) == null) {
            v.findViewById(RUtils.addRInfo(activity, "id", "buer_tv_registeraccount")).performClick(); // "账号登录"
        }
        ((TextView) v.findViewById(RUtils.addRInfo(activity, "id", "buer_et_account_login_account"))).setText(uname);
        ((TextView) v.findViewById(RUtils.addRInfo(activity, "id", "buer_et_account_login_password"))).setText(pwd);
        v.findViewById(RUtils.addRInfo(activity, "id", "buer_btn_login_account")).performClick();
        // Done only when the current user has this name, not on any login.
        waitFor("login of " + uname, () -> BeSdk.getInstance().getUser() != null
                && uname.equals(BeSdk.getInstance().getUser().getUsername()));
    }

    /** A local URL where nothing listens: connections to it are refused. */
    public static String closedUrl() throws java.io.IOException {
        // Port 0 picks a free port. The socket closes on return, which leaves the port unbound.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /** The view with that id name under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String idName) {
        // Ids are resolved by name at run time. The cast is unchecked, so a wrong T fails at the
        // caller's assignment.
        return (T) root.findViewById(RUtils.addRInfo(root.getContext(), "id", idName));
    }

    public static String textOf(View root, String idName) {
        return ((TextView) find(root, idName)).getText().toString();
    }

    /** Row i of a list as its adapter binds it (rows below the fold have no child view). */
    public static View rowOf(android.widget.ListView list, int i) {
        // With no convertView a fresh row is built, so rows outside the visible part work too.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the float button (user centre) and, when row >= 0, its menu row (0 account, 1 service, 2 gifts, 3 logout). */
    public static View userCentre(final Activity activity, int row) throws Exception {
        find(com.obmenia.sdk.floatView.FloatWindow.getInstance().getContentView(), "img_floatwindows").performClick();
        waitFor("user centre", () -> dialog(activity, "userCenterDialog") != null);
        android.widget.ListView list = find(dialog(activity, "userCenterDialog").getView(), "buer_user_center_lv");
        if (row >= 0) {
            // getChildAt indexes only the visible children, so a row below the fold passes a null
            // view.
            list.performItemClick(list.getChildAt(row), row, row);
        }
        return list;
    }

    /** Sets a manifest meta-data value of the app (as a channel build has it); call before the SDK starts. */
    public static void setMetaData(String key, Object value) {
        android.content.pm.ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // metaData is null when the manifest has none.
        if (app.metaData == null) {
            app.metaData = new android.os.Bundle();
        }
        if (value instanceof Boolean) {
            app.metaData.putBoolean(key, (Boolean) value);
        } else {
            // Any other value is stored as its string form, so 123 becomes "123".
            app.metaData.putString(key, String.valueOf(value));
        }
    }
}
