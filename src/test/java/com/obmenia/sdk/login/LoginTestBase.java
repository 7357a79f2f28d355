package com.obmenia.sdk.login;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.R;
import com.obmenia.sdk.utils.RUtils;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Views of the SDK's dialogs by id name, typed into and clicked as the player does. */
abstract class LoginTestBase extends AppTestBase {

    static View root(Activity activity, String tag) {
        return dialog(activity, tag).getView();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T v(View root, String id) {
        // Ids are looked up by name in the root's context. A missing view fails with its id name
        // instead of a later NullPointerException.
        T view = (T) root.findViewById(RUtils.addRInfo(root.getContext(), "id", id));
        assertNotNull("no view " + id, view);
        return view;
    }

    /**
     * Sets the text directly, without key events or an input method.
     */
    static void type(View root, String id, String text) {
        ((TextView) v(root, id)).setText(text);
    }

    static String text(View root, String id) {
        return ((TextView) v(root, id)).getText().toString();
    }

    /** Clicks, then lets the screen lay out (a frame later). */
    static void click(View root, String id) {
        v(root, id).performClick();
        // Idles 100 ms of looper time after the click.
        idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The URL the game screen's WebView was last told to load. */
    static String gameUrl(Activity main) {
        // The game view is llGame's first child. The system WebView it wraps records the last URL
        // it was told to load.
        View game = ((android.view.ViewGroup) main.findViewById(R.id.llGame)).getChildAt(0);
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) game).getView()).getLastLoadedUrl();
    }
}
