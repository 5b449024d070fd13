/*
 * Feeds a looping banner pager with one ImageView per fastjson entry, loading each icon with
 * Picasso and opening WebActivity on tap. LoopPagerAdapter repeats the pages, while getRealCount
 * gives the actual number of entries. On tap, the stored token is appended to the entry's url
 * before the page opens.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.WebActivity;
import com.squareup.picasso.Picasso;

/**
 * 轮播图
 */
public class BannerAdapter extends LoopPagerAdapter {

    private JSONArray banners;
    private Context context;
    public BannerAdapter(RollPagerView viewPager, JSONArray banners, Context context) {
        super(viewPager);
        this.banners = banners;
        this.context = context;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // Each call builds a new ImageView with a white background behind the cropped image.
        final JSONObject jsonObject = banners.getJSONObject(position);
        ImageView view = new ImageView(container.getContext());
        view.setBackgroundColor(context.getResources().getColor(R.color.colorFFFFFF));
        Picasso.with(context).load(jsonObject.getString("icon")).into(view);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PyUtils.isEmpty(jsonObject.getString("url"))){
                    return;
                }

                String url = jsonObject.getString("url");
                // The token becomes the first query parameter when the url has no '?', and
                // otherwise is joined with '&'. So a url ending in page gains ?token=, and one
                // ending in page?id=1 gains &token=.
                if (url.indexOf("?") == -1){
                    url = url + "?token=" + PersonalPreferences.getToken();
                } else {
                    url = url + "&token=" + PersonalPreferences.getToken();
                }
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title",jsonObject.getString("text")).putExtra("url",url));
            }
        });
        return view;
    }

    @Override
    public int getRealCount() {
        // Returns the real entry count, not the looping page count.
        return banners.size();
    }
}
