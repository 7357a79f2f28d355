/*
 * Drives the user centre's customer-service row against the test server. It logs in, waits for the
 * unread dot, opens the contact dialog, and checks each entry's visibility and the intent its
 * click starts. It then blanks the server's contact fields, reopens the dialog and expects every
 * entry hidden. Both openings go through the open helper, which clicks the menu's second row and
 * waits until the dialog fragment is added.
 */
package com.obmenia.sdk.dialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.activity.CommonWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: customer service: kf → phone, QQ, QQ group and online page entries, each hidden when absent. */
public class CustomerServiceTest extends AppTestBase {
    /**
     * The order lines up with the expected array in the test: index 3 is the online entry, and its
     * intent is checked by component and url extra rather than by action and data.
     */
    private static final String[] ENTRIES = {"buer_tv_call_phone", "buer_tv_add_qq", "buer_tv_add_qq_group", "buer_rl_contact_online"};

    @Test
    public void contactsShownAndHiddenWhenAbsent() throws Exception {
        server().addAccount("kf_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "kf_user1", "pwd1234");
        ListView menu = (ListView) userCentre(main, -1);
        final View menuDot = find(menu.getChildAt(1), "buer_account_reddot_iv");
        waitFor("unread notices dot", () -> menuDot.getVisibility() == View.VISIBLE);
        View dlg = open(main, menu);
        final View dot = find(dlg, "buer_iv_contact_online_reddot");
        waitFor("contacts", () -> dot.getVisibility() == View.VISIBLE);
        // Built after the dialog has loaded, so the kf values match what the server served. The
        // third entry expects a null action, which string concatenation renders as "null", so its
        // intent carries data only.
        String[] expected = {Intent.ACTION_DIAL + " tel:400-800-1234", Intent.ACTION_VIEW + " " + server().kf.get("kfq_url"),
                "null " + server().kf.get("pyq_url"), CommonWebActivity.class.getName() + " " + server().baseUrl() + "/html/kf.html"};
        for (int i = 0; i < ENTRIES.length; i++) {
            assertEquals(View.VISIBLE, find(dlg, ENTRIES[i]).getVisibility());
            find(dlg, ENTRIES[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i], i == 3 ? started.getComponent().getClassName() + " " + started.getStringExtra("url")
                    : started.getAction() + " " + started.getDataString());
        }
        // The online page was opened: its red dot goes, in the dialog and on the user centre's row.
        assertEquals(View.GONE, dot.getVisibility());
        // Draining the main looper lets the read state reach the user centre's row; without it the
        // menu dot could still be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, menuDot.getVisibility());

        find(dlg, "buer_iv_close_dia").performClick();
        // These edits only affect the fetch that the reopened dialog makes, so they are applied
        // after the close and before open.
        server().kf.put("kft", "");
        server().kf.put("kfq", "0");
        server().kf.put("pyq_url", "");
        server().kf.put("contactURL", "0");
        final View again = open(main, menu);
        // A disabled phone entry shows that the new contact data has arrived; visibility is
        // checked only after the fade has run.
        waitFor("contacts", () -> !find(again, "buer_tv_call_phone").isEnabled());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the entries fade out
        for (String e : ENTRIES) {
            assertEquals(e, View.GONE, find(again, e).getVisibility());
        }
    }

    private static View open(final MainActivity main, ListView menu) throws Exception {
        // Row 1 is the customer-service row, and its child view is passed with position and id 1.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        waitFor("customer service", () -> dialog(main, "contactCustomerServicesDialog") != null);
        return dialog(main, "contactCustomerServicesDialog").getView();
    }
}
