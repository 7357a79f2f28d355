package com.obmenia.sdk.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.LoginDialog_tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 12 (buer_ISTENCENT, no app ids): LoginDialog_tencent's quick register, account and phone views → logged in. */
public class TencentDialogTest extends LoginTestBase {

    @Test
    public void fastregAccountAndPhoneLogTheGameIn() throws Exception {
        // Set before startMain, so the login dialog it opens is LoginDialog_tencent.
        setMetaData("buer_ISTENCENT", true);
        final MainActivity main = startMain();
        assertTrue(dialog(main, "logindialog") instanceof LoginDialog_tencent);

        // No account on the device yet: quick register, with the account the stand-in generated (fastreg).
        final View reg = root(main, "logindialog");
        // The generated account fills in asynchronously. Reading the field earlier could give an
        // empty name.
        waitFor("generated account", () -> ((TextView) v(reg, "buer_account_login_account")).length() > 0);
        String uname = ((TextView) v(reg, "buer_account_login_account")).getText().toString();
        click(reg, "buer_account_login_reg");
        // The agreement box starts unchecked here, so the first click is refused with a toast and
        // no reg request is sent.
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        // Expects no reg request at all so far in this method, not merely no new one.
        assertEquals(0, server().count("reg"));
        ((CheckBox) v(reg, "buer_cb_accept_agreement")).setChecked(true);
        click(reg, "buer_account_login_reg");
        loggedIn(main, uname);

        // Logged out, the dialog opens on the account view with the remembered account.
        BeApi.getInstance().logout(main);
        final View account = reopened(main);
        assertEquals(uname, ((TextView) v(account, "buer_account_login_account")).getText().toString());
        click(account, "buer_btn_login_account");
        loggedIn(main, uname);
        assertEquals(uname, server().lastRequest("login").get("uname"));

        // Phone login: the verification button opens the phone dialog; the SMS code logs in.
        BeApi.getInstance().logout(main);
        click(reopened(main), "buer_img_verificationcode");
        // The phone dialog replaces the login dialog. Both conditions keep it from being read
        // while the login dialog is still closing.
        waitFor("phone dialog", () -> dialog(main, "2") != null && dialog(main, "logindialog") == null);
        View phone = root(main, "2");
        type(phone, "buer_phonenum_input", "13800138012");
        click(phone, "buer_btn_getverificationcode");
        waitFor("code sent", () -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is looked up by the same number typed above, so the two must match.
        type(phone, "buer_verificationcode_input", server().lastCode("13800138012"));
        click(phone, "buer_btn_login_phonenum");
        // A phone login yields the user name "m" followed by the number.
        loggedIn(main, "m13800138012");
        assertNull(dialog(main, "2"));
    }

    private View reopened(final MainActivity main) throws Exception {
        // Logout does not take effect at once. This waits until the user is cleared and the same
        // dialog class is shown again.
        waitFor("login dialog again", () -> BeSdk.getInstance().getUser() == null
                && dialog(main, "logindialog") instanceof LoginDialog_tencent);
        return root(main, "logindialog");
    }

    /** The game is told (onLoginResult loads the game page for the user) and the login dialog is gone. */
    private void loggedIn(final MainActivity main, final String uname) throws Exception {
        // gameUrl can be null before the game page loads. String.valueOf makes it "null", so
        // contains does not throw.
        waitFor("login of " + uname, () -> BeSdk.getInstance().getUser() != null
                && uname.equals(BeSdk.getInstance().getUser().getUsername())
                && String.valueOf(gameUrl(main)).contains("uname=" + uname));
        assertNull(dialog(main, "logindialog"));
    }
}
