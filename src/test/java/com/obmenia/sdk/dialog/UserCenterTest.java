package com.obmenia.sdk.dialog;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.floatView.FloatMenuPopup;
import com.obmenia.sdk.floatView.FloatWindow;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: float button (drag, tap) → UserCenterDialog: account, customer service, gifts; unread-notice red dot. */
public class UserCenterTest extends AppTestBase {

    @Test
    public void floatButtonOpensUserCentre() throws Exception {
        server().addAccount("uc_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "uc_user1", "pwd1234");
        waitFor("float button", () -> FloatWindow.getInstance().isShowing());
        View button = find(FloatWindow.getInstance().getContentView(), "img_floatwindows");
        // The window's layout params object is held and read again after the drag, so the asserts
        // below see where the window was moved to.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
        int y = at.y;
        // Dragged 100 px up and to the middle: it moves and docks to the left edge; a drag opens nothing.
        touch(button, MotionEvent.ACTION_DOWN, 10, 300);
        touch(button, MotionEvent.ACTION_MOVE, 150, 200);
        touch(button, MotionEvent.ACTION_UP, 150, 200);
        assertEquals(0, at.x);
        assertEquals(y - 100, at.y);
        assertNull(dialog(main, "userCenterDialog"));

        // Idle 3 s: the button collapses to the edge; a tap only restores it, the next opens the user centre.
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Real time passes here: 3.5 s, which is 0.5 s over the 3 s idle delay. The main
            // looper is drained every 50 ms so that whatever the collapse posts gets run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(button);
        assertNull(dialog(main, "userCenterDialog"));
        tap(button);
        waitFor("user centre", () -> dialog(main, "userCenterDialog") != null);
        assertEquals(View.INVISIBLE, button.getVisibility());
        View uc = dialog(main, "userCenterDialog").getView();
        final ListView list = find(uc, "buer_user_center_lv");
        assertEquals("[账号, uc_user1, 账号, 客服, 礼包, 注销]", texts(uc).toString());
        // Three unread notices (get_gg count): the red dot on the customer service row.
        waitFor("red dot", () -> find(list.getChildAt(1), "buer_account_reddot_iv").getVisibility() == View.VISIBLE);
        assertEquals("0", server().lastRequest("get_gg").get("type"));
        assertEquals(View.GONE, find(list.getChildAt(0), "buer_account_reddot_iv").getVisibility());

        // Its rows open the account, customer service and gift dialogs (their tests), row 3 logs out (LogoutTest).
        ((BaseDialogFragment) dialog(main, "userCenterDialog")).dismiss();
        // Runs the dismiss callbacks before the button is expected to be visible again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());

        // The float menu popup closes without a message handler set.
        FloatMenuPopup menu = new FloatMenuPopup(main, (ImageButton) button);
        menu.showAsDropDown(button);
        menu.dismiss();
        assertFalse(menu.isShowing());
    }

    /**
     * Down and up at the same point with no move between them, so it counts as a tap and not a
     * drag.
     */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    /**
     * Down time and event time are the same. The looper is idled after each event so the handlers'
     * posted work runs before the next one.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
