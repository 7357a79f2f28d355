/*
 * Opens real-name verification from the account centre. A submission with a field empty is refused
 * with that field's toast. A refused ID number leaves the session's fcm at 0. An accepted one
 * sends setFcm with the name, sets fcm and adult to 1 in the session, and hides the registration
 * link. Tapping that link afterwards only gives a toast.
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

/** Job 9: real-name verification from the account centre (setFcm). */
public class AuthenticationTest extends AppTestBase {

    @Test
    public void verifyFromAccountCentre() throws Exception {
        server().addAccount("rn_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "rn_user1", "pwd1234");
        userCentre(main, 0);
        waitFor("account centre", () -> dialog(main, "accountDialog") != null);
        View registration = find(dialog(main, "accountDialog").getView(), "buer_tv_registration");
        registration.performClick();
        waitFor("real-name dialog", () -> dialog(main, "authenticationDialog") != null);
        View dlg = dialog(main, "authenticationDialog").getView();
        TextView name = find(dlg, "buer_et_authentication"), id = find(dlg, "buer_et_input_id");
        View submit = find(dlg, "buer_btn_submit");

        submit.performClick();
        assertEquals("请输入真实姓名", getTextOfLatestToast());
        name.setText("张三");
        submit.performClick();
        assertEquals("请输入身份证号", getTextOfLatestToast());
        // This number and the accepted one differ only in their final digit.
        id.setText("110105199003071234"); // wrong check digit
        submit.performClick();
        // The refusal toast is waited for, not read at once, because it appears after the tap
        // returns.
        waitFor("refused", () -> "身份证号码不正确".equals(getTextOfLatestToast()));
        // The refusal leaves the session's fcm value at 0.
        assertEquals(0, BaseInfo.gSessionObj.getInfo().getFcm());

        id.setText("110105199003071239");
        submit.performClick();
        waitFor("verified", () -> "认证成功".equals(getTextOfLatestToast()) && dialog(main, "authenticationDialog") == null);
        assertEquals("rn_user1 张三", server().lastRequest("setFcm").get("uname") + " " + server().lastRequest("setFcm").get("truename"));
        // Both flags are joined into one string, so a failure shows the two values together.
        assertEquals("1 1", BaseInfo.gSessionObj.getInfo().getFcm() + " " + BaseInfo.gSessionObj.getInfo().getAdult());
        assertEquals(View.GONE, registration.getVisibility());
        // The link is hidden but performClick still runs its listener. The idle lets posted work
        // finish before the toast and the absent dialog are checked.
        registration.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该账户已完成实名验证", getTextOfLatestToast());
        assertNull(dialog(main, "authenticationDialog"));
    }
}
