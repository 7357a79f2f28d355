/*
 * Draws the activity's decor view into a bitmap of the same size. It then overlays the dialog of
 * each showing DialogFragment at its on-screen offset and inserts the image into the media store.
 * The return value is the string insertImage gives back.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

/**
 * 截取当前界面（含正在显示的对话框）并保存到相册。
 */
public class ScreenshotUtils {

    public static String saveScreenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, since a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Dialogs have their own windows, which the activity's decor view does not contain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int[] base = new int[2];
            decor.getLocationOnScreen(base);
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (!(fragment instanceof DialogFragment)) {
                    continue;
                }
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
                    continue;
                }
                View dialogDecor = dialog.getWindow().getDecorView();
                int[] loc = new int[2];
                dialogDecor.getLocationOnScreen(loc);
                int save = canvas.save();
                // Offsets are relative to the activity window: a dialog at screen (100, 400) over
                // a decor at (0, 50) is drawn at (100, 350). restoreToCount undoes the translate
                // before the next dialog.
                canvas.translate(loc[0] - base[0], loc[1] - base[1]);
                dialogDecor.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
        String title = "screenshot_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
    }
}
