/*
 * Tests the login dialog's account history drop-down. With the `BUER_IS_YYB_GUIDE` meta-data on,
 * the list comes from the server's `getuuid` answer, built from accounts registered on the device.
 * With it off, the list comes from the accounts stored in `AccountStore`. The test registers two
 * accounts straight through `HttpUtils`, switches screens to trigger `getuuid`, and checks the
 * order of the list. It then picks an account and logs in with it, and on the next start deletes
 * the remembered account, including once with the account file gone. `dropDown` opens and lays out
 * the popup list so its child rows exist; `row` and `names` read those rows through their view
 * holders.
 */
package com.obmenia.sdk.login;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: getuuid fills the login history drop-down; pick one (and log in with it), delete one. */
public class DeviceAccountsTest extends LoginTestBase {

    @Test
    public void pickOneDeleteOne() throws Exception {
        // Set before `startMain`, so the first login dialog reads it.
        yybGuide(true);                                             // the list comes from the server (getuuid)
        MainActivity main = startMain();
        // Sent directly to the server, so the dialog's own state is unchanged.
        register("dev_user1", "pwd11111");                          // earlier registrations on this device
        register("dev_user2", "pwd22222");
        View root = root(main, "logindialog");
        click(root, "buer_tv_registeraccount");                     // "账号注册", then back to "账号登录"
        // Counted between the two clicks, so only the `getuuid` request sent on returning to the
        // login screen is awaited, along with the account field being filled.
        int uuids = server().count("getuuid");
        click(root, "buer_tv_registeraccount");
        waitFor("getuuid", () -> server().count("getuuid") > uuids && !text(root, "buer_et_account_login_account").isEmpty());

        ListView list = dropDown(root);
        // Child 0 is a header, so the rows start at index 1.
        assertEquals(java.util.Arrays.asList("dev_user2", "dev_user1"), names(list));   // newest first
        // In the server list, the first row shows no delete icon.
        assertEquals(View.GONE, row(list, 1).deleteIcon.getVisibility());
        row(list, 2).nameText.performClick();                       // pick dev_user1
        assertEquals("dev_user1", text(root, "buer_et_account_login_account"));
        // Picking a history row fills a 32-character password value rather than any typed
        // password.
        assertEquals(32, text(root, "buer_et_account_login_password").length());         // its password's MD5
        click(root, "buer_btn_login_account");
        waitFor("login", () -> BeSdk.getInstance().getUser() != null && "dev_user1".equals(BeSdk.getInstance().getUser().getUsername()));
        // A login from a picked history row sends `type` 2.
        assertEquals("2", server().lastRequest("login").get("type"));

        // Next start, own history (no server list): the remembered account can be deleted.
        yybGuide(false);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("login dialog", () -> dialog(next, "logindialog") != null);
        View root2 = root(next, "logindialog");
        list = dropDown(root2);
        assertEquals(java.util.Arrays.asList("dev_user1"), names(list));
        // Deleting the only row removes it from the store, clears the account field and leaves the
        // adapter with just its header and footer.
        row(list, 1).deleteIcon.performClick();
        assertTrue(AccountStore.loadAccounts().isEmpty());
        assertEquals("", text(root2, "buer_et_account_login_account"));
        assertEquals(2, list.getAdapter().getCount());               // header and footer only

        // With the account file gone (storage cleared), deleting an account still works.
        new File(Constants.ACCOUNT_FILE_PATH).delete();
        AccountStore.removeAccount("dev_user1");
        assertTrue(AccountStore.loadAccounts().isEmpty());
    }

    private static void yybGuide(boolean on) {
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // Fresh application info can have null meta-data, so a bundle is created before writing
        // the flag into it.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putBoolean("BUER_IS_YYB_GUIDE", on);
    }

    private static void register(String uname, String pwd) throws Exception {
        // A one-element array lets the anonymous callback flip the flag; `waitFor` keeps polling
        // until `onNext` has run.
        final boolean[] done = {false};
        HttpUtils.getInstance().postBASE_URL().addDo("reg").addParams("uname", uname).addParams("pwd", pwd).build()
                .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
                    @Override
                    protected void onNext(RegSucResult result) {
                        done[0] = true;
                    }
                });
        waitFor("reg " + uname, () -> done[0]);
    }

    /** Opens the history drop-down and lays it out. */
    private static ListView dropDown(View root) {
        click(root, "buer_account_login_more");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        // Exact measuring and layout make the `ListView` create its child rows; without them,
        // `getChildAt` would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list;
    }

    /** A row's views (the adapter renumbers their ids). */
    private static LoginByAccountView.HistoryAdapter.ViewHolder row(ListView list, int position) {
        return (LoginByAccountView.HistoryAdapter.ViewHolder) list.getChildAt(position).getTag();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Skips the header at index 0 and the footer at the last index; for example, 4 children
        // yield rows 1 and 2.
        for (int i = 1; i < list.getChildCount() - 1; i++) {
            names.add(row(list, i).nameText.getText().toString());
        }
        return names;
    }
}
