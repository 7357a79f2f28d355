/*
 * Keeps one draggable floating button over an activity, shown as a PopupWindow singleton. attach
 * inflates the button, shows it at a start position read from app metadata, and starts a 100 ms
 * idle timer. After 30 ticks (3 s) the button switches to its collapsed drawable, and if docked
 * right it is pushed to the screen's width. A touch-down stops the timer and a drag moves the
 * popup relative to baseX and baseY. On release the timer restarts, and if the finger moved 10 px
 * or more the button snaps to the nearer side edge. A plain tap opens UserCenterDialog unless
 * dialogBlocked is set.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindow extends PopupWindow implements View.OnTouchListener {
    /**
     * Created lazily on the first getInstance call and reused by every later caller.
     */
    private static FloatWindow instance;

    private Timer timer;
    private TimerTask timerTask;
    private Activity activity;
    private int tickCount;
    /**
     * baseX and baseY hold the resting position after the last drop or snap. Drag positions are
     * computed as offsets from them.
     */
    private int baseY = 0;
    private int baseX = 0;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    private int downX;
    private int downY;
    private int moveX;
    private int moveY;
    private View floatView;
    private View anchorView;
    private ImageButton floatButton;

    /**
     * While true, taps do not open the dialog. A touch-down on a collapsed button clears it.
     */
    private boolean dialogBlocked;
    /**
     * Set at tick 28, so a touch-down shortly before or after collapse restores the normal
     * drawable.
     */
    private boolean nearlyHidden = false;
    private boolean onRight = false;

    public static FloatWindow getInstance() {
        if (instance == null)
            instance = new FloatWindow();
        return instance;
    }

    /**
     * Each call inflates fresh views for the given activity and restarts the idle timer.
     */
    public void attach(Activity pActivity) {
        activity = pActivity;
        initView();
        startTimer();
    }

    private void initView() {
        floatView = LayoutInflater.from(activity).inflate(RUtils.addRInfo("layout", "buer_service_floatwindow"), null, false);
        floatButton = (ImageButton) floatView.findViewById(RUtils.addRInfo("id", "img_floatwindows"));
        floatButton.setBackgroundResource(RUtils.addRInfo("drawable", "buer_toolbar_normalbtn"));
        //通过如下方式，能获取到activity最顶层的view（无论该view是否设置了id）
        ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // The first child of the decor view serves only as the window token for showAtLocation.
        anchorView = decorViewGroup.getChildAt(0);

        floatButton.setOnTouchListener(this);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dialogBlocked) {
                    LogReporter.getInstance().report("150");
                    UserCenterDialog uc = new UserCenterDialog();
                    uc.show(activity.getFragmentManager(), "userCenterDialog");
                }
            }
        });

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(floatView);
        setLayoutInScreen(true);

        showFloat();
    }

    /**
     * On API 21 and up, writes PopupWindow's private mLayoutInScreen field by reflection.
     * Reflection failures are printed and otherwise ignored.
     */
    public void setLayoutInScreen(boolean layoutInScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field field = null;
            try {
                field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(layoutInScreen);
                field.set(this, layoutInScreen);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized with stopTimer and with the task's own check, so swapping timerTask and
     * comparing it cannot interleave.
     */
    private synchronized void startTimer() {
        nearlyHidden = false;
        tickCount = 0;
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer cannot take new tasks, so a fresh one is created on every restart.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                if (tickCount == 28) {
                    nearlyHidden = true;
                }
                // With the 100 ms period, tick 30 arrives 3 s after the last restart.
                if (tickCount >= 30) {
                    // The timer runs on its own thread, so view changes are posted to the button's
                    // UI thread.
                    floatButton.post(new Runnable() {
                        @Override
                        public void run() {
                            floatButton.setBackgroundResource(RUtils.addRInfo("drawable", "buer_toolbar_normalbtn_left"));
                            if (onRight) {
                                getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                // Width and height of -1 keep the popup's current size; only x
                                // moves, to the screen width.
                                update((int) RUtils.getRealScreenWidth(activity), baseY, -1, -1);
                            }
                        }
                    });
                    synchronized (FloatWindow.this) {
                        // A touch may have started a new timer meanwhile; that one stays.
                        if (timerTask == this) {
                            stopTimer();
                        }
                    }
                }
            }
        };
        // No initial delay and one tick every 100 ms.
        timer.schedule(timerTask, 0, 100);
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        tickCount = 0;
    }

    /**
     * The dismiss runs on the UI thread, while the timer is stopped at once on the calling thread.
     * Nothing happens before attach.
     */
    public void hideFloat() {
        if (activity != null) {
            if (isShowing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            stopTimer();
        }
    }

    public void showFloat() {
        Log.i("showPop");
        // anchorView stays null until attach, so calling earlier, or while already showing, does
        // nothing.
        if (anchorView == null || isShowing()) {
            return;
        }
        // The metadata value is matched by substring. For example, "right_bottom" puts y at the
        // screen height and x at the screen width, and sets onRight. A value with neither "top"
        // nor "bottom" centres the button vertically.
        String preLoc = CommonUtils.getStringFromMateData(activity,"BUER_FLOATVIEWSTATE");
        // moveY is set together with baseY, so a release without any move keeps this height.
        if (preLoc.contains("top"))
            baseY = moveY = 0;
         else if (preLoc.contains("bottom"))
            baseY = moveY = (int) RUtils.getScreenHeight(activity);
        else
            baseY = moveY = (int) RUtils.getScreenHeight(activity) / 2;
        if (preLoc.contains("right")){
            baseX = (int) RUtils.getRealScreenWidth(activity);
            onRight = true;
        }
        else
            baseX = 0;
        showAtLocation(anchorView, Gravity.LEFT|Gravity.TOP, baseX, baseY);
        // The popup is still shown even when this flag hides the button inside it.
        if (!BaseInfo.isShowFloatView)
            floatButton.setVisibility(View.GONE);
    }

    public void showButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }
    }

    public void restoreButton() {
        if (floatButton != null) {
            //检查是否存在
            if (floatButton.getContext() != null) {
                floatButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE in hideButton.
     */
    public void makeButtonInvisible() {
        if (floatButton != null) {
            floatButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the timer here keeps the button from collapsing in the middle of a
                // drag.
                stopTimer();
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // Returning true keeps the view from seeing this down event, so the first tap on a
                // collapsed button only restores it.
                if (nearlyHidden) {
                    floatButton.setBackgroundResource(RUtils.addRInfo("drawable", "buer_toolbar_normalbtn"));
                    dialogBlocked = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // When docked right, baseX is the screen width, so the button's width is
                // subtracted. Example: base 1080, width 120, drag left 50 gives x = 1080 - 50 -
                // 120 = 910.
                moveX = (int) event.getRawX() - downX + baseX;
                if(onRight)
                    moveX -= getContentView().getWidth();
                moveY = (int) event.getRawY() - downY + baseY;
                //更新浮动窗口位置参数
                update(moveX, moveY, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                // Only y is kept here; snapToEdge sets baseX.
                baseY = moveY;
                startTimer();
                //假如是移动操作就不往下走了
                if (Math.abs(((int) event.getRawX() - downX)) < 10
                        && Math.abs((int) event.getRawY() - downY) < 10) {
                } else {
                    snapToEdge();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void snapToEdge() {
        // isDestroyed is checked only above JELLY_BEAN_MR1.
        if (floatView == null || activity == null || activity.isFinishing()){
            return;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        int[] location = new int[2];
        getContentView().getLocationOnScreen(location);
        // The popup's left edge is compared with half the screen width. With a 1080 px screen, x
        // 500 snaps left to 0, and x 600 snaps right to 1080 minus the button's width.
        if (location[0] < ((int)RUtils.getRealScreenWidth(activity) >> 1)) {
            baseX = 0;
            update(0, baseY, -1, -1);
            onRight = false;
        } else {
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            baseX = (int) RUtils.getRealScreenWidth(activity);
            update(baseX - getContentView().getWidth(), baseY, -1, -1);
            onRight = true;
        }
    }
}
