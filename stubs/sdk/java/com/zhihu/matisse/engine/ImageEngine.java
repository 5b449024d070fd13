/*
 * Stand-in for the Matisse image picker's ImageEngine: the image loader the picker draws its
 * thumbnails with.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** 把 uri 指向的图片按 resizeX x resizeY 加载进 imageView */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
