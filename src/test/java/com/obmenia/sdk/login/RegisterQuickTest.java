/*
 * Tests quick registration from the login dialog's register screen, using the account and password
 * the screen generates. Registration logs the user in, opens a success dialog showing those
 * credentials and saves a screenshot to the media store; entering the game closes that dialog. A
 * second test checks that registering without accepting the agreement is refused without a `reg`
 * request.
 */
package com.obmenia.sdk.login;

import android.provider.MediaStore;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: quick register — generated account, reg, the success dialog and its screenshot, logged in. */
public class RegisterQuickTest extends LoginTestBase {

    @Test
    public void registerAndLogIn() throws Exception {
        MainActivity main = startMain();
        View root = registerView(main);
        // Read before registering, since the success dialog and the request must show these same
        // values.
        final String uname = text(root, "buer_account_login_account"), pwd = text(root, "buer_account_login_password");
        click(root, "buer_cb_accept_agreement");
        click(root, "buer_account_login_reg");
        waitFor("registered and logged in", () -> BeSdk.getInstance().getUser() != null
                && uname.equals(BeSdk.getInstance().getUser().getUsername()) && dialog(main, "giftBagDialog") != null);
        // The password sent with `reg` is exactly the one displayed.
        assertEquals(pwd, server().lastRequest("reg").get("pwd"));

        View done = dialog(main, "giftBagDialog").getView();
        assertEquals("注册成功", text(done, "buer_tv_top_title"));
        assertEquals(uname, text(done, "buer_account_hint"));
        assertEquals(pwd, text(done, "buer_psd_hint"));
        waitFor("screenshot", () -> "截图已存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // The screenshot counts as saved when the last content insert targets external images.
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(main.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(saved.size() - 1).getUri());
        assertNull(dialog(main, "logindialog"));
        assertTrue(gameUrl(main).contains("uname=" + uname));

        // Entering the game closes the success dialog; the assert reads it straight after the
        // click.
        click(done, "buer_btn_entergame_afterregsuc");
        assertNull(dialog(main, "giftBagDialog"));
    }

    @Test
    public void uncheckedAgreementIsRefused() throws Exception {
        MainActivity main = startMain();
        View root = registerView(main);
        // Captured so an unchanged count afterwards proves no `reg` request went out.
        int regs = server().count("reg");
        assertFalse(((android.widget.CheckBox) v(root, "buer_cb_accept_agreement")).isChecked());
        click(root, "buer_account_login_reg");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        // The pause gives any stray request time to reach the server before the count is compared.
        Thread.sleep(300);
        assertEquals(regs, server().count("reg"));
        assertNotNull(dialog(main, "logindialog"));
    }

    /** The login dialog's register screen, once the generated account has arrived. */
    private static View registerView(MainActivity main) throws Exception {
        final View root = root(main, "logindialog");
        // The dialog may open on either screen; the shared toggle switches to register only when
        // the register button is absent.
        if (root.findViewById(RUtils.addRInfo(main, "id", "buer_account_login_reg")) == null) {
            click(root, "buer_tv_registeraccount");                // "账号注册"
        }
        // The generated account arrives asynchronously, so both fields must be non-empty before
        // the screen is used.
        waitFor("generated account", () -> !text(root, "buer_account_login_account").isEmpty()
                && !text(root, "buer_account_login_password").isEmpty());
        return root;
    }
}
