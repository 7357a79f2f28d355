/*
 * Logs in with an account that has no phone bound. The bind dialog is opened from the account
 * centre and closed. It is then reached a second way, through the upgrade link, whose hint dialog
 * leads to the same binding. The test checks the empty-field toasts and that a code other than the
 * one sent is refused. The code the server sent binds the phone, the session's bindPhone becomes
 * 1, and the binding link then only shows a toast.
 */
package com.obmenia.sdk.dialog;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.net.status.BaseInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Job 8: account centre → bind phone: bind_phone_code → bind_phone; the account shows bound. */
public class BindPhoneTest extends AppTestBase {

    @Test
    public void bindPhoneFromAccountCentre() throws Exception {
        server().addAccount("bp_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "bp_user1", "pwd1234");
        userCentre(main, 0);
        waitFor("account centre", () -> dialog(main, "accountDialog") != null);
        View account = dialog(main, "accountDialog").getView();
        find(account, "buer_tv_binding_phone").performClick();
        waitFor("bind dialog", () -> dialog(main, "bindingPhoneDialog") != null);
        // The dialog is closed first, so the second route must open it again.
        find(dialog(main, "bindingPhoneDialog").getView(), "buer_iv_close_dia").performClick();
        // The upgrade needs a bound phone: its hint dialog leads to the same binding.
        final View upgrade = find(account, "buer_tv_account_upgrade");
        // Waits for both the closed dialog and the visible upgrade link, since each settles after
        // the click returns.
        waitFor("upgrade offered", () -> dialog(main, "bindingPhoneDialog") == null && upgrade.getVisibility() == View.VISIBLE);
        upgrade.performClick();
        waitFor("hint", () -> dialog(main, "accountUpgradeHintDialog") != null);
        find(dialog(main, "accountUpgradeHintDialog").getView(), "buer_btn_upgrade_account").performClick();
        waitFor("bind dialog", () -> dialog(main, "bindingPhoneDialog") != null && dialog(main, "accountUpgradeHintDialog") == null);
        View bind = dialog(main, "bindingPhoneDialog").getView();
        TextView phone = find(bind, "buer_account_phone"), code = find(bind, "buer_et_input_code");
        final View getCode = find(bind, "buer_btn_get_code"), ok = find(bind, "buer_btn_bind_phone");

        // Empty fields are refused with their hints, a code the stand-in did not send with its message.
        getCode.performClick();
        // Get-code with no phone is refused at once, before any request.
        assertEquals("请输入手机号", getTextOfLatestToast());
        phone.setText("13800001111");
        // With a phone but no code, the bind button is refused on the code.
        ok.performClick();
        assertEquals("请输入验证码", getTextOfLatestToast());
        getCode.performClick();
        waitFor("code sent", () -> "验证码已发送".equals(getTextOfLatestToast()) && !getCode.isEnabled());
        // The code request carries the typed phone and the logged-in user's name.
        assertEquals("13800001111 bp_user1", server().lastRequest("bind_phone_code").get("phone") + " " + server().lastRequest("bind_phone_code").get("uname"));
        // Picks a code sure to differ from the one sent: if the sent code was 000000 it types
        // 111111, else 000000.
        code.setText("000000".equals(server().lastCode("13800001111")) ? "111111" : "000000");
        ok.performClick();
        waitFor("wrong code refused", () -> "验证码错误".equals(getTextOfLatestToast()));

        code.setText(server().lastCode("13800001111"));
        ok.performClick();
        waitFor("bound", () -> "手机绑定成功".equals(getTextOfLatestToast()) && dialog(main, "bindingPhoneDialog") == null);
        // The binding is written into the shared session, where the account centre reads it.
        assertEquals(1, BaseInfo.gSessionObj.getInfo().getBindPhone());
        // The account view held from before is reused. Its binding link now shows the
        // already-bound toast and opens no dialog.
        find(account, "buer_tv_binding_phone").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该账户已绑定手机", getTextOfLatestToast());
        assertNull(dialog(main, "bindingPhoneDialog"));
    }
}
