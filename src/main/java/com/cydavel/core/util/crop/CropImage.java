/*
 * Holds one crop request's settings. onUCrop starts uCrop from the Activity behind the given
 * context, with a fixed aspect ratio, a maximum output size and a fresh JPEG destination in the
 * app cache. The caller handles the result in that Activity. Each call writes a new timestamped
 * file, which this class never removes.
 */
package com.cydavel.core.util.crop;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 图片裁剪：用 uCrop 打开裁剪页，结果以 UCrop.REQUEST_CROP 回到发起的 Activity 的
 * onActivityResult，裁剪后的图片在缓存目录里（UCrop.getOutput 取得）。
 */
public class CropImage {

    private final Context context;
    private final File file;
    private final int maxWidth;
    private final int maxHeight;
    private final int aspectX;
    private final int aspectY;
    private final boolean circle;

    /**
     * @param context   发起裁剪的 Activity
     * @param file      要裁剪的图片文件
     * @param maxWidth  结果图最大宽度（px）
     * @param maxHeight 结果图最大高度（px）
     * @param aspectX   裁剪框宽高比的宽
     * @param aspectY   裁剪框宽高比的高
     * @param circle    是否显示圆形裁剪框（头像、logo）
     */
    public CropImage(Context context, File file, int maxWidth, int maxHeight, int aspectX, int aspectY, boolean circle) {
        this.context = context;
        this.file = file;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.circle = circle;
    }

    /**
     * 打开 uCrop 裁剪页
     */
    public void onUCrop() {
        // Unwraps ContextWrapper layers so a wrapped Activity still works. An Application or
        // Service context throws here.
        Activity activity = findActivity(context);
        if (activity == null) {
            throw new IllegalStateException("CropImage needs an Activity context");
        }
        Uri source = Uri.fromFile(file);
        File cropDir = new File(context.getCacheDir(), "core_crop");
        if (!cropDir.exists()) {
            cropDir.mkdirs();
        }
        // A timestamped name keeps each call's result apart from earlier ones.
        Uri destination = Uri.fromFile(new File(cropDir, "crop_" + System.currentTimeMillis() + ".jpg"));

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        // A circle crop dims the area outside a circle and hides the grid; the output is still a
        // rectangular JPEG at quality 90.
        options.setCircleDimmedLayer(circle);
        options.setShowCropGrid(!circle);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);

        // For example, aspect 1:1 with a maximum of 400 by 400 yields a square no larger than 400
        // px per side.
        UCrop.of(source, destination)
                .withAspectRatio(aspectX, aspectY)
                .withMaxResultSize(maxWidth, maxHeight)
                .withOptions(options)
                .start(activity);
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            // Stops on a wrapper whose base is itself, which would otherwise loop forever.
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }
}
