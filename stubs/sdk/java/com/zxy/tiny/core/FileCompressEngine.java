/*
 * Stand-in for the Tiny image compressor's FileCompressEngine: compresses the source image into a
 * new JPEG file. Work runs on a background thread; the callback runs on the main looper.
 */
package com.zxy.tiny.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compresses one image into a new JPEG file on a single shared daemon thread, then posts the
 * outcome to the callback on the main looper; compressions run one at a time, in the order they
 * were submitted. compressToFile reads the image bounds and picks a power-of-two sample size that
 * fits the options' width and height (or 1920 by 1080, matched to the long side). It then draws
 * the EXIF rotation into the pixels. While the output exceeds options.size KB, it lowers the
 * quality in steps of 6 down to 10, then doubles the sample size and tries again. The result is
 * written to compressDirectory, or to tiny under the cache directory.
 */
public class FileCompressEngine {

    private static final int DEFAULT_LONG_SIDE = 1920;
    private static final int DEFAULT_SHORT_SIDE = 1080;
    private static final int MIN_QUALITY = 10;
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "tiny-compress");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String mSourcePath;
    private Tiny.FileCompressOptions mOptions;

    FileCompressEngine(String sourcePath) {
        mSourcePath = sourcePath;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        mOptions = options;
        return this;
    }

    public void compress(final FileCallback callback) {
        final Tiny.FileCompressOptions options = mOptions != null ? mOptions : new Tiny.FileCompressOptions();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String outfile = null;
                Throwable error = null;
                try {
                    outfile = compressToFile(mSourcePath, options);
                } catch (Throwable t) {
                    error = t;
                }
                final String result = outfile;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(failure == null, result, failure);
                        }
                    }
                });
            }
        });
    }

    private static String compressToFile(String path, Tiny.FileCompressOptions options) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("image not found: " + path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int quality = Math.max(MIN_QUALITY, Math.min(100, options.quality));
        int sampleSize = sampleSize(bounds.outWidth, bounds.outHeight, options);
        long maxBytes = options.size > 0 ? (long) (options.size * 1024) : 0;
        int degrees = exifDegrees(path);

        byte[] jpeg;
        while (true) {
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
            if (bitmap == null) {
                throw new IOException("decode failed: " + path);
            }
            bitmap = rotate(bitmap, degrees);
            // 先降质量，到最低质量仍超出目标大小时再缩小一半
            int q = quality;
            jpeg = encode(bitmap, q);
            while (maxBytes > 0 && jpeg.length > maxBytes && q > MIN_QUALITY) {
                q = Math.max(MIN_QUALITY, q - 6);
                jpeg = encode(bitmap, q);
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            bitmap.recycle();
            if (maxBytes <= 0 || jpeg.length <= maxBytes || w <= 1 || h <= 1) {
                break;
            }
            sampleSize *= 2;
        }

        File dir = options.compressDirectory != null
                ? new File(options.compressDirectory) : new File(cacheDir(), "tiny");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        File out = new File(dir, "tiny_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            fos.write(jpeg);
        } finally {
            fos.close();
        }
        return out.getAbsolutePath();
    }

    /** 2 的幂的采样率，使图片落在目标宽高内 */
    private static int sampleSize(int srcWidth, int srcHeight, Tiny.FileCompressOptions options) {
        int maxWidth;
        int maxHeight;
        if (options.width > 0 || options.height > 0) {
            maxWidth = options.width > 0 ? options.width : Integer.MAX_VALUE;
            maxHeight = options.height > 0 ? options.height : Integer.MAX_VALUE;
        } else if (srcWidth >= srcHeight) {
            maxWidth = DEFAULT_LONG_SIDE;
            maxHeight = DEFAULT_SHORT_SIDE;
        } else {
            maxWidth = DEFAULT_SHORT_SIDE;
            maxHeight = DEFAULT_LONG_SIDE;
        }
        int sample = 1;
        while (srcWidth / sample > maxWidth || srcHeight / sample > maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /** 照片的 EXIF 方向，重新编码会丢掉 EXIF，所以把旋转画进图里 */
    private static int exifDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** 应用的缓存目录（没有 Application 时用系统临时目录） */
    private static File cacheDir() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                File dir = ((Context) app).getCacheDir();
                if (dir != null) {
                    return dir;
                }
            }
        } catch (Exception ignored) {
            // 取不到 Application
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
