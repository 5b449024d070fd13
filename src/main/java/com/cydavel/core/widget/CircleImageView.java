/*
 * Draws the view's drawable as a circle. onDraw turns the drawable into a bitmap through toBitmap
 * and maps it with a scale-and-translate shader matrix so it covers the circle. It fills the
 * circle with that shader, then strokes the border ring inside the same outer edge. The circle is
 * set by the padded content area, with the shorter side as its diameter. Border width and color
 * come from styled attributes read once in the constructor.
 */
package com.cydavel.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydavel.core.R;

/**
 * 圆形图片：图片按 centerCrop 铺满后裁成圆形，可选外边框（core_borderWidth、core_borderColor）。
 */
public class CircleImageView extends ImageView {

    /**
     * Gets a new BitmapShader on every draw; anti-aliasing smooths the circle's edge.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    private int mBorderWidth;
    private int mBorderColor = Color.WHITE;

    /**
     * 上次画过的图片和由它得到的位图，图片换了才重新转换
     */
    private Drawable mCachedDrawable;
    /**
     * Used only for drawables that are not bitmap drawables. The cache compares drawable identity,
     * so the same instance keeps its first bitmap.
     */
    private Bitmap mCachedBitmap;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.core_CircleImageView, defStyleAttr, 0);
        try {
            mBorderWidth = array.getDimensionPixelSize(R.styleable.core_CircleImageView_core_borderWidth, 0);
            mBorderColor = array.getColor(R.styleable.core_CircleImageView_core_borderColor, Color.WHITE);
        } finally {
            array.recycle();
        }
        // The border is drawn as a stroked ring, not a filled shape.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no image or when padding leaves no room.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        float diameter = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // centerCrop：按短边缩放，居中
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // Example: diameter 100 and a 200x100 bitmap give scale max(0.5, 1.0) = 1.0. The bitmap
        // stays 200x100, and dx = cx - 100 centers it, so the circle shows its middle 100x100.
        float dx = cx - bitmap.getWidth() * scale / 2f;
        float dy = cy - bitmap.getHeight() * scale / 2f;
        mShaderMatrix.reset();
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);
        // CLAMP repeats edge pixels if the scaled bitmap falls short, though the max scale already
        // covers the square around the circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);

        float radius = diameter / 2f;
        // The image circle shrinks by the full border width. The ring is centered at radius -
        // width/2, so its stroke spans from that inner edge out to the radius. For example,
        // diameter 100 and border 4 give an image radius of 46 and a stroke from 46 to 50.
        canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A bitmap drawable hands back its own bitmap, with no copy and no caching.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (drawable == mCachedDrawable && mCachedBitmap != null) {
            return mCachedBitmap;
        }
        // Drawables without an intrinsic size, such as a plain color, are rasterized at the
        // content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored so that drawing into the temporary canvas does not
        // move the drawable where it is shown elsewhere.
        android.graphics.Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        mCachedDrawable = drawable;
        mCachedBitmap = bitmap;
        return bitmap;
    }
}
