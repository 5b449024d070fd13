/*
 * Shows the child actions of one permission entry, passed as JSON in the "data" extra, as a grid
 * of buttons. It closes with an exit animation that mirrors HomeActivity's enter animation.
 */
package com.cydavel.personal.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.BusinessButtonAdapter;
import com.cydavel.personal.base.BaseActivity;

public class HomeSendGoodsActivity extends BaseActivity {

    private RecyclerView dialog_home_send_goods_rv;
    private BusinessButtonAdapter businessButtonAdapter;
    private JSONArray views;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_send_goods);
        initView();
    }

    private void initView() {
        // Expects the extra to be a JSON object with a childrenAuthoritys array. HomeActivity
        // passes the entry whose viewType is 2.
        views = JSONObject.parseObject(getIntent().getStringExtra("data")).getJSONArray("childrenAuthoritys");
        dialog_home_send_goods_rv = findViewById(R.id.dialog_home_send_goods_rv);
        // The span count equals the number of items, so in vertical orientation every button sits
        // in one row. For example, 4 children give 4 columns and 1 row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, views.size());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        dialog_home_send_goods_rv.setLayoutManager(layoutManager);
        dialog_home_send_goods_rv.setNestedScrollingEnabled(false);
        dialog_home_send_goods_rv.setHasFixedSize(true);
        dialog_home_send_goods_rv.setFocusable(false);
        businessButtonAdapter = new BusinessButtonAdapter(views, context, true);
        dialog_home_send_goods_rv.setAdapter(businessButtonAdapter);

        findViewById(R.id.dialog_home_send_goods_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Every way of closing, whether the close view or the system back, goes through finish.
        // The exit animation therefore always plays.
        super.finish();
        overridePendingTransition(R.anim.activity_silent, R.anim.activity_out);
    }
}
