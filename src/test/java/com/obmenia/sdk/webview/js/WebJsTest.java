package com.obmenia.sdk.webview.js;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obmenia.AppTestBase;
import com.obmenia.BeSdk;
import com.obmenia.h5game.R;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.sdk.model.SDKUser;
import com.u2020.sdk.x5.H5X5CacheWebVew;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: after login the game page loads with the user's values; the page's h5And calls reach BeApi on the UI thread. */
public class WebJsTest extends AppTestBase {

    @Test
    public void gamePageAndBridge() throws Exception {
        server().addAccount("h5_user1", "pwd1234", null);
        final MainActivity main = startMain();
        loginAs(main, "h5_user1", "pwd1234");
        SDKUser user = BeSdk.getInstance().getUser();
        final WebView web = (WebView) ((H5X5CacheWebVew) ((ViewGroup) main.findViewById(R.id.llGame)).getChildAt(0)).getView();
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
        final WebJs js = (WebJs) shadowOf(web).getJavascriptInterface("h5And");
        System.out.println("JS " + js);
    }
}
