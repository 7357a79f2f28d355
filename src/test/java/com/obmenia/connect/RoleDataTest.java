/*
 * Logs in, then submits role data of types 0 and 7 and expects each to be refused with its toast,
 * with no role report and no extra /media/check request going out. It then submits type 2 and
 * checks the fields the server received, the TurboAgent create-role call, and that /media/check
 * was called again.
 */
package com.obmenia.connect;

import com.kwai.monitor.log.TurboAgent;
import com.obmenia.AppTestBase;
import com.obmenia.UserExtraData;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 22: BeApi.submitExtendData — a type outside 1..6 refused with its toast; else sent (do=role) and reported. */
public class RoleDataTest extends AppTestBase {

    @Test
    public void roleDataIsCheckedSentAndReported() throws Exception {
        server().addAccount("role_user1", "pwd1234", null);
        MainActivity main = startMain();
        loginAs(main, "role_user1", "pwd1234");
        // The count taken after login is the baseline, so later comparisons see only requests
        // caused by the role submissions.
        int checks = server().count("/media/check");

        for (int type : new int[]{0, 7}) {
            BeApi.getInstance().submitExtendData(main, role(type));
            // The toast is read straight after the call, so the refusal must already have happened
            // when submitExtendData returns.
            assertEquals("error datatype:" + type + "!上报数据datatype不能大于5也不能小于0", ShadowToast.getTextOfLatestToast());
        }
        Thread.sleep(500); // a request that went out would have arrived
        assertFalse(roleSent());
        assertEquals(checks, server().count("/media/check"));

        BeApi.getInstance().submitExtendData(main, role(2)); // create role
        waitFor("role data at the stand-in", this::roleSent);
        Map<String, String> sent = server().lastRequest("/sdk/report");
        assertEquals("2", sent.get("dataType"));
        assertEquals("r1", sent.get("roleId"));
        assertEquals("侠客", sent.get("roleName"));
        assertEquals("1", sent.get("serverId"));
        assertEquals("role_user1", sent.get("uname"));
        waitFor("create-role report", () -> TurboAgent.getCalls().contains("onGameCreateRole 侠客"));
        // A valid submission also sends at least one /media/check request, unlike the refused
        // ones.
        assertTrue(server().count("/media/check") > checks);
    }

    /**
     * Gives false both when no /sdk/report has arrived yet and when the last one carries a do
     * value other than role.
     */
    private boolean roleSent() throws Exception {
        Map<String, String> last = server().lastRequest("/sdk/report");
        return last != null && "role".equals(last.get("do"));
    }

    /**
     * Only the type varies between calls. The other fields are the values the assertions on the
     * sent request expect, e.g. roleId r1 and serverId 1.
     */
    private static UserExtraData role(int type) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleID("r1");
        data.setRoleName("侠客");
        data.setRoleLevel("10");
        data.setServerID("1");
        data.setServerName("一服");
        return data;
    }
}
