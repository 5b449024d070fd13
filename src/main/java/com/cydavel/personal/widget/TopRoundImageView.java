/*
 * Clips an ImageView to a rectangle with rounded top corners and square bottom corners. The path
 * is rebuilt from the current view size on each draw, and the canvas is restored after the
 * superclass draws.
 */
package com.cydavel.personal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 上圆角图片：只有左上、右上两个 8dp 圆角，下边是直角（卡片顶部的广告图）。
 */
public class TopRoundImageView extends AppCompatImageView {

    private static final float RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float[] radii;

    public TopRoundImageView(Context context) {
        this(context, null);
    }

    public TopRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius in pixels comes from 8dp; at density 2.0 it is 16px, which fills the first
        // four entries of radii.
        float radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        // 顺序：左上、右上、右下、左下，每个角 x、y 两个半径
        radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        // Restoring to this save count keeps the clip from affecting anything drawn after this
        // view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
