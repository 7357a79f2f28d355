package com.obmenia.logreport;

import android.os.Looper;
import android.view.View;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: online heartbeat on login with the game parameters, periodic heartbeat at the configured interval,
 *  the anti-addiction notice when the answer asks for it, offline on logout (whose answer opens no notice). */
public class HeartbeatTest extends AppTestBase {

    @Test
    public void heartbeatFollowsTheSession() throws Exception {
        server().addAccount("heart_user1", "pwd1234", null);
        // Both are set before the start, so the config carries a 30 s heart_time and the heartbeat
        // answer asks for real-name verification.
        server().heartAsksRealName = true;
        server().heartTime = 30;
        final MainActivity main = startMain();
        loginAs(main, "heart_user1", "pwd1234");
        waitFor("online heartbeat", () -> "online".equals(heart("state")));
        Map<String, String> online = server().lastRequest("/sdk/heart");
        assertEquals(BeSdk.getInstance().getUser().getUserID(), online.get("uid"));
        assertEquals("heart_user1", online.get("uname"));
        assertEquals("235", online.get("appid"));
        assertEquals("1", online.get("mtype"));
        assertEquals("1.0.4", online.get("sdkversion"));

        // The answer asks for real-name verification: the notice, with the buttons the answer lists.
        waitFor("anti-addiction notice", () -> dialog(main, "authenticationNoticeDialog") != null);
        View notice = dialog(main, "authenticationNoticeDialog").getView();
        assertTrue(texts(notice).toString(), texts(notice).contains(
                "根据国家防沉迷规定，游戏用户需使用有效身份证件进行实名认证，请尽快完成实名认证。"));
        // The answer lists no logout button, so it stays hidden.
        assertEquals(View.GONE, notice.findViewById(RUtils.addRInfo(main, "id", "btn_submit_logout")).getVisibility());
        // Turned off before closing, so the next beat does not reopen the notice.
        server().heartAsksRealName = false;
        notice.findViewById(RUtils.addRInfo(main, "id", "btn_wait_autonym")).performClick();
        waitFor("notice closed", () -> dialog(main, "authenticationNoticeDialog") == null);

        // heart_time from the domain config (30 s) sets the beat.
        int beats = server().count("/sdk/heart");
        // 30 s of looper time equals heart_time. A shorter interval would make the count exceed
        // beats + 1 and the wait fail.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor("periodic heartbeat", () -> server().count("/sdk/heart") == beats + 1 && "heart".equals(heart("state")));

        // However the server answers the offline beat, the player who left gets no notice.
        server().heartAsksRealName = true;
        BeApi.getInstance().logout(main);
        waitFor("offline heartbeat", () -> "offline".equals(heart("state")));
        waitFor("login dialog", () -> dialog(main, "logindialog") != null);
        // A notice that never appears cannot be waited for, so the test idles for 3 s of real time
        // and checks after every 50 ms pause.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(dialog(main, "authenticationNoticeDialog"));
        }
    }

    /**
     * Returns null until a heartbeat arrives. The callers compare with "x".equals(...) so a null
     * result is handled.
     */
    private static String heart(String key) throws Exception {
        Map<String, String> last = server().lastRequest("/sdk/heart");
        return last == null ? null : last.get(key);
    }
}
