package com.obmenia.sdk.dialog;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: float button (drag, tap) → UserCenterDialog: account, customer service, gifts; unread-notice red dot. */
public class UserCenterTest extends AppTestBase {

    @Test
    public void floatButtonOpensUserCentre() throws Exception {
        server().addAccount("uc_user1", "pwd1234", null);
        final MainActivity main = startMain();
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) System.out.println("FRAG " + f + " " + f.getView() + " " + f.isAdded());
        loginAs(main, "uc_user1", "pwd1234");
        waitFor("float button", () -> FloatWindow.getInstance().isShowing());
        View button = FloatWindow.getInstance().getContentView().findViewById(RUtils.addRInfo(main, "id", "img_floatwindows"));
        View root = FloatWindow.getInstance().getContentView().getRootView();
        System.out.println("LP " + root.getLayoutParams());
        touch(button, MotionEvent.ACTION_DOWN, 10, 500);
        touch(button, MotionEvent.ACTION_MOVE, 300, 200);
        touch(button, MotionEvent.ACTION_UP, 300, 200);
        System.out.println("LP " + root.getLayoutParams());
        touch(button, MotionEvent.ACTION_DOWN, 10, 200);
        touch(button, MotionEvent.ACTION_UP, 10, 200);
        waitFor("user centre", () -> dialog(main, "userCenterDialog") != null);
        View uc = dialog(main, "userCenterDialog").getView();
        System.out.println("UC " + texts(uc));
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
