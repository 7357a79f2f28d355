/*
 * Logs in with an account that has a phone number and opens the account centre. There the upgrade
 * link appears once the state check (accountUp with type 1) has answered. The test then fills the
 * upgrade dialog one field at a time, checking each refusal toast, and fetches a code to the
 * phone. Upgrading to up_user2 (accountUp with type 2) closes both centres and opens the re-login
 * dialog. Its button logs out to the login dialog, and a login with the new name and password
 * follows.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Job 10: account upgrade: accountUp state check, accountUpCode, accountUp → the re-login dialog. */
public class AccountUpgradeTest extends AppTestBase {

    @Test
    public void upgradeThenLogInWithTheNewAccount() throws Exception {
        // The third argument is the phone the upgrade code is sent to; lastCode reads that code
        // back later.
        server().addAccount("up_user1", "pwd1234", "13900002222");
        final MainActivity main = startMain();
        loginAs(main, "up_user1", "pwd1234");
        userCentre(main, 0);
        waitFor("account centre", () -> dialog(main, "accountDialog") != null);
        final View upgrade = find(dialog(main, "accountDialog").getView(), "buer_tv_account_upgrade");
        // The link is waited for, not checked at once, because it turns visible only after the
        // accountUp check answers.
        waitFor("upgrade offered", () -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals("1", server().lastRequest("accountUp").get("type"));
        upgrade.performClick();
        waitFor("upgrade dialog", () -> dialog(main, "accountUpgradeDialog") != null);
        View dlg = dialog(main, "accountUpgradeDialog").getView();
        TextView name = find(dlg, "buer_account_input_account"), pwd = find(dlg, "buer_et_ungraccount_password");
        final TextView code = find(dlg, "buer_verificationcode_input"), getCode = find(dlg, "buer_btn_getverificationcode");
        View ok = find(dlg, "buer_btn_upgrade_account");

        // Each tap with a field missing is refused with the toast for the first empty field, in
        // the order account, password, code.
        ok.performClick();
        assertEquals("请输入账号", getTextOfLatestToast());
        name.setText("up_user2");
        ok.performClick();
        assertEquals("请输入密码", getTextOfLatestToast());
        pwd.setText("newpwd88");
        ok.performClick();
        assertEquals("请输入手机验证码", getTextOfLatestToast());
        getCode.performClick();
        // After sending, the get-code button is disabled, so the wait requires both the toast and
        // the disabled state.
        waitFor("code sent", () -> "验证码已成功发送".equals(getTextOfLatestToast()) && !getCode.isEnabled());
        // The code is read from what the server recorded for that phone, so it is the one that was
        // sent.
        code.setText(server().lastCode("13900002222"));
        Thread.sleep(350); // typing the code: taps within 300 ms of the last are dropped
        ok.performClick();

        // Upgraded: the centre closes and the re-login dialog shows; its button logs out to the login dialog.
        waitFor("re-login dialog", () -> dialog(main, "logoutAfterUpdataAccountDialog") != null
                && dialog(main, "accountDialog") == null && dialog(main, "userCenterDialog") == null);
        // Both values are joined into one string, so a failure shows the type and the name
        // together.
        assertEquals("2 up_user2", server().lastRequest("accountUp").get("type") + " " + server().lastRequest("accountUp").get("uname"));
        View relogin = dialog(main, "logoutAfterUpdataAccountDialog").getView();
        assertEquals("账号升级成功!\n为了账号的安全,请使用新账密重新登录!", textOf(relogin, "buer_tv_back_login_notify"));
        find(relogin, "buer_tv_back_login").performClick();
        // An unlogin count of 1 shows the re-login button ended the session at the server, not
        // only on screen.
        waitFor("login dialog", () -> dialog(main, "logindialog") != null && server().count("unlogin") == 1);
        assertNull(BeSdk.getInstance().getUser());

        loginAs(main, "up_user2", "newpwd88"); // the new account works
    }
}
