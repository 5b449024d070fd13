/*
 * The store's sales (marketing) page, opened from the sales tab of StoreManagementActivity: a
 * title bar over a container that holds SalesManagementFragment, which loads the marketing web
 * page. The fragment is added once; after a recreation the restored one is kept.
 */
package com.cydavel.personal.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.view.fragment.store.SalesManagementFragment;

public class SalesManagementActivity extends BaseActivity {

    private NavigationBarView sales_management_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_management);
        initView(savedInstanceState);
    }

    private void initView(@Nullable Bundle savedInstanceState) {
        sales_management_bar = findViewById(R.id.sales_management_bar);
        sales_management_bar.setTitle("营销管理");
        sales_management_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sales_management_content, new SalesManagementFragment())
                    .commit();
        }
    }
}
