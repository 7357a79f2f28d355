/*
 * Tests the change-password flow reached through user centre, account and change password. A
 * successful change shows a success toast and a countdown dialog; when the countdown ends, the
 * test expects an `unlogin` request, no current user, the login dialog back, the other dialogs
 * closed and a blank game page. A refusals test covers the local checks and the server's rejection
 * of a wrong old password. A recreation test checks that the `Timer-` threads started by the
 * change stop, and that logout still happens.
 */
package com.obmenia.sdk.login;

import android.view.View;
import android.widget.ListView;

import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 7: change password — `password`, the "log in again" countdown dialog, logged out. */
public class ChangePasswordTest extends LoginTestBase {

    @Test
    public void changeThenLoggedOut() throws Exception {
        server().addAccount("cp_user1", "oldpwd11", null);
        MainActivity main = startMain();
        loginAs(main, "cp_user1", "oldpwd11");
        View change = openChange(main);
        type(change, "buer_old_psd", "oldpwd11");
        type(change, "buer_new_psd", "newpwd22");
        type(change, "buer_again_new_psd", "newpwd22");
        click(change, "buer_btn_login_account");
        // Polled because the change request is answered asynchronously.
        waitFor("countdown dialog", () -> dialog(main, "TwLogoutAfterUpdataAccountDialog") != null);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        View notice = dialog(main, "TwLogoutAfterUpdataAccountDialog").getView();
        assertTrue(texts(notice).toString(), texts(notice).contains("密码修改成功!\n为了账号的安全,请使用新密码重新登录!"));
        // Only the prefix is checked, since the remaining seconds in the countdown text change.
        assertTrue(texts(notice).toString(), texts(notice).toString().contains("返回登录("));

        // Taken once the countdown dialog shows, so the logout must add at least one `unlogin`
        // request after it.
        int unlogins = server().count("unlogin");
        waitFor("logged out", () -> server().count("unlogin") > unlogins && BeSdk.getInstance().getUser() == null
                && dialog(main, "logindialog") != null);
        assertEquals(null, dialog(main, "TwLogoutAfterUpdataAccountDialog"));
        assertEquals(null, dialog(main, "changePsdDialog"));
        assertEquals(null, dialog(main, "accountDialog"));
        // Logging out resets the game WebView to a blank page.
        assertEquals("about:blank", gameUrl(main));
        // Logging in with the new password proves the server stored it.
        loginAs(main, "cp_user1", "newpwd22");
    }

    @Test
    public void refusals() throws Exception {
        server().addAccount("cp_user2", "oldpwd11", null);
        MainActivity main = startMain();
        loginAs(main, "cp_user2", "oldpwd11");
        View change = openChange(main);
        // All fields are empty: the toast is read straight after the click, so this refusal
        // happens locally, with the old password checked first.
        click(change, "buer_btn_login_account");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(change, "buer_old_psd", "oldpwd11");
        type(change, "buer_new_psd", "newpwd22");
        // The confirmation differs from the new password, which is refused locally before any
        // request.
        type(change, "buer_again_new_psd", "newpwd23");
        click(change, "buer_btn_login_account");
        assertEquals("您两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        // A wrong old password with matching new passwords gets through the local checks; only the
        // server refuses it, hence the wait.
        type(change, "buer_old_psd", "wrongpwd");
        type(change, "buer_again_new_psd", "newpwd22");
        click(change, "buer_btn_login_account");
        waitFor("refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(dialog(main, "changePsdDialog"));
        // The refusal leaves the user logged in.
        assertEquals("cp_user2", BeSdk.getInstance().getUser().getUsername());
    }

    /** The countdown of a dialog whose screen is recreated (e.g. a configuration change) does not run on. */
    @Test
    public void recreatedCountdownLeavesNoTimerRunning() throws Exception {
        server().addAccount("cp_user3", "oldpwd11", null);
        ActivityController<MainActivity> screen = startMainScreen();
        MainActivity main = screen.get();
        loginAs(main, "cp_user3", "oldpwd11");
        View change = openChange(main);
        type(change, "buer_old_psd", "oldpwd11");
        type(change, "buer_new_psd", "newpwd22");
        type(change, "buer_again_new_psd", "newpwd22");
        // A snapshot of the live threads, so only threads started by the click are counted
        // afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        click(change, "buer_btn_login_account");
        waitFor("countdown dialog", () -> dialog(main, "TwLogoutAfterUpdataAccountDialog") != null);
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // `Timer-` is the default name prefix of a `java.util.Timer` thread.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        assertTrue(!timers.isEmpty());

        // `recreate` destroys the activity and builds a new one, as on a configuration change.
        MainActivity again = screen.recreate().get();
        // Every timer thread seen before recreation must stop being alive.
        waitInRealTime("old countdown ended", () -> timers.stream().noneMatch(Thread::isAlive));
        // Logout must still complete, with no countdown dialog on the new activity.
        waitInRealTime("logged out", () -> BeSdk.getInstance().getUser() == null
                && dialog(again, "TwLogoutAfterUpdataAccountDialog") == null);
    }

    /** User centre → account → change password. */
    private static View openChange(MainActivity main) throws Exception {
        // Each step waits, because every dialog here appears asynchronously after the step before
        // it.
        BeApi.getInstance().accountCenter(main);
        waitFor("user centre", () -> dialog(main, "userCenterDialog") != null);
        ListView items = (ListView) dialog(main, "userCenterDialog").getView().findViewById(RUtils.addRInfo(main, "id", "buer_user_center_lv"));
        // Position 0 is the user centre's first row, which opens the account dialog; a null view
        // and id 0 suffice because only the list's item click is needed.
        items.performItemClick(null, 0, 0);
        waitFor("account dialog", () -> dialog(main, "accountDialog") != null);
        click(dialog(main, "accountDialog").getView(), "buer_change_psd");
        waitFor("change password dialog", () -> dialog(main, "changePsdDialog") != null);
        return dialog(main, "changePsdDialog").getView();
    }
}
