package com.obmenia.h5game;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.obmenia.AppTestBase;
import com.obmenia.h5game.activity.MainActivity;
import com.obmenia.h5game.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): opens the app as a user does — launcher SplashActivity, the permissions it asks for
 * granted, X5 init and its fallback, MainActivity, the SDK's init and its login dialog — against the server
 * stand-in, saving a PNG of each screen under target/ and printing the texts shown.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Called for its effect alone, so the server is up before the splash starts.
        server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(splash, "start-1-splash");
        grantAsked(splash);
        // peek, not get, leaves the intent queued for the MainActivity built below.
        waitInRealTime("MainActivity to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(splash).peekNextStartedActivity();
                return next != null && next.getComponent() != null
                        && MainActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        show(splash, "start-2-splash-x5");
        // MainActivity is built from the splash's own intent, so whatever the splash put into it
        // is kept.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitFor("login dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(main, "logindialog") != null;
            }
        });
        // The looper is idled so pending layout and dialog work finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "start-3-main");
        // Each shown dialog fragment is printed and saved under a name taken from its class.
        for (DialogFragment d : dialogs(main)) {
            System.out.println("dialog " + d.getClass().getSimpleName() + ": " + texts(d.getDialog().getWindow().getDecorView()));
            savePng(d.getDialog().getWindow().getDecorView(), "start-4-" + d.getClass().getSimpleName());
        }
    }

    /**
     * Prints the texts on the activity's window, then the path of the PNG saved for it.
     */
    private static void show(Activity activity, String name) throws Exception {
        System.out.println(name + ": " + texts(activity.getWindow().getDecorView()));
        System.out.println("saved " + savePng(activity.getWindow().getDecorView(), name).getAbsolutePath());
    }
}
