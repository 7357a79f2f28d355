/*
 * Fetches the device's advertising identifiers (OAID, VAID, AAID) through the MDID library on its
 * own HandlerThread, with a timeout. Once the looper is ready, a search message starts the library
 * and a 100 ms ticker. The library reports back through OnSupport, or the ticker does so itself
 * after about 2 seconds. OnSupport first calls releaseHandler, which stops the ticker and quits
 * the thread, then passes the three ids, or three empty strings, to the IdentifierCallback.
 * Companion.init wires this up at app start and stores the OAID in BaseInfo.gOAId.
 */
package com.obmenia.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MDIDHelper extends HandlerThread implements IIdentifierListener {
    private Context context;
    private IdentifierCallback listener;
    private Handler handler;
    /**
     * Timeout budget in milliseconds, counted up by TIME_COUNT ticks of intervalMs each.
     */
    private final long timeoutMs = 2000;
    private long elapsedMs = 0;
    private long intervalMs = 100;
    /**
     * Wall-clock start of the search, used only for the timing log lines.
     */
    private long searchStartMs = 0;

    public MDIDHelper(Context context, IdentifierCallback listener) {
        super("MDID_THREAD");
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Log.d("MDIDHelper thread onLooperPrepared");
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MdidMsg.MSG_MDID_SEARCH:
                            // The ticker is armed before the library call, so a timeout is already
                            // pending even if the library never calls back.
                            sendDelayedMessage(MdidMsg.MSG_TIME_COUNT, intervalMs);
                            getDeviceIds(context);
                            break;
                        case MdidMsg.MSG_TIME_COUNT:
                            elapsedMs += intervalMs;
                            // With 100 ms steps the timeout fires on the 21st tick, when elapsedMs
                            // reaches 2100 and first exceeds 2000; OnSupport(true, null) then
                            // reports empty ids because the supplier is null.
                            if (elapsedMs > timeoutMs) {
                                OnSupport(true, null);
                            } else {
                                sendDelayedMessage(MdidMsg.MSG_TIME_COUNT, intervalMs);
                            }
                            break;
                    }
                }
            };
            // Zero delay: the search runs as soon as the looper starts handling messages.
            sendDelayedMessage(MdidMsg.MSG_MDID_SEARCH, 0);
        }
    }

    private void sendDelayedMessage(@MdidMsg int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private void releaseHandler() {
        if (handler != null) {
            // Removing pending messages stops the ticker, and nulling handler turns later
            // sendDelayedMessage calls into no-ops and lets this body run only once.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            quit();
            Log.d("MDIDHelper thread quit");
        }
    }

    public void getDeviceIds(Context cxt) {
        Log.d("MDIDHelper getDeviceIds");
        searchStartMs = System.currentTimeMillis();
        int errCode;
        // API 28 and up goes through MdidSdkHelper, older releases through MdidSdk; both register
        // this object for the OnSupport callback and return a status code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            errCode = initWithMdidHelper(cxt);
        } else {
            errCode = initWithMdidSdk(cxt);
        }

        long consumeOfInit = System.currentTimeMillis() - searchStartMs;
        Log.d("MDIDHelper return value: " + String.valueOf(errCode) + ", init offset :" + consumeOfInit);
        // For these codes the empty result is reported at once instead of waiting for the timeout.
        if (errCode == 1008612
                || errCode == 1008613
                || errCode == 1008611
                || errCode == 1008615) {
            // not supported or init failed
            OnSupport(false, null);
        }
    }

    private int initWithMdidHelper(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int initWithMdidSdk(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        releaseHandler();
        // Failure, timeout and a missing supplier all reach the callback as three empty strings;
        // the listener is then cleared so it hears at most one empty result.
        if (!isSupport || supplier == null) {
            if(listener != null) {
                listener.onIdsAvailable("", "", "");
                listener = null;
            }
            return;
        }
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();

        StringBuilder idsText = new StringBuilder();
        idsText.append("support: ").append(isSupport ? "true" : "false").append("\n");
        idsText.append("p1: ").append(oaid).append("\n");
        idsText.append("p2: ").append(vaid).append("\n");
        idsText.append("p3: ").append(aaid).append("\n");
        Log.d("MDIDHelper idstext value: " + idsText.toString());
        // Unlike the failure path, the listener is not cleared after a successful delivery.
        if (listener != null) {
            listener.onIdsAvailable(oaid, vaid, aaid);
            Log.d("MDIDHelper search offset: " + (System.currentTimeMillis() - searchStartMs));
        }
    }

    public interface IdentifierCallback {
        void onIdsAvailable(String oaid, String vaid, String aaid);
    }

    public static class Companion {
        public static void init(Application application) {
            // JLibrary is initialised first; start() then launches the thread, whose looper setup
            // triggers the search.
            JLibraryInitializer.initialize(application);
            new MDIDHelper(application, new IdentifierCallback() {
                @Override
                public void onIdsAvailable(String oaid, String vaid, String aaid) {
                    // An empty string is stored here on failure or timeout.
                    BaseInfo.gOAId = oaid;
                }
            }).start();
        }
    }

    public static class JLibraryInitializer {
        public static void initialize(Application application) {
            try {
                // Any Throwable is swallowed, so Companion.init still goes on to start the helper.
                JLibrary.InitEntry(application);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Message codes used by the helper's handler; class retention only.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface MdidMsg {
        int MSG_MDID_SEARCH = 0x101;
        int MSG_TIME_COUNT = 0x100;
    }
}
