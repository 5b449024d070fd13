/*
 * Stand-in for the Tiny image compressor's entry point: Tiny.getInstance().source(path).asFile()
 * .withOptions(options).compress(callback) decodes the image with BitmapFactory (scaled down to fit
 * the options), writes it as a JPEG at the options' quality into the app cache dir on a background
 * thread, and reports the new file on the main thread.
 */
package com.zxy.tiny;

import com.zxy.tiny.core.CompressEngine;

public final class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /** 待压缩的图片文件路径 */
    public CompressEngine source(String path) {
        return new CompressEngine(path);
    }

    /** 压缩成文件时的参数 */
    public static class FileCompressOptions {
        /** JPEG 质量 0-100 */
        public int quality = 76;
        /** 输出文件的目标大小（KB），0 表示不限 */
        public float size = 0;
        /** 输出图片的最大宽高（px），都为 0 时长边不超过 1920、短边不超过 1080 */
        public int width = 0;
        public int height = 0;
        /** 输出目录，null 时为应用缓存目录下的 tiny */
        public String compressDirectory;
    }
}
