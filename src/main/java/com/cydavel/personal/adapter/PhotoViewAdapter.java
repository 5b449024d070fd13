/*
 * Pages through images full-screen in a ViewPager, one PhotoView per entry, loading each entry's
 * "imgUrl" with Picasso. Tapping a photo finishes the hosting activity. instantiateItem creates
 * each page and adds it to the container, and destroyItem removes it. The inflated view itself
 * serves as the page key that isViewFromObject matches.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.cydavel.personal.R;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @description 图片查看适配器
 */
public class PhotoViewAdapter extends PagerAdapter {

    private JSONArray datas;
    private Activity context;

    public PhotoViewAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every entry must carry an "imgUrl" that Picasso can load; getCount gives one page per
        // entry.
        String path = datas.getJSONObject(position).getString("imgUrl");
        View view = LayoutInflater.from(context).inflate(R.layout.item_photoview, null);
        PhotoView item_photoView = (PhotoView) view.findViewById(R.id.item_photoView);
        Picasso.with(context).load(path).into(item_photoView);
        item_photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap on the image closes the whole viewer rather than just this page.
                context.finish();
            }

            // PhotoView 1.2.4's listener has no outside-tap callback
            public void onOutsidePhotoTap() {
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the same view it adds to the container.
        return view == object;
    }

}
