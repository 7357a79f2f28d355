/*
 * Drives the SDK's HTTP layer against the local test server and checks which callback each outcome
 * reaches. A parsed answer goes to onNext. A server refusal goes to onErrorJavaBean, onErrorData
 * and onErrorAfterToast, with a toast. A non-JSON body or an unreachable host goes to
 * onErrorAfterToast only. Rec collects these calls, and send blocks until onNext or
 * onErrorAfterToast fires. The session test shows the order needed: BaseInfo.gSessionObj must hold
 * a login before session-only calls pass, and an SMS-code request leaves its pending session in
 * BaseInfo.tempPhpsessid. The last test races GETs against POSTs on the shared OkHttpManger.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;

import com.obmenia.AppTestBase;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.okhttp.HttpConstants;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The net layer's dispatch of answers, refusals and failures, and the session ids it sends. */
public class RequestCallTest extends AppTestBase {

    /** Records what the net layer hands to a callback. */
    static class Rec<T> extends CallBackAdapter<T> {
        /**
         * next holds a parsed answer and refused a parsed refusal; on a refusal next stays null.
         */
        T next, refused;
        String msg, requestId, data;
        /**
         * done is set only by onNext and onErrorAfterToast; onErrorJavaBean and onErrorData also
         * run on a refusal but leave it false, so send keeps waiting for the toast callback.
         */
        boolean done;

        Rec(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onNext(T t) {
            next = t;
            done = true;
        }

        @Override
        protected void onErrorJavaBean(T t) {
            refused = t;
        }

        @Override
        public void onErrorData(int code, String msg, String url, String data) {
            this.data = data;
        }

        @Override
        protected void onErrorAfterToast(int code, String msg, String requestId) {
            this.msg = msg;
            this.requestId = requestId;
            done = true;
        }
    }

    private static <T> Rec<T> send(PostFormBuilder request, Class<T> clazz) throws Exception {
        final Rec<T> rec = new Rec<>(clazz);
        request.build().execute(rec);
        // The request runs asynchronously, so the recorder is polled until one of its two ending
        // callbacks has set done.
        waitFor("answer", () -> rec.done);
        return rec;
    }

    private static PostFormBuilder login(String uname, String pwd) {
        // Posts to the SDK's base URL with do=login; the appid and requestId the server records
        // are added by the net layer, not by these params.
        return HttpUtils.getInstance().postBASE_URL().addDo("login").addParams("uname", uname).addParams("pwd", pwd);
    }

    @Before
    public void setUp() throws Exception {
        // Called before anything else so that the server field the tests use is ready before any
        // request goes out.
        server();
        ControlCenter.getInstance().initAppInfo(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void answersRefusalsAndFailuresReachTheirCallbacks() throws Exception {
        server.addAccount("net_a", "pwd123", null);
        assertEquals("net_a", send(login("net_a", "pwd123"), LoginReturn.class).next.getInfo().getUname());

        // The server refuses a wrong password. Its body is parsed into refused and also handed
        // over raw in data. Its message is toasted, and the request ends through
        // onErrorAfterToast.
        Rec<LoginReturn> refused = send(login("net_a", "wrong1"), LoginReturn.class);
        assertNull(refused.next);
        assertEquals("密码错误", refused.refused.getMsg());
        assertEquals("密码错误", refused.msg);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.data.contains("密码错误"));
        // The requestId passed to the refusal callback must be the one the request carried.
        assertEquals(server.lastRequest("login").get("requestId"), refused.requestId);
        assertEquals("235", server.lastRequest("login").get("appid"));

        // an answer that is not JSON (the stand-in's game page), and a server nobody runs
        Rec<BaseData> page = send(new PostFormBuilder(server.baseUrl() + "/game/index.html"), BaseData.class);
        // The HTML page cannot be parsed as JSON; that is reported as a data error, and onNext is
        // never reached.
        assertEquals("数据异常", page.msg);
        assertNull(page.next);
        // Nothing listens at closedUrl, so the connection fails and the network-error message
        // arrives instead.
        Rec<BaseData> down = send(new PostFormBuilder(closedUrl() + "/api/index").addDo("kf"), BaseData.class);
        assertEquals("网络异常", down.msg);
        assertNull(down.next);
    }

    @Test
    public void sessionIdsTravelWithTheRequests() throws Exception {
        server.addAccount("net_b", "pwd123", "13800000011");
        // With no stored session, the next call goes out without one, and the server answers with
        // its expired-login message.
        BaseInfo.gSessionObj = null;
        // accountUpCode names no user: the server knows the player only by the session sent with it
        assertEquals("登录已失效，请重新登录", send(HttpUtils.getInstance().postBASE_URL().addDo("accountUpCode"), BaseData.class).msg);
        // The login answer becomes the session object; the next accountUpCode call is then
        // accepted and sends its id as phpsessid.
        BaseInfo.gSessionObj = send(login("net_b", "pwd123"), LoginReturn.class).next;
        assertNotNull(send(HttpUtils.getInstance().postBASE_URL().addDo("accountUpCode"), BaseData.class).next);
        assertEquals(BaseInfo.gSessionObj.getSessionId(), server.lastRequest("accountUpCode").get("phpsessid"));

        // the pending session of an SMS-code request is kept for the check, which sends it instead of the login's
        Rec<GetVerificationCodeResult> code = send(HttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
                .addParams("phone", "13800000022"), GetVerificationCodeResult.class);
        // The SMS-code request keeps the session the server opened for it here and does not
        // replace gSessionObj.
        String pending = BaseInfo.tempPhpsessid;
        assertEquals(code.next.getSessionId(), pending);
        assertFalse(pending.equals(BaseInfo.gSessionObj.getSessionId()));
        // The check passes the pending id as phpsessid, together with the code the server recorded
        // for that session.
        Rec<LoginReturn> in = send(HttpUtils.getInstance().postBASE_URL().addDo("check_login_phone_code")
                .addParams("phpsessid", pending).addParams("code", server.lastCode(pending)), LoginReturn.class);
        assertNotNull(in.next);
    }

    @Test
    public void aGetOnAnotherThreadLeavesAPostItsBody() throws Exception {
        // the client key names no client, so each request is built but not sent
        final String url = server.baseUrl() + "/api/index";
        final AtomicBoolean stop = new AtomicBoolean();
        Thread gets = new Thread(() -> {
            while (!stop.get()) {
                try {
                    OkHttpManger.getInstance().postAsynBackString(url, HttpConstants.getType, "none", "do=kf", null);
                } catch (NullPointerException notSent) {
                }
            }
        });
        gets.start();
        int wrongMethod = 0;
        try {
            for (int i = 0; i < 10000; i++) {
                try {
                    // Each POST must be built with its body; an IllegalArgumentException is
                    // counted as a POST that was built without one while a GET ran.
                    OkHttpManger.getInstance().postAsynBackString(url, HttpConstants.postType, "none", "do=kf", null);
                } catch (NullPointerException notSent) {
                } catch (IllegalArgumentException e) {
                    wrongMethod++;
                }
            }
        } finally {
            // Set in finally, so the GET thread ends even if a POST throws something the loop does
            // not catch.
            stop.set(true);
            gets.join();
        }
        assertEquals(0, wrongMethod);
    }
}
