/*
 * Logs a test account in, waits for the game page, then logs out by two routes, BeApi.logout and
 * the user centre's fourth item, and checks after each that the player is back at the login dialog
 * with the session ended. The same loggedOut helper serves both routes. It is handed the running
 * total of unlogin requests, because the server's count is never reset between the two routes. A
 * fresh login sits between them, so the second logout ends a new session.
 */
package com.obmenia.connect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.h5game.R;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.utils.RUtils;
import com.u2020.sdk.x5.H5X5CacheWebVew;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Job 11: logout from the game (BeApi.logout) and from the user centre → unlogin → game told 8. */
public class LogoutTest extends AppTestBase {

    @Test
    public void logoutBlanksThePageAndShowsLoginAgain() throws Exception {
        server().addAccount("out_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "out_user1", "pwd1234");
        SDKUser user = BeSdk.getInstance().getUser();
        // The web view is the first child of llGame. It stays the same object across the re-login,
        // so loggedOut checks the same view both times.
        final H5X5CacheWebVew web = (H5X5CacheWebVew) ((ViewGroup) main.findViewById(R.id.llGame)).getChildAt(0);
        waitFor("game page", () -> String.valueOf(web.getUrl()).contains("/game/index.html"));

        BeApi.getInstance().logout(main);
        // The 1 is the total number of unlogin requests the server should have seen by now.
        loggedOut(main, web, user, 1);

        // The user centre's last item ("注销") takes the same way.
        loginAs(main, "out_user1", "pwd1234");
        // The user is read again because the new login brings a new session id, and loggedOut
        // compares that id with the phpsessid the unlogin request carried.
        user = BeSdk.getInstance().getUser();
        waitFor("game page again", () -> String.valueOf(web.getUrl()).contains("/game/index.html"));
        BeApi.getInstance().accountCenter(main);
        waitFor("user centre", () -> dialog(main, "userCenterDialog") != null);
        ListView list = dialog(main, "userCenterDialog").getView()
                .findViewById(RUtils.addRInfo(main, "id", "buer_user_center_lv"));
        assertEquals("注销", list.getAdapter().getItem(3));
        // Position 3 and id 3 send the click through the list's item listener as a tap would.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // A total of 2 shows the centre's logout sent its own unlogin request.
        loggedOut(main, web, user, 2);
        waitFor("user centre closed", () -> dialog(main, "userCenterDialog") == null);
    }

    /**
     * Waits for both the login dialog and the exact unlogin count together, so the request's
     * fields are read only after it has arrived.
     */
    private void loggedOut(final MainActivity main, H5X5CacheWebVew web, SDKUser old, final int unlogins) throws Exception {
        waitFor("login dialog again", () -> dialog(main, "logindialog") != null && server().count("unlogin") == unlogins);
        assertEquals(old.getSessionId(), server().lastRequest("unlogin").get("phpsessid"));
        assertNull(BeSdk.getInstance().getUser());
        assertEquals("about:blank", web.getUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(FloatWindow.getInstance().isShowing());
    }
}
