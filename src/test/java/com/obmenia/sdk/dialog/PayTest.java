/*
 * Runs game payments through BeApi.pay against the test server and records every onPayResult code
 * the game callback receives. The pay helper logs in once per test instance, installs the WeChat
 * and Alipay packages and registers a proxy callback. For each order it clears the recorded codes,
 * sends fixed 6-yuan params and waits for the pay dialog's notice text. The tests cover a QR
 * payment marked paid during polling (10), an H5 payment left unpaid that ends in 11 after the
 * worker's retries, and a closed dialog or cancelled app pay (33).
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmenia.AppTestBase;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.connect.SdkManager;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: game → BeApi.pay → order → pay platform → PayDialog → WeChat / Alipay → Payquery → game told 10, 11 or 33. */
public class PayTest extends AppTestBase {
    /**
     * A synchronized list, so appends from the callback and reads by the test go through the same
     * lock.
     */
    private final List<Integer> told = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Set by the first pay call and reused, so later pay calls in the same test skip login and
     * setup.
     */
    private MainActivity main;

    /** Logs in, installs WeChat and Alipay, and opens the pay dialog for an order of 6 yuan. */
    private View pay(String orderId, String platform) throws Exception {
        // Set before each order so that the platform the server returns picks the flow; the tests
        // pass "2" for the QR flow and "1" for the others.
        server().payPlatform = platform; // "2": the stand-in asks for QR mode
        if (main == null) {
            server().addAccount("pay_user", "pwd1234", null);
            main = startMain();
            loginAs(main, "pay_user", "pwd1234");
            // Installed so the SDK finds both pay apps on the device; the unpaid test later
            // removes one to reach the missing-app path.
            for (String pkg : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                shadowOf(main.getPackageManager()).installPackage(info);
            }
            // The game hands the SDK its callback (initSDK again); the test records what it is told.
            BeApi.getInstance().initSDK(main, null, (SDKCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{SDKCallBack.class}, (p, m, a) -> {
                        // Only onPayResult is recorded; every other method gets null back, which
                        // also suits void methods.
                        if (m.getName().equals("onPayResult")) {
                            told.add((Integer) a[0]);
                        }
                        return null;
                    }));
        }
        // Cleared for each order, so the singleton-list assertions see only this order's codes.
        told.clear();
        PayParams params = new PayParams();
        params.setOrderID(orderId);
        params.setPrice(6);
        params.setProductName("60元宝");
        params.setProductDesc("60元宝");
        params.setServerId("1");
        params.setServerName("一服");
        params.setRoleId("r1");
        params.setRoleName("侠客");
        BeApi.getInstance().pay(main, params);
        // The notify text is filled after the server answers, so a dialog without it is not ready
        // yet.
        waitFor("pay dialog", () -> dialog(main, "payDialog") != null && ((TextView) view("buer_tv_notify")).length() > 0);
        return dialog(main, "payDialog").getView();
    }

    private <T extends View> T view(String name) {
        // Ids are resolved by name at run time through the resource lookup, not through R
        // constants.
        return dialog(main, "payDialog").getView().findViewById(RUtils.addRInfo(main, "id", name));
    }

    private void click(String name) {
        view(name).performClick();
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due, which the dialog's
     * delayed queries need.
     */
    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void paidOrderEndsIn10() throws Exception {
        View v = pay("G_paid_1", "2");
        assertEquals("G_paid_1", server().lastRequest("order").get("oi"));
        List<String> shown = texts(v);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("确认订单", "【一服】- ", "侠客", "金额：6.0元",
                "60元宝", "充值公告：活动期间单笔充值满100元额外赠送10%元宝")));
        assertEquals(View.GONE, view("buer_tv_price_discount").getVisibility());

        // Baseline count, because earlier work in the test may already have sent queries.
        final int q = server().count("Payquery");
        click("buer_ll_wxpay");
        waitFor("QR code", () -> view("buer_ll_saoma").getVisibility() == View.VISIBLE);
        // The first query is waited for only after the clock has moved 250 ms.
        advance(250);
        waitFor("first query", () -> server().count("/pay/qrcode") > 0 && server().count("Payquery") > q);
        assertEquals("w_htm", server().lastRequest("w_htm").get("op"));
        assertEquals(View.GONE, v.findViewById(RUtils.addRInfo(main, "id", "buer_ll_pay_select")).getVisibility());
        assertEquals("使用微信扫一扫，快速支付", ((TextView) view("buer_tv_saoma")).getText().toString());
        assertTrue(told.isEmpty()); // not paid yet: the dialog keeps polling

        // A true result shows the order was still unpaid; the poll due after the next 5 s, run by
        // the following advance calls, then finds it paid.
        assertTrue(server().markPaid("G_paid_1"));
        advance(5000);
        advance(250);
        waitFor("paid", () -> told.contains(10));
        // Exactly one result is recorded: after reporting 10 the dialog stops and closes.
        assertEquals(Collections.singletonList(10), told);
        assertEquals("G_paid_1", server().lastRequest("Payquery").get("oi"));
        waitFor("dialog closed", () -> dialog(main, "payDialog") == null);
    }

    @Test
    public void unpaidOrderEndsIn11AfterTheRetries() throws Exception {
        pay("G_unpaid_1", "1");
        final int q = server().count("Payquery");
        click("buer_ll_wxpay");
        // WeChat H5 pay: the stand-in's page opens in WebReActivity; the player returns by its link, unpaid.
        waitFor("pay page", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebReActivity.class.getName(), started.intent.getComponent().getClassName());
        WebReActivity page = Robolectric.buildActivity(WebReActivity.class, started.intent).setup().get();
        WebView web = page.findViewById(RUtils.addRInfo(page, "id", "buer_web_recharge"));
        assertEquals(server().baseUrl() + "/pay/h5?oi=G_unpaid_1&op=w_htm", shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface("imagelistner");
        // Calling the page's script bridge by reflection with a null argument acts as the page's
        // return link, and it must finish the page.
        js.getClass().getMethod("openImage", String.class).invoke(js, (Object) null);
        assertTrue(page.isFinishing());
        // Delivering the cancelled result back to main leads to one query, which finds the order
        // unpaid.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        advance(250);

        waitFor("pay failed", () -> told.contains(11));
        // Only one query so far: the one sent after the result.
        assertEquals(q + 1, server().count("Payquery"));
        waitFor("dialog closed", () -> dialog(main, "payDialog") == null);
        // The worker asks twice more, 5 s apart, then gives up.
        Looper worker = SdkManager.getInstance().getWorker().getLooper();
        // n runs from q + 2 to q + 3. Each pass waits until the worker looper has a task
        // scheduled, then advances 5 s and waits for the server to count that query.
        for (int i = 2; i <= 3; i++) {
            final int n = q + i;
            // The retry is queued when the last answer arrives, which can be after the stand-in counted the query.
            waitFor("retry " + n + " queued", () -> !shadowOf(worker).getNextScheduledTaskTime().isZero());
            advance(5000);
            waitFor("retry " + n, () -> server().count("Payquery") >= n);
        }
        // Advancing well past further delays, with a real pause for the worker thread, shows that
        // no fourth query is sent.
        advance(15000);
        Thread.sleep(300);
        advance(0);
        assertEquals(q + 3, server().count("Payquery"));
        assertEquals("G_unpaid_1", server().lastRequest("Payquery").get("oi"));
        assertEquals(Collections.singletonList(11), told);

        // A WeChat link to open at once ("now" 1) on a device without WeChat: the page closes, no crash.
        shadowOf(main.getPackageManager()).removePackage("com.tencent.mm");
        // With activity checking on, starting an intent that no activity can handle fails as it
        // would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent wx = new Intent(main, WebReActivity.class).putExtra("pay_url", "weixin://wap/pay?prepayid=1").putExtra("now", "1");
        // The now extra set to "1" makes the page open the pay link at once; with no app to take
        // it, the page must finish.
        assertTrue(Robolectric.buildActivity(WebReActivity.class, wx).setup().get().isFinishing());
    }

    @Test
    public void closingOrAlipayCancelEndsIn33() throws Exception {
        pay("G_close_1", "1");
        click("buer_iv_close_dia");
        waitFor("cancel", () -> told.contains(33) && dialog(main, "payDialog") == null);

        // Alipay app pay: the stand-in client answers "not paid" (6001, cancelled); the order stays unpaid.
        pay("G_close_2", "1");
        // Count taken before the app pay, because a cancelled app pay must not send a query.
        int q = server().count("Payquery");
        advance(400); // past the click filter
        click("buer_ll_zfbpay");
        waitFor("alipay cancel", () -> told.contains(33));
        assertEquals("AliAppOfficial", server().lastRequest("AliAppOfficial").get("op"));
        assertEquals(q, server().count("Payquery"));
        // markPaid returning true shows that the cancel left the order unpaid.
        assertTrue(server().markPaid("G_close_2")); // it was still unpaid
        waitFor("dialog closed", () -> dialog(main, "payDialog") == null);

        // The server name is no pay button: tapping it starts no payment.
        pay("G_close_3", "1");
        // Sum of both pay-switch requests, which tapping a non-button must leave unchanged.
        int switches = server().count("ali_switch") + server().count("wx_switch");
        advance(400);
        click("buer_tv_service_name");
        // The real sleep gives any background request time to reach the server before the counts
        // are read.
        Thread.sleep(500);
        advance(0);
        assertEquals(switches, server().count("ali_switch") + server().count("wx_switch"));
    }
}
