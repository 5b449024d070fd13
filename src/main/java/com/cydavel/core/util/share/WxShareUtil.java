/*
 * Turns a Bitmap into JPEG bytes sized for a WeChat thumbnail. It lowers quality first, then
 * halves the dimensions until the data fits the limit.
 */
package com.cydavel.core.util.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的图片转换
 */
public class WxShareUtil {

    /**
     * 微信要求缩略图数据小于 32KB
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    private WxShareUtil() {
    }

    /**
     * Bitmap 转 JPEG 字节，按需降低质量、缩小尺寸，使结果小于 32KB（缩略图上限）。
     *
     * @param bmp         图片，为 null 时返回 null
     * @param needRecycle 转换后是否回收 bmp
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        Bitmap current = bmp;
        byte[] result = compress(current, 90);
        int quality = 90;
        // 先降质量，再缩尺寸
        while (result.length > THUMB_MAX_BYTES && quality > 30) {
            // Quality steps through 90, 70, 50 and 30 and stops there, so there are at most three
            // re-encodes at the original size.
            quality -= 20;
            result = compress(current, quality);
        }
        // Each pass halves both sides and re-encodes at the last quality. It stops once either
        // side is 16 px or less, whatever the byte count. For example, 400x300 goes to 200x150,
        // 100x75, 50x37, 25x18 and finally 12x9.
        while (result.length > THUMB_MAX_BYTES && current.getWidth() > 16 && current.getHeight() > 16) {
            Bitmap scaled = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
            // Each intermediate copy is recycled as soon as it is replaced. The caller's bmp is
            // left alone here and is recycled below only when needRecycle is set.
            if (current != bmp) {
                current.recycle();
            }
            current = scaled;
            result = compress(current, quality);
        }
        if (current != bmp) {
            current.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return result;
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        return output.toByteArray();
    }
}
