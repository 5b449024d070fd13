/*
 * Shows a swipeable gallery of images passed as a JSON array string under "images". It opens at
 * the "index" extra (default 0) and shows a 1-based "current/total" counter. initView must run
 * before initShowphoto, because setSelect uses the pager, the counter and the parsed list.
 */
package com.cydavel.personal.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.PhotoViewAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.widget.PhotoPage;

public class PhotoViewActivity extends BaseActivity {
    private PhotoPage photoPage;

    private JSONArray imgUrls;
    private PhotoViewAdapter adapter;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        initView();
        initShowphoto();
    }

    private void initShowphoto() {
        setSelect(getIntent().getIntExtra("index", 0));
    }


    private void initView() {
        imgUrls = JSONArray.parseArray(getIntent().getStringExtra("images"));
        photoPage = findViewById(R.id.ViewPager);
        textView = findViewById(R.id.text);
        adapter = new PhotoViewAdapter(imgUrls, context);
        photoPage.setAdapter(adapter);
        photoPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Concatenation runs left to right, so position + 1 is added first: position 2 of
                // 5 images shows "3/5".
                textView.setText(position + 1 + "/" + imgUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sets the counter directly. Selecting the page that is already current, such as index 0 at
     * start, does not fire onPageSelected, so the counter would otherwise stay blank.
     */
    public void setSelect(int position){
        textView.setText(position + 1 + "/" + imgUrls.size());
        photoPage.setCurrentItem(position);
    }
}
