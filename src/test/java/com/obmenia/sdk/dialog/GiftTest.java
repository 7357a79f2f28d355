/*
 * Walks the gift flow of the user centre. It opens the gift-bag dialog from row 2, checks the
 * three-row list, opens a detail, claims the first gift, copies its code, then switches to the
 * claimed-codes tab. A second test recreates the activity while a detail is open and expects both
 * fragments restored. Detail and code dialogs live in the gift dialog's child fragment manager, so
 * the child helper looks them up there and treats a fragment that is no longer added as absent.
 */
package com.obmenia.sdk.dialog;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: gifts: gamecode list → detail → claim get_gamecode → code dialog (copy) → "my codes" tab. */
public class GiftTest extends AppTestBase {

    @Test
    public void claimAGiftAndFindItsCode() throws Exception {
        server().addAccount("gf_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "gf_user1", "pwd1234");
        userCentre(main, 2);
        waitFor("gift dialog", () -> dialog(main, "giftBagDialog") != null);
        final View gifts = dialog(main, "giftBagDialog").getView();
        final ListView list = find(gifts, "buer_lv_gift_bag");
        // Waits on the adapter count rather than on the dialog, because the list fills only after
        // the server answers.
        waitFor("gift list", () -> list.getAdapter().getCount() == 3);
        assertEquals("[新手礼包, 元宝x100，铜钱x10000, 剩余量:100, 截止日期:2030-12-31, 领取]", texts(rowOf(list, 0)).toString());
        // Row 2 is the exhausted gift: its button shows the claimed-out label and must be
        // disabled.
        assertEquals("已领完", textOf(rowOf(list, 2), "buer_btn_getgift"));
        assertFalse(find(rowOf(list, 2), "buer_btn_getgift").isEnabled());

        // Tapping the row itself, not its button, opens the detail; position 1 is the second gift.
        list.performItemClick(rowOf(list, 1), 1, 1);
        waitFor("detail", () -> child(main, "giftContentDialog") != null);
        View detail = child(main, "giftContentDialog").getView();
        assertEquals("[礼包, 关闭, VIP专属礼包, 剩余量：, 3, 截止日期, 2030-12-31, 礼包内容, 元宝x500，强化石x20, 使用方法, 在游戏设置-兑换码中输入]",
                texts(detail).toString());
        find(detail, "buer_iv_close_dia").performClick();

        find(rowOf(list, 0), "buer_btn_getgift").performClick();
        waitFor("code dialog", () -> child(main, "getGiftCodeDialog") != null);
        final String code = textOf(child(main, "getGiftCodeDialog").getView(), "buer_tv_giftcode");
        // The message argument prints the actual code if the prefix check fails.
        assertTrue(code, code.startsWith("XS"));
        // Row 0 of the list maps to giftbag_id 1 in the claim request.
        assertEquals("1", server().lastRequest("get_gamecode").get("giftbag_id"));
        find(child(main, "getGiftCodeDialog").getView(), "buer_getgiftcode_copy").performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        // Both conditions must hold: the code dialog closes after the copy, and row 0's button
        // switches to the claimed label.
        waitFor("claimed", () -> child(main, "getGiftCodeDialog") == null && "已领取".equals(textOf(rowOf(list, 0), "buer_btn_getgift")));
        assertFalse(find(rowOf(list, 0), "buer_btn_getgift").isEnabled());

        // "My codes": only the claimed gift, with its code; tapping it shows the code again.
        find(gifts, "buer_rb_select_case_number").performClick();
        final ListView mine = find(gifts, "buer_lv_number_case");
        // The tab swap is checked through the shown state of both lists, and the codes list must
        // hold only the one claimed gift.
        waitFor("my codes", () -> mine.isShown() && !list.isShown() && mine.getAdapter().getCount() == 1);
        assertEquals("[新手礼包, 2030-12-31, 元宝x100，铜钱x10000, " + code + "]", texts(rowOf(mine, 0)).toString());
        // This click uses position 0, unlike the gift list's clicks at 1, because the codes list
        // has a single row.
        mine.performItemClick(rowOf(mine, 0), 0, 0);
        waitFor("code dialog again", () -> child(main, "getGiftCodeDialog") != null);
        assertEquals(code, textOf(child(main, "getGiftCodeDialog").getView(), "buer_tv_giftcode"));
    }

    /** The detail stays shown, with its gift, when the screen is recreated (e.g. a configuration change). */
    @Test
    public void detailSurvivesRecreation() throws Exception {
        server().addAccount("gf_user2", "pwd1234", null);
        ActivityController<MainActivity> screen = startMainScreen();
        final MainActivity main = screen.get();
        loginAs(main, "gf_user2", "pwd1234");
        userCentre(main, 2);
        waitFor("gift dialog", () -> dialog(main, "giftBagDialog") != null);
        final ListView list = find(dialog(main, "giftBagDialog").getView(), "buer_lv_gift_bag");
        waitFor("gift list", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(rowOf(list, 1), 1, 1);
        waitFor("detail", () -> child(main, "giftContentDialog") != null);

        // recreate returns the same controller, now holding a new activity instance, so the
        // lookups below use again rather than main.
        final MainActivity again = screen.recreate().get();
        waitFor("detail again", () -> dialog(again, "giftBagDialog") != null && child(again, "giftContentDialog") != null);
        assertTrue(texts(child(again, "giftContentDialog").getView()).contains("VIP专属礼包"));
    }

    /** The tabs open their dialogs in the gift dialog's child fragment manager. */
    private static Fragment child(MainActivity main, String tag) {
        Fragment f = dialog(main, "giftBagDialog").getChildFragmentManager().findFragmentByTag(tag);
        // A tag can still be found while its fragment is being removed; requiring isAdded lets a
        // wait for a closed dialog succeed.
        return f != null && f.isAdded() ? f : null;
    }
}
