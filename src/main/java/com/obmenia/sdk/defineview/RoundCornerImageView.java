/*
 * ImageView that clips its drawn content to a rounded rectangle, with 8 dp corners over the whole
 * view size. The clip is rebuilt on every draw.
 */
package com.obmenia.sdk.defineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片。
 */
public class RoundCornerImageView extends ImageView {

    /**
     * In dp; converted to pixels with the screen density at draw time.
     */
    private static final float RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, at density 2.0 the corners get a 16 px radius.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        // Rebuilt on every draw, so a size change is picked up without extra handling.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The save/restore pair limits the clip to the image drawing. The background, which View
        // draws before onDraw, keeps square corners.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
