/*
 * Splash screen that prepares the X5 web engine before opening MainActivity. When the activity is
 * not the task root, a launcher relaunch just finishes it, and a "beh5game" scheme link jumps
 * straight to MainActivity. Otherwise it shows the splash and starts X5 init at once if no
 * permissions are needed, or after request code 1 reports all granted. A weakly held listener
 * shows a loading dialog during init, and either outcome calls startActivity, which opens
 * MainActivity after one second.
 */
package com.obmenia.h5game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import com.obmenia.h5game.R;
import com.obmenia.h5game.base.BaseActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.permission.PermissionListener;
import com.obmenia.sdk.permission.PermissionManager;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import com.u2020.sdk.x5.TimerUtil;
import com.u2020.sdk.x5.X5InitListener;
import com.u2020.sdk.x5.X5Manager;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root splash means the app's task already has activities below it; finishing leaves
        // those in front instead of starting a second game.
        if (!isTaskRoot()) {
            Log.e("SplashActivity is not TaskRoot");
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null
                    && intent.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            } else {
                // The deep link skips permissions and X5 init. Any other non-root intent falls
                // through to the normal splash.
                if(intent != null && intent.getScheme() != null && intent.getScheme().equals("beh5game")){
                    Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_splash);
        setBackground();
        PermissionManager.getDefault().init(this);
        // When permissions are still needed, initX5 is reached only through
        // onRequestPermissionsResult.
        if (!PermissionManager.getDefault().isNeedrequestPermissons(this)) {
            initX5();
        }
    }

    private void initX5() {
        // The listener holds this activity only weakly, so a finished splash can be collected
        // while X5 init is still running.
        X5InitListener initListener = new WeakOnX5InitListener(this);
        X5Manager.getDefault().createBuilder(getApplicationContext()).build().init(initListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("onRequestPermissionsResult");
        // Only request code 1 is handed to PermissionManager, and initX5 runs once all permissions
        // are granted.
        if (requestCode == 1) {
            PermissionManager.getDefault().onRequestPermissionsResult(new WeakReference<>(this), requestCode, permissions, grantResults, new PermissionListener() {
                @Override
                public void onAllPermissionGranted() {
                    initX5();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.getDefault().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionManager.getDefault().onActivityForResult(this, requestCode, resultCode, data);
    }

    /**
     * A private no-argument overload, separate from Activity.startActivity(Intent). It dismisses
     * the loading dialog unless the activity is finishing, then after 1000 ms opens MainActivity
     * and finishes the splash.
     */
    private void startActivity() {
        if (!isFinishing()) {
            LoadingDialog.cancelDialogForLoading();
        }
        TimerUtil timerUtil = new TimerUtil();
        timerUtil.startTimer(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000L);
    }

    /**
     * Static, so it holds no implicit reference to the outer activity; each callback does nothing
     * once the activity is gone.
     */
    public static class WeakOnX5InitListener implements X5InitListener {
        private WeakReference<SplashActivity> weakReference;

        public WeakOnX5InitListener(SplashActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onInitStart() {
            SplashActivity activity = weakReference.get();
            if (activity != null && !activity.isFinishing()) {
                // The message text is looked up by resource name "init_X5SDK", and no dialog is
                // shown for a finishing activity.
                LoadingDialog.showDialogForLoading(activity, activity.getString(RUtils.addRInfo(activity, "string", "init_X5SDK")), false);
            }
        }

        @Override
        public void onInitSuccess() {
            SplashActivity activity = weakReference.get();
            if (activity != null) {
                Log.i("x5初始化成功");
                activity.startActivity();
            }
        }

        @Override
        public void onX5CoreInstalled() {

        }

        @Override
        public void onInitFail() {
            // Failure takes the same path as success, so MainActivity opens either way.
            SplashActivity activity = weakReference.get();
            if (activity != null) {
                Log.i("x5初始化失败");
                activity.startActivity();
            }
        }
    }

    private void setBackground() {
        // The splash image is applied to llGame only when the "BUER_IS_SPLASH_BG" metadata flag is
        // true; otherwise the layout's own background stays.
        if (CommonUtils.getBooleanFromMateData(this, "BUER_IS_SPLASH_BG")) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llGame);
            linearLayout.setBackgroundResource(R.drawable.splashbg);
        }
    }

}
