package com.obmenia.sdk.webview.js;

import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.h5game.R;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.model.SDKUser;
import com.u2020.sdk.x5.H5X5CacheWebVew;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21: after login the game page loads with the user's values; the page's h5And calls, made on
 * the WebView's own thread, reach BeApi on the UI thread, and results go back as javascript: calls.
 */
public class WebJsTest extends AppTestBase {

    @Test
    public void gamePageAndBridge() throws Exception {
        server().addAccount("h5_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "h5_user1", "pwd1234");
        SDKUser user = BeSdk.getInstance().getUser();
        final WebView web = (WebView) ((H5X5CacheWebVew) ((ViewGroup) main.findViewById(R.id.llGame)).getChildAt(0)).getView();
        // The game URL gets uid, the typed uname and the session id as token.
        assertEquals(BeSdk.getInstance().getSDKParams().getString("BUER_GAME_URL") + "?uid=" + user.getUserID()
                + "&uname=h5_user1&token=" + user.getSessionId(), shadowOf(web).getLastLoadedUrl());
        // Scripts run with the bridge, so an HTTPS page takes no plain-HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        final WebJs js = (WebJs) shadowOf(web).getJavascriptInterface("h5And");

        // Bad JSON is dropped; the good calls after it are the only ones sent.
        onBridge(() -> js.pay("{bad"));
        onBridge(() -> js.submitRoleData("no json"));
        onBridge(() -> js.submitRoleData("{dataType:3,roleID:'r1',roleName:'侠客',roleLevel:'10',serverID:'1',serverName:'一服'}"));
        waitFor("role data", () -> server().lastRequest("/sdk/report") != null && "role".equals(server().lastRequest("/sdk/report").get("do")));
        Map<String, String> role = server().lastRequest("/sdk/report");
        // The page's serverID reaches the report as serverId.
        assertEquals("3 侠客 10 1", role.get("dataType") + " " + role.get("roleName") + " " + role.get("roleLevel") + " " + role.get("serverId"));
        onBridge(() -> js.pay("{productId:'1',productName:'60元宝',price:6,buyNum:1,serverId:'1',serverName:'一服',"
                + "roleId:'r1',roleName:'侠客',orderID:'G1001'}"));
        waitFor("order", () -> server().count("order") == 1);
        Map<String, String> order = server().lastRequest("order");
        // oi is the game's orderID and oiM the price, 6.
        assertEquals("G1001 6 r1 h5_user1", order.get("oi") + " " + order.get("oiM") + " " + order.get("role_id") + " " + order.get("uname"));
        waitFor("pay dialog", () -> dialog(main, "payDialog") != null);

        onBridge(js::accountCenter);
        waitFor("user centre", () -> dialog(main, "userCenterDialog") != null);

        onBridge(js::logout);
        waitFor("logged out, page blanked", () -> server().count("unlogin") == 1 && BeSdk.getInstance().getUser() == null
                && "about:blank".equals(shadowOf(web).getLastLoadedUrl()));
        onBridge(() -> js.forceVerify("beforepay", "onVerify"));
        // With nobody logged in the page is told that verification failed: on the UI thread, not the bridge's.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // The failure callback arrives only once the UI thread has run what the bridge call
        // posted.
        waitFor("js callback", () -> !"about:blank".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("javascript:onVerify({\"beforepay\":\"0\"})", shadowOf(web).getLastLoadedUrl());
    }

    /** Calls a bridge method on another thread, as the WebView does. */
    private static void onBridge(Runnable call) throws InterruptedException {
        // The join returns when the bridge call returns, not when its UI-thread work has run.
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        t.join();
    }
}
