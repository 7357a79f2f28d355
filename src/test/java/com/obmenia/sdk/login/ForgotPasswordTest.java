/*
 * Tests the forgot-password flow. `openForget` reaches the forgot-password dialog from the login
 * dialog. `toSetPassword` fills in the account and its bound phone, asks for a code, reads that
 * code from the server's record of the last code sent, and submits it to open the set-password
 * dialog. The tests then reset the password and log in with it, go through the local and server
 * refusals in turn, and check that a screen recreation keeps the set-password dialog and the
 * account it resets.
 */
package com.obmenia.sdk.login;

import android.view.View;

import com.obmenia.h5game.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 6: forgot password — getpwd_mobile_code, getpwd_mobile_check, SetPsdDialog getpwd_mobile_reset, new password logs in. */
public class ForgotPasswordTest extends LoginTestBase {

    @Test
    public void resetThenLogIn() throws Exception {
        // The third argument is the phone number the forgot-password check compares against.
        server().addAccount("fp_user1", "oldpwd11", "13900139000");
        MainActivity main = startMain();
        toSetPassword(main, "fp_user1", "13900139000");

        View set = dialog(main, "setPsdDialog").getView();
        type(set, "buer_input_newpsd", "newpwd22");
        type(set, "buer_input_newpsd_again", "newpwd22");
        click(set, "buer_btn_set_psd");
        // A successful reset closes both dialogs.
        waitFor("reset", () -> dialog(main, "setPsdDialog") == null && dialog(main, "forgetPsdDialog") == null);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the server stored it.
        loginAs(main, "fp_user1", "newpwd22");
    }

    @Test
    public void refusals() throws Exception {
        server().addAccount("fp_user2", "oldpwd11", "13900139001");
        MainActivity main = startMain();
        View forget = openForget(main);
        // The local checks run in order (account, then phone, then code), and each toast is read
        // straight after the click, so no request is sent.
        click(forget, "buer_btn_get_code");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(forget, "buer_input_account", "fp_user2");
        click(forget, "buer_btn_get_code");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(forget, "buer_input_phone", "13900139002");
        click(forget, "buer_btn_bind_phone");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The typed phone differs from the bound one, so the server refuses the code request.
        click(forget, "buer_btn_get_code");                          // not the bound phone
        waitFor("refusal", () -> "手机号与该账号绑定的手机号不一致".equals(ShadowToast.getTextOfLatestToast()));

        type(forget, "buer_input_phone", "13900139001");
        click(forget, "buer_btn_get_code");
        waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A code that cannot match the one sent; the set-password dialog must not open.
        type(forget, "buer_et_input_code", "x");
        click(forget, "buer_btn_bind_phone");
        waitFor("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(main, "setPsdDialog"));

        // The server records the last code per phone, so the correct code can be typed in.
        type(forget, "buer_et_input_code", server().lastCode("13900139001"));
        click(forget, "buer_btn_bind_phone");
        waitFor("set password dialog", () -> dialog(main, "setPsdDialog") != null);
        View set = dialog(main, "setPsdDialog").getView();
        // An empty new password is refused locally.
        click(set, "buer_btn_set_psd");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(set, "buer_input_newpsd", "newpwd22");
        type(set, "buer_input_newpsd_again", "newpwd23");
        click(set, "buer_btn_set_psd");
        assertEquals("您两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        // A mismatch keeps the dialog open for another try.
        assertNotNull(dialog(main, "setPsdDialog"));
    }

    /** The new password is still set for the account when the screen is recreated (e.g. a configuration change). */
    @Test
    public void resetAfterRecreation() throws Exception {
        server().addAccount("fp_user3", "oldpwd11", "13900139003");
        ActivityController<MainActivity> screen = startMainScreen();
        MainActivity main = screen.get();
        toSetPassword(main, "fp_user3", "13900139003");

        // Recreated while the set-password dialog is showing; the new activity must show it again.
        MainActivity again = screen.recreate().get();
        waitFor("set password dialog again", () -> dialog(again, "setPsdDialog") != null);
        View set = dialog(again, "setPsdDialog").getView();
        type(set, "buer_input_newpsd", "newpwd33");
        type(set, "buer_input_newpsd_again", "newpwd33");
        click(set, "buer_btn_set_psd");
        waitFor("reset", () -> dialog(again, "setPsdDialog") == null);
        // The reset request still names the account entered before recreation.
        assertEquals("fp_user3", server().lastRequest("getpwd_mobile_reset").get("uname"));
    }

    /** The account login screen's "forgot password" link. */
    private static View openForget(MainActivity main) throws Exception {
        View root = root(main, "logindialog");
        // The forgot-password link exists only on the account login screen, so the test switches
        // there when the link is absent.
        if (root.findViewById(com.obmenia.sdk.utils.RUtils.addRInfo(main, "id", "buer_login_forget_password")) == null) {
            click(root, "buer_tv_registeraccount");                  // "账号登录"
        }
        click(root, "buer_login_forget_password");
        waitFor("forget password dialog", () -> dialog(main, "forgetPsdDialog") != null);
        return dialog(main, "forgetPsdDialog").getView();
    }

    /** Account and bound phone, the code sent to it: the set-password dialog opens. */
    private void toSetPassword(final MainActivity main, String account, String phone) throws Exception {
        View forget = openForget(main);
        type(forget, "buer_input_account", account);
        type(forget, "buer_input_phone", phone);
        click(forget, "buer_btn_get_code");
        // Waiting for the sent toast ensures the server has a code recorded before `lastCode` is
        // read.
        waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, "buer_et_input_code", server().lastCode(phone));
        click(forget, "buer_btn_bind_phone");
        waitFor("set password dialog", () -> dialog(main, "setPsdDialog") != null);
    }
}
