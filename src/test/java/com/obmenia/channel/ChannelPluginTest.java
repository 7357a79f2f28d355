package com.obmenia.channel;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.connect.SdkManager;
import com.obmenia.h5game.R;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.third.UserAdapter;
import com.u2020.sdk.x5.H5X5CacheWebVew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: a channel package's plugins (com.obmenia.third.UserAdapter / PayAdapter) get login, role data, pay, exit and logout. */
public class ChannelPluginTest extends AppTestBase {

    @Test
    public void channelPluginTakesTheUserCalls() throws Exception {
        // The plugin is switched on before MainActivity is built, so login goes through it from
        // the start.
        UserAdapter.enabled = true;
        server().payPlatform = "2"; // the channel's own pay
        // Permissions are granted up front so no prompt interrupts the channel login.
        grantAll();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The game WebView is taken as the first child of llGame.
        final H5X5CacheWebVew web = (H5X5CacheWebVew) ((ViewGroup) main.findViewById(R.id.llGame)).getChildAt(0);

        // Login: the plugin signs in, its token logs in at the SDK server, the game page loads; no SDK login dialog.
        waitFor("channel login", () -> BeSdk.getInstance().getUser() != null);
        // Confirms this run takes the channel path, not the SDK's own login.
        assertFalse(SdkManager.isBuerChannel());
        assertEquals("channel-token-1", server().lastRequest("extLogin").get("extension"));
        waitFor("game page", () -> String.valueOf(web.getUrl()).contains("/game/index.html"));
        assertNull(dialog(main, "logindialog"));

        UserExtraData role = new UserExtraData();
        role.setDataType(3);
        role.setRoleName("侠客");
        BeApi.getInstance().submitExtendData(main, role);
        assertTrue(UserAdapter.calls.toString(), UserAdapter.calls.contains("role 3 侠客"));

        PayParams pay = new PayParams();
        pay.setOrderID("ch-order-1");
        pay.setPrice(6);
        pay.setProductName("60元宝");
        BeApi.getInstance().pay(main, pay);
        waitFor("channel pay", () -> UserAdapter.calls.contains("pay ch-order-1"));

        // The clock moves past the one-second back-key limit, so this press is not swallowed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The dialog count is taken before the press, so the assertion below proves none was
        // added.
        int shown = ShadowDialog.getShownDialogs().size();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserAdapter.calls.contains("exit"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size()); // the channel asks, not the game

        // Logout: the plugin reports 8 → the game hides the page and asks the plugin to log in again (a new session).
        String page = web.getUrl();
        BeApi.getInstance().logout(main);
        // A "login" call recorded after the "logout" call marks the new session.
        waitFor("login again", () -> UserAdapter.calls.lastIndexOf("login") > UserAdapter.calls.indexOf("logout")
                && web.getUrl().contains("/game/index.html") && !page.equals(web.getUrl()));
        assertEquals(View.GONE, web.getVisibility());
        // A channel logout sends no unlogin to the SDK server.
        assertEquals(0, server().count("unlogin"));
    }
}
