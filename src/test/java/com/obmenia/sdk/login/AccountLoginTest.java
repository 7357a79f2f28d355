/*
 * Robolectric tests of account login, driven through the SDK's login dialog the way a player
 * would, with the shared helpers for finding, typing into and clicking views. The first test logs
 * in with auto-login ticked, then builds a second and a third `MainActivity` in the same test to
 * exercise the following starts. The test server's request counts and `AccountStore` live on
 * across those activities, so login counts are captured before each step and compared after it.
 * The last test only measures the two login base views.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Job 2: account login, the game page, the remembered account and the next start's auto-login. */
public class AccountLoginTest extends LoginTestBase {

    @Test
    public void loginThenAutoLoginOnNextStart() throws Exception {
        server().addAccount("acc_user1", "pass1234", null);
        MainActivity main = startMain();
        View root = root(main, "logindialog");
        click(root, "buer_tv_registeraccount");                  // "账号登录"
        // Ticking auto-login is what makes the next start show the countdown popup instead of the
        // login dialog.
        click(root, "buer_cb_auto_login");
        loginAs(main, "acc_user1", "pass1234");

        assertNull(dialog(main, "logindialog"));
        String url = gameUrl(main);
        // The game page URL must start with the server's base URL plus the game path and a `uid`
        // query, and carry the user name.
        assertTrue(url, url.startsWith(server().baseUrl() + "/game/index.html?uid=") && url.contains("uname=acc_user1"));
        assertTrue(FloatWindow.getInstance().isShowing());
        assertEquals("acc_user1", AccountStore.loadAccounts().get(0).getU());

        // Next start: the remembered account logs in by itself after the popup's countdown.
        int logins = server().count("login");
        // A fresh activity in the same test; the account remembered by the first login is what the
        // popup lists.
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow popup = autoLoginPopup();
        assertTrue(texts(popup.getContentView()).contains("acc_user1"));
        // Advancing the main looper's clock past the countdown fires it without waiting in real
        // time.
        idleMainLooper(4, TimeUnit.SECONDS);                     // the popup's 3 s countdown
        // Polled because the login answer arrives asynchronously; both the extra request and a
        // page loaded in the second activity are needed.
        waitFor("auto-login", () -> server().count("login") == logins + 1 && gameUrl(second) != null);
        assertTrue(gameUrl(second).contains("uname=acc_user1"));
        assertNull(dialog(second, "logindialog"));

        // And the start after: "switch account" leads back to the login dialog, the account filled in.
        final MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching account from the popup must stop its countdown.
        click(autoLoginPopup().getContentView(), "buer_btn_swi_account");
        waitFor("login dialog", () -> dialog(third, "logindialog") != null);
        // Three more seconds of looper time: had the cancelled countdown run on, the login count
        // would now be one higher.
        idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(logins + 1, server().count("login"));
        assertEquals("acc_user1", text(root(third, "logindialog"), "buer_et_account_login_account"));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
        server().addAccount("acc_user2", "pass1234", null);
        MainActivity main = startMain();
        int logins = server().count("login");
        View root = root(main, "logindialog");
        click(root, "buer_tv_registeraccount");
        type(root, "buer_et_account_login_account", "acc_user2");
        // An empty password is refused before any request is made.
        click(root, "buer_btn_login_account");                   // empty password: nothing is sent
        // The pause plus idling give any stray background request time to reach the server, so an
        // unchanged count means nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logins, server().count("login"));

        type(root, "buer_et_account_login_password", "wrong999");
        click(root, "buer_btn_login_account");
        // The server's refusal arrives asynchronously as a toast, and the dialog stays open.
        waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(dialog(main, "logindialog"));
    }

    @Test
    public void loginBaseViewsTakeTheShorterScreenSide() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // `side` is the shorter screen side; for example, a 480 by 800 screen gives 480.
        int side = (int) Math.min(RUtils.getScreenWidth(activity), RUtils.getScreenHeight(activity));
        // Offering only half of that side (240 in the example) checks that the views ignore the
        // parent's limit.
        int atMost = View.MeasureSpec.makeMeasureSpec(side / 2, View.MeasureSpec.AT_MOST);
        for (View v : new View[]{new LoginBaseView(activity), new LoginBaseView_tencent(activity)}) {
            v.measure(atMost, atMost);
            // Each view must measure `side` by `side` (480 by 480 in the example), even though the
            // spec allows at most half.
            assertEquals(side, v.getMeasuredWidth());
            assertEquals(side, v.getMeasuredHeight());
        }
    }

    /**
     * Waits until the application's latest popup is showing and its class's simple name is
     * `AutoLoginPopup`, then fetches that latest popup again to return it.
     */
    private static PopupWindow autoLoginPopup() throws Exception {
        waitFor("auto-login popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getClass().getSimpleName().equals("AutoLoginPopup");
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
