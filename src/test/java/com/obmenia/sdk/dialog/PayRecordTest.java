/*
 * Checks the pay-record dialog's month filter. An order is created and marked paid on the test
 * server, and the dialog opens on the current month with that one record. The select dialog then
 * picks January of last year (empty, total 0) and afterwards the current month again. The pick
 * helper opens the year and month popups in turn, clicks a row in each, checks the shown year and
 * month and confirms; each confirm adds one get_yb_list request.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.h5game.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: pay records: get_yb_list for a year/month picked in SelectPayRecordDialog/DatePickerPopup. */
public class PayRecordTest extends AppTestBase {

    @Test
    public void recordsOfThePickedMonth() throws Exception {
        server().addAccount("pr_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "pr_user1", "pwd1234");
        // An order as the pay flow creates it (do=order), then paid.
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/api/login?do=order&oi=PR1&oiM=6"
                + "&product_name=60%E5%85%83%E5%AE%9D&phpsessid=" + BeSdk.getInstance().getUser().getSessionId()).openConnection();
        // Opening the connection sends nothing; reading the response code sends the request, so
        // the order exists before markPaid.
        assertEquals(200, c.getResponseCode());
        assertTrue(server().markPaid("PR1"));
        // Calendar.MONTH counts from 0, so one is added to get the month as 1 to 12.
        final int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        // No code of the app opens the records dialog: shown as a host would.
        new PayRecordFrgment().show(main.getFragmentManager(), "payRecord");
        waitFor("records dialog", () -> dialog(main, "payRecord") != null);
        final View records = dialog(main, "payRecord").getView();
        final ListView list = find(records, "buer_lv_pay_record");
        waitFor("this month", () -> list.getAdapter().getCount() == 1);
        // The first load sends an empty date, yet the header still shows the current year and
        // month.
        assertEquals("", server().lastRequest("get_yb_list").get("date"));
        assertEquals(String.format("%d-%02d 累计充值￥6", year, month), textOf(records, "buer_pay_record_date") + " " + textOf(records, "buer_pay_record_money"));
        assertEquals("60元宝 ￥6.00", textOf(rowOf(list, 0), "buer_pay_record_title") + " " + textOf(rowOf(list, 0), "buer_tv_pay_record_money"));

        // Year row 1 is the previous year and month row 0 is January.
        pick(main, records, 1, 0, (year - 1) + "年01月");
        waitFor("last January", () -> server().count("get_yb_list") == 2 && list.getAdapter().getCount() == 0);
        // The request date has no zero padding, (year - 1) + "-1", while the header shows -01.
        assertEquals((year - 1) + "-1", server().lastRequest("get_yb_list").get("date"));
        assertEquals((year - 1) + "-01 累计充值￥0", textOf(records, "buer_pay_record_date") + " " + textOf(records, "buer_pay_record_money"));

        // month - 1 turns the 1-based month into its popup row; March, for example, is row 2.
        pick(main, records, 0, month - 1, String.format("%d年%02d月", year, month));
        waitFor("this month again", () -> server().count("get_yb_list") == 3 && list.getAdapter().getCount() == 1);
        // Third request, again with an unpadded month.
        assertEquals(year + "-" + month, server().lastRequest("get_yb_list").get("date"));
    }

    /** The select dialog: a row of the year popup (0 = this year), of the month popup, then "query". */
    private static void pick(final MainActivity main, View records, int yearRow, int monthRow, String shown) throws Exception {
        find(records, "buer_img_select").performClick();
        waitFor("select dialog", () -> dialog(main, "selectPayRecordDialog") != null);
        View select = dialog(main, "selectPayRecordDialog").getView();
        String[] boxes = {"buer_rl_select_year", "buer_rl_select_moon"};
        int[] rows = {yearRow, monthRow};
        for (int i = 0; i < 2; i++) {
            find(select, boxes[i]).performClick();
            // Each box click shows a new popup, so the latest popup window is the one just opened.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView choices = find(popup.getContentView(), "buer_ls_select_payrecord_data");
            choices.performItemClick(rowOf(choices, rows[i]), rows[i], rows[i]);
            // Picking a row must close its popup before the next box is opened.
            assertTrue(!popup.isShowing());
        }
        assertEquals(shown, textOf(select, "buer_tv_select_year") + textOf(select, "buer_tv_select_moon"));
        find(select, "buer_btn_getselect_payrecord_date").performClick();
        waitFor("select dialog closed", () -> dialog(main, "selectPayRecordDialog") == null);
    }
}
