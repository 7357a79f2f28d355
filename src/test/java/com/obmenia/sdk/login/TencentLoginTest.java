package com.obmenia.sdk.login;

import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.activity.ChooseLoginTypeActivity;
import com.obmenia.sdk.floatView.FloatWindow;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 12 (QQ/WeChat app ids set): login-type chooser → sign-in stand-in → third login → game told onLoginResult. */
public class TencentLoginTest extends LoginTestBase {

    @Test
    public void weChatAndQqSignInLogTheGameIn() throws Exception {
        setMetaData("buer_ISTENCENT", true);
        setMetaData("BUER_WXAPPID", "wx5f3a9c1d2e7b4a60");
        setMetaData("BUER_QQAPPID", "1105123456");
        final MainActivity main = startMain();
        // With both app ids set, the login dialog slot holds the type chooser instead of an
        // account dialog.
        assertTrue(dialog(main, "logindialog") instanceof ChooseLoginTypeActivity);

        find(dialog(main, "logindialog").getView(), "buer_imgbtn_wx").performClick();
        // The openId sent is the type prefix plus the configured app id.
        String wx = loggedIn(main, "wechat", "wx_wx5f3a9c1d2e7b4a60");
        assertTrue(wx, wx.startsWith("wx"));
        assertTrue(FloatWindow.getInstance().isShowing());

        // Logging out forgets the sign-in: the chooser comes back; QQ this time.
        BeApi.getInstance().logout(main);
        waitFor("chooser again", () -> BeSdk.getInstance().getUser() == null && dialog(main, "logindialog") instanceof ChooseLoginTypeActivity);
        find(dialog(main, "logindialog").getView(), "buer_imgbtn_qq").performClick();
        String qq = loggedIn(main, "qq", "qq_1105123456");
        assertTrue(qq, qq.startsWith("qq"));

        // On the next login the remembered QQ sign-in runs again without the chooser.
        int before = server().count("/api/third_login");
        BeApi.getInstance().login(main);
        waitFor("auto sign-in", () -> server().count("/api/third_login") > before);
        // The remembered sign-in runs without showing any login dialog.
        assertNull(dialog(main, "logindialog"));
        assertEquals("qq", server().lastRequest("/api/third_login").get("loginType"));
    }

    /** Waits for the third login and for the game page the game loads on onLoginResult; returns the user name. */
    private String loggedIn(final MainActivity main, String type, String openId) throws Exception {
        waitFor(type + " login", () -> BeSdk.getInstance().getUser() != null
                && String.valueOf(gameUrl(main)).contains("uname=" + BeSdk.getInstance().getUser().getUsername()));
        Map<String, String> third = server().lastRequest("/api/third_login");
        assertEquals(type, third.get("loginType"));
        assertEquals(openId, third.get("openId"));
        assertNull(dialog(main, "logindialog"));
        return BeSdk.getInstance().getUser().getUsername();
    }
}
