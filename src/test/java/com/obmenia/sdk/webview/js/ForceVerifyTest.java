/*
 * Calls the h5And bridge of a logged-in game's page and follows the real-name check it starts.
 * forceVerify shows AuthenticationNoticeDialog. Choosing to wait sends the page's callback "0"
 * under forceVerify's first argument. Verifying goes through AuthenticationDialog and setFcm, and
 * the callback then gets "1" and an age. Once the account is verified, a later call answers "1" at
 * once, with no dialog and no second setFcm.
 */
package com.obmenia.sdk.webview.js;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.R;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.utils.RUtils;
import com.u2020.sdk.x5.H5X5CacheWebVew;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9 from the game: h5And.forceVerify → AuthenticationNoticeDialog → AuthenticationDialog → setFcm → the page's
 * callback gets {"whereFrom":"1","age":..}; leaving gives "0"; once verified the answer comes without a dialog.
 */
public class ForceVerifyTest extends AppTestBase {

    @Test
    public void realNameFromTheGame() throws Exception {
        server().addAccount("rn_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "rn_user1", "pwd1234");
        // The game's WebView sits inside the first child of llGame; its h5And interface is the
        // object the page calls.
        final WebView web = (WebView) ((H5X5CacheWebVew) ((ViewGroup) main.findViewById(R.id.llGame)).getChildAt(0)).getView();
        final WebJs js = (WebJs) shadowOf(web).getJavascriptInterface("h5And");

        // The player leaves: "稍后认证".
        onBridge(() -> js.forceVerify("afterlogin", "onVerify"));
        waitFor("notice", () -> dialog(main, "AuthenticationNoticeDialog") != null);
        tap(view(main, "AuthenticationNoticeDialog", "btn_wait_autonym"));
        // The callback is a javascript: URL that calls the named function with an object keyed by
        // forceVerify's first argument.
        waitFor("fail callback", () -> "javascript:onVerify({\"afterlogin\":\"0\"})".equals(shadowOf(web).getLastLoadedUrl()));

        // "立即认证", name and id number typed, submitted.
        onBridge(() -> js.forceVerify("beforepay", "onVerify"));
        waitFor("notice", () -> dialog(main, "AuthenticationNoticeDialog") != null);
        tap(view(main, "AuthenticationNoticeDialog", "btn_autonym"));
        waitFor("real-name dialog", () -> dialog(main, "authenticationDialog") != null);
        ((TextView) view(main, "authenticationDialog", "buer_et_authentication")).setText("张三");
        ((TextView) view(main, "authenticationDialog", "buer_et_input_id")).setText("110101200001010010");
        tap(view(main, "authenticationDialog", "buer_btn_submit"));
        // The expected age is worked out at run time as the current calendar year minus 2000, so
        // the assertion stays correct in later years.
        final String done = "javascript:onVerify({\"beforepay\":\"1\",\"age\":\"" + (Calendar.getInstance().get(Calendar.YEAR) - 2000) + "\"})";
        waitFor("success callback", () -> done.equals(shadowOf(web).getLastLoadedUrl()));
        // setFcm carries the typed name together with the logged-in account's user name.
        assertEquals("张三 rn_user1", server().lastRequest("setFcm").get("truename") + " " + server().lastRequest("setFcm").get("uname"));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        waitFor("dialogs closed", () -> dialogs(main).isEmpty());

        // Verified: answered at once, no dialog, no age.
        onBridge(() -> js.forceVerify("beforepay", "onVerify"));
        waitFor("callback", () -> "javascript:onVerify({\"beforepay\":\"1\"})".equals(shadowOf(web).getLastLoadedUrl()));
        assertNull(dialog(main, "AuthenticationNoticeDialog"));
        // The count is still one: the third call was answered from the saved verification without
        // a server call.
        assertEquals(1, server().count("setFcm"));
    }

    private static View view(Activity activity, String dialog, String id) {
        return dialog(activity, dialog).getView().findViewById(RUtils.addRInfo(activity, "id", id));
    }

    /** A tap as the player makes it: only on a button that is shown. */
    private static void tap(View v) {
        // A tap on a hidden button fails here instead of firing a click the player could not make.
        assertTrue(v.isShown());
        v.performClick();
    }

    private static void onBridge(Runnable call) throws InterruptedException {
        // Page calls reach the bridge off the main thread, so the call runs on a thread named
        // JavaBridge. join only waits for forceVerify to return, which is why the dialogs are
        // awaited afterwards.
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        t.join();
    }
}
