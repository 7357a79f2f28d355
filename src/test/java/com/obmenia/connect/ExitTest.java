package com.obmenia.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the back key → BeApi.exit → the game's confirm dialog, or the SDK's ExitDialog for a game without a callback. */
public class ExitTest extends AppTestBase {

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        // No callback handed in yet: the SDK asks with its own ExitDialog; "sure" closes the screen.
        final Activity plain = Robolectric.setupActivity(Activity.class);
        BeApi.getInstance().exit(plain);
        waitFor("exit dialog", () -> dialog(plain, "exitDialog") != null);
        // The SDK's ids are looked up by name at run time through RUtils.
        dialog(plain, "exitDialog").getView().findViewById(RUtils.addRInfo(plain, "id", "buer_exit_sure")).performClick();
        assertTrue(plain.isFinishing());

        // The app hands in its callback: the back key opens the game's own confirm dialog, once per second.
        final MainActivity main = startMain();
        // The clock moves 2 s on, so the first press is outside any earlier one-second window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        int before = ShadowDialog.getShownDialogs().size();
        // Two presses at the same instant open exactly one dialog, as the before + 1 check shows.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出提示", shadowOf(ask).getTitle());
        assertEquals("确定退出游戏", shadowOf(ask).getMessage());
        assertEquals("继续退出", ask.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertNull(dialog(main, "exitDialog"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "取消"
        // The click's dismissal is queued, so the looper is idled before checking it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
    }
}
