/*
 * Tests phone-code login. The test switches to the phone screen, requests a code, types the code
 * the server recorded for that phone and logs in; the resulting user name is the phone number
 * prefixed with `m`. A refusals test covers a login before any code was requested, a malformed
 * number and a wrong code.
 */
package com.obmenia.sdk.login;

import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.floatView.FloatWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 3: phone login — get_login_phone_code, the code typed, check_login_phone_code, logged in. */
public class PhoneLoginTest extends LoginTestBase {

    @Test
    public void codeThenLogin() throws Exception {
        MainActivity main = startMain();
        View root = root(main, "logindialog");
        click(root, "buer_tv_phonelogin");                        // "手机登录"
        type(root, "buer_phonenum_input", "13800138000");
        click(root, "buer_btn_getverificationcode");
        waitFor("code sent", () -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send, the button stays disabled while its countdown runs.
        assertFalse(v(root, "buer_btn_getverificationcode").isEnabled());   // counting down

        type(root, "buer_verificationcode_input", server().lastCode("13800138000"));
        click(root, "buer_btn_login_phonenum");
        // Polled, since the check and login are answered asynchronously.
        waitFor("login", () -> BeSdk.getInstance().getUser() != null
                && "m13800138000".equals(BeSdk.getInstance().getUser().getUsername()));
        assertNull(dialog(main, "logindialog"));
        assertTrue(gameUrl(main).contains("uname=m13800138000"));
        assertTrue(FloatWindow.getInstance().isShowing());
    }

    @Test
    public void refusals() throws Exception {
        MainActivity main = startMain();
        View root = root(main, "logindialog");
        int checks = server().count("check_login_phone_code");
        click(root, "buer_tv_phonelogin");
        type(root, "buer_phonenum_input", "13800138001");
        type(root, "buer_verificationcode_input", "123456");
        click(root, "buer_btn_login_phonenum");                   // no code asked for yet
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // An unchanged count shows the check request was never sent.
        assertEquals(checks, server().count("check_login_phone_code"));

        type(root, "buer_phonenum_input", "12345");
        click(root, "buer_btn_getverificationcode");
        waitFor("bad phone", () -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected number does not start the countdown, so the button is enabled again.
        assertTrue(v(root, "buer_btn_getverificationcode").isEnabled());    // may try again at once

        type(root, "buer_phonenum_input", "13800138001");
        click(root, "buer_btn_getverificationcode");
        waitFor("code sent", () -> server().lastCode("13800138001") != null
                && "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Prefixing `x` makes the code wrong while it keeps the real code's digits.
        type(root, "buer_verificationcode_input", "x" + server().lastCode("13800138001"));
        click(root, "buer_btn_login_phonenum");
        waitFor("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the login dialog open.
        assertNotNull(dialog(main, "logindialog"));
    }
}
