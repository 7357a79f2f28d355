/*
 * Connects the SDK's report lifecycle to the Reporter heartbeat library. initLogReport configures
 * the reporter with the heartbeat URL, and onCreateReport sets game params and an observer that
 * opens a notice dialog on incoming data. Login enables heartbeat and marks the user online, and
 * logout marks them offline, with the shared isLogin flag letting each run only once per pairing.
 * setData lets server values change the session interval and the heartbeat switch, and interval or
 * immediate reports pass straight to Reporter.
 */
package com.obmenia.logreport.heartbeat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.obmenia.PayParams;
import com.obmenia.logreport.LogReportAdapter;
import com.obmenia.reporter.ReportAssemble;
import com.obmenia.reporter.Reporter;
import com.obmenia.reporter.TaskMaker;
import com.obmenia.reporter.observer.IReportObserver;
import com.obmenia.reporter.util.Logger;
import com.obmenia.reporter.util.UrlConfig;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogReportSDK extends LogReportAdapter {
    /**
     * True between a handled onLoginReport and the matching onLogoutReport; both methods check it
     * to ignore repeats.
     */
    private boolean isLogin;


    @Override
    public void initLogReport(Context context) {
        // The cast requires an Application context; any other Context kind throws
        // ClassCastException.
        Logger.init((Application) context);
        Logger.i("Reporter init begin");
        // Debug is on and the memory cache is skipped, and the heartbeat endpoint is the common
        // log domain plus /sdk/heart with an empty first argument.
        ReportAssemble assemble =new ReportAssemble.Builder().setDebug(true).skipMemoryCache(true)
                .setUrlConfig(UrlConfig.createUriConfig("",BaseService.COMMON_DOMAIN_BDLOGS + "/sdk/heart")).build();

        Reporter.init(context, assemble, new TaskMaker.InitCallback() {
            @Override
            public void onSuccess() {
                Logger.i("Reporter init success");
            }
        });
        // Logged as soon as Reporter.init returns, while the success log comes from the callback.
        Logger.i("Reporter init end");
    }

    @Override
    public void onCreateReport(Context context) {
        // A fresh GameParam is set each time, and its map is built lazily on first use.
        Reporter.setGameParam(new GameParam());
        Reporter.setOaid(BaseInfo.gOAId);

        // Holding the context weakly means the observer does not keep it alive, so the dialog
        // opens only while it is still reachable.
        final WeakReference<Context> reference = new WeakReference<>(context);
        IReportObserver reportObserver =new IReportObserver() {
            @Override
            public void onHeartArrived(String data) {}

            @Override
            public void onDataArrived(String result) {
                Log.i("onDataArrived result is " +result);
                Context context = reference.get();
                // The instanceof test already excludes null, so non-Activity contexts and cleared
                // references both fall to the log branch.
                if(context != null && context instanceof Activity){
                    AuthenticationNoticeDialog.openFCM((Activity) context,result);
                }else{
                    Log.i("onDataArrived reference context is null");
                }
            }
        };
        Reporter.addBusObserver(reportObserver);
    }

    @Override
    public void onLoginReport(LoginReturn lr) {
        Logger.i("onLoginReport");
        // A second login without a logout in between is logged and ignored, so heartbeat and
        // online are triggered once.
        if (isLogin) {
            Logger.i(new Exception("has already invoke onLoginReport,can't do it again").toString());
            return;
        }
        isLogin=true;
        // The fcm value is set only when the login info carries that block, and its login value is
        // turned into a string by concatenation.
        if(lr.getInfo().getYs_wz_0001()!=null){
            Reporter.setFcm(lr.getInfo().getYs_wz_0001().getLogin() + "");
        }
        // The user identity is set first, then heartbeat is enabled, then the user is marked
        // online.
        Reporter.setUserUniqueId(lr.getInfo().getUid(),lr.getInfo().getUname());
        Reporter.enableHeartBeat(true);
        Reporter.onLine();
    }

    @Override
    public void onResumeReport(Activity activity) {

    }

    @Override
    public void onLogoutReport() {
        // A logout without a prior handled login is logged and ignored.
        if (!isLogin) {
            Logger.i(new Exception("has already invoke onLogoutReport,can't do it again").toString());
            return;
        }
        isLogin=false;
        Reporter.offLine();
    }
    @Override
    public void setData(Map<String, Object> args) {
        if (args==null)
        {
            return;
        }

        // heart_time is in seconds and converted to milliseconds, so 60 becomes 60000; zero leaves
        // the session time unchanged.
        int time = (Integer) args.get("heart_time");//单位是s
        if (time!=0){
            TaskMaker.getInstance().getReportAssemble().setSessionTime(TimeUnit.SECONDS.toMillis(time));
        }
        // use_heart 1 turns heartbeat on and 0 turns it off, while any other value leaves the
        // setting as it is.
        int isOpen = (Integer) args.get("use_heart");//1打开 0关闭
        if (isOpen==1)
        {
            TaskMaker.getInstance().getReportAssemble().setUseheart(true);

        }else if (isOpen==0){
            TaskMaker.getInstance().getReportAssemble().setUseheart(false);

        }


    }

    @Override
    public void setDataObeject(Object obj) {

    }

    @Override
    public void retSetUrl() {
        // Rebuilds the same heartbeat URL config used in initLogReport and passes it to Reporter.
        Reporter.reSetUrl(UrlConfig.createUriConfig("",BaseService.COMMON_DOMAIN_BDLOGS + "/sdk/heart"));

    }

    @Override
    public void onReportInterval(String tag, Object... params) {
        Reporter.reportInterval(tag,params);
    }

    @Override
    public void onReportRightNow(String tag, Object... params) {
        Reporter.reportRightNow(tag,params);
    }

    @Override
    public void onGetOrderReport(PayParams p) {

    }

    @Override
    public void onPayReport(PayParams p, String payChannel, boolean issuc) {

    }

    @Override
    public void onRegisterReport(Activity activity,String username) {

    }

    @Override
    public void onRegisterErrorReport(int code, String error) {

    }
}
