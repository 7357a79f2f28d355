/*
 * Shows the two notice dialogs directly on the main activity and follows notices from the test
 * server. The pre-login dialog loads the page given as its tag, opens links in CommonWebActivity
 * or as a view intent, and closes. After login, the notice dialog loads the latest notice, and its
 * history tab lists three unread notices. Opening each one posts notice_read and recolours its
 * title, and opening all three clears the user centre's red dot. Closing the dialog must
 * unregister the history fragment from the event bus.
 */
package com.obmenia.sdk.dialog;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.activity.CommonWebActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: notices: get_gg → latest notice page and history list → open one (CommonWebActivity) → notice_read →
 * red dot updates; the notice-before-login dialog. No code of the app opens these two dialogs: shown here as a host would.
 */
public class NoticeTest extends AppTestBase {

    @Test
    public void readNoticesClearsTheRedDot() throws Exception {
        server().addAccount("nt_user1", "pwd1234", null);
        final MainActivity main = startMain();
        final String page = server().baseUrl() + "/html/notice.html?id=";

        // Before login: the notice page loads in place; its links open CommonWebActivity, an .apk link the system.
        new NoticeBeforeLoginDialog().show(main.getFragmentManager(), page + "1");
        // The dialog's tag is the page url itself, so it is looked up by page + "1".
        waitFor("notice before login", () -> dialog(main, page + "1") != null);
        View before = dialog(main, page + "1").getView();
        WebView web = find(before, "buer_webview_notice");
        assertEquals(page + "1", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A true result means the web view does not load the link itself; instead the started
        // activity carries it as its url extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "2"));
        assertEquals(page + "2", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The return value is not checked here, only that a view intent is started for the .apk
        // link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server().baseUrl() + "/download/g.apk");
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        find(before, "buer_iv_close_dia").performClick();
        waitFor("closed", () -> dialog(main, page + "1") == null);

        loginAs(main, "nt_user1", "pwd1234");
        final View dot = find(((ListView) userCentre(main, -1)).getChildAt(1), "buer_account_reddot_iv");
        waitFor("unread dot", () -> dot.getVisibility() == View.VISIBLE);
        new NoticeDialog().show(main.getFragmentManager(), "noticeDialog");
        waitFor("notice dialog", () -> dialog(main, "noticeDialog") != null);
        final View notices = dialog(main, "noticeDialog").getView();
        final WebView latest = find(notices, "buer_wv_notice");
        waitFor("latest notice", () -> (page + "1").equals(shadowOf(latest).getLastLoadedUrl()));
        // The latest-notice request sends type 1, unlike the count request from the user centre,
        // which sends 0.
        assertEquals("1", server().lastRequest("get_gg").get("type"));

        find(notices, "buer_rb_select_history").performClick();
        final ListView list = find(notices, "listView");
        // Waits for the history list to replace the web view and hold its three rows.
        waitFor("history", () -> list.isShown() && !latest.isShown() && list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(0xFFFF9A17, title(list, i).getCurrentTextColor()); // unread
            // A final copy of i + 1 for the lambdas. Notice ids and notice_read counts run 1 to 3
            // with the rows: row 0 opens page + "1", and the count becomes 1.
            final int reads = i + 1;
            list.performItemClick(rowOf(list, i), i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(page + reads, started.getStringExtra("url"));
            // Both the server count and the title recolour must occur, so the read request has
            // finished and the adapter has refreshed.
            waitFor("read " + reads, () -> server().count("notice_read") == reads
                    && title(list, reads - 1).getCurrentTextColor() == 0xFF616161);
            assertEquals(String.valueOf(reads), server().lastRequest("notice_read").get("notice_id"));
        }
        waitFor("red dot gone", () -> dot.getVisibility() == View.GONE);

        // Closed, its history list no longer listens for notices.
        Fragment history = dialog(main, "noticeDialog").getChildFragmentManager().findFragmentByTag("noticeListFragment");
        find(notices, "buer_iv_close_dia").performClick();
        waitFor("notice dialog closed", () -> dialog(main, "noticeDialog") == null);
        // The fragment reference taken before the close is the one the bus must no longer hold;
        // dialog() returns null once the dialog is closed, so it could not be fetched afterwards.
        assertFalse(EventBus.getDefault().isRegistered(history));
    }

    private static TextView title(ListView list, int i) {
        return find(rowOf(list, i), "buer_tv_title");
    }
}
