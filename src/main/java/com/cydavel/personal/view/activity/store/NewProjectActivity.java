/*
 * Hosts MainProjectFragment and LCLProjectFragment in one container as two tabs, switched by
 * tapping their header layouts. Each tab click restyles both headers, relabels the navigation
 * bar's right button, hides the other fragment, and either adds or shows its own fragment in a
 * single transaction. The right button calls addProject on whichever fragment is currently
 * visible. The storeId extra reaches each fragment through setShopId when that fragment is first
 * created, and a finishType of 1 makes back also open StoreManagementActivity.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.view.fragment.store.LCLProjectFragment;
import com.cydavel.personal.view.fragment.store.MainProjectFragment;

/**
 * Desc: 新建项目
 */
public class NewProjectActivity extends BaseActivity implements View.OnClickListener {
    private TextView new_project_main_text;
    private TextView new_project_lcl_text;
    private View new_project_main_line;
    private View new_project_lcl_line;
    private FragmentManager fm;
    /**
     * Both fragments are created lazily on their first tab click and then only hidden or shown,
     * never replaced, so their state survives switching tabs.
     */
    private MainProjectFragment mainProjectFragmentl;
    private LCLProjectFragment lclProjectFragment;
    private String shopId;
    private NavigationBarView new_project_bar;
    /**
     * Defaults to -1. A value of 1 comes from the create-store success dialog and makes back open
     * StoreManagementActivity before finishing.
     */
    private int finishType = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_project);
        initView();
        // Must run after initView, which sets up fm and the views it uses; it makes the main tab
        // the default.
        clickMainLayout();
    }

    private void initView() {
        shopId = getIntent().getStringExtra("storeId");
        finishType = getIntent().getIntExtra("finishType", -1);
        fm = getSupportFragmentManager();
        mainProjectFragmentl = (MainProjectFragment) fm.findFragmentByTag("main_project");
        lclProjectFragment = (LCLProjectFragment) fm.findFragmentByTag("lcl_project");
        new_project_bar = findViewById(R.id.new_project_bar);
        new_project_bar.setTitle("固定用车项目");
        new_project_bar.getRightView().setTextColor(getResources().getColor(R.color.color7D3DFF));
        new_project_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                if (finishType == 1) {
                    startActivity(new Intent(context, StoreManagementActivity.class));
                }
                finish();
            }

            @Override
            public void onRightClick() {
                // Tab switches hide the inactive fragment, so at most one of these two checks
                // passes and only the visible tab adds an item.
                if (mainProjectFragmentl != null && mainProjectFragmentl.isVisible()) {
                    mainProjectFragmentl.addProject();
                }

                if (lclProjectFragment != null && lclProjectFragment.isVisible()) {
                    lclProjectFragment.addProject();
                }
            }
        });
        new_project_main_text = findViewById(R.id.new_project_main_text);
        new_project_lcl_text = findViewById(R.id.new_project_lcl_text);
        new_project_main_line = findViewById(R.id.new_project_main_line);
        new_project_lcl_line = findViewById(R.id.new_project_lcl_line);
        findViewById(R.id.new_project_main_layout).setOnClickListener(this);
        findViewById(R.id.new_project_lcl_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_project_main_layout:
                clickMainLayout();
                break;
            case R.id.new_project_lcl_layout:
                clickLCLLayout();
                break;
        }
    }

    /**
     * 点击固定项目页面
     */
    private void clickMainLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        new_project_main_text.setTextColor(getResources().getColor(R.color.color333333));
        new_project_lcl_text.setTextColor(getResources().getColor(R.color.color666666));
        new_project_main_line.setVisibility(View.VISIBLE);
        new_project_lcl_line.setVisibility(View.GONE);
        new_project_main_text.setTypeface(Typeface.DEFAULT_BOLD);
        new_project_lcl_text.setTypeface(Typeface.DEFAULT);
        new_project_bar.getRightView().setText("添加项目");

        // The other fragment may not exist yet, so hideFragment skips null.
        hideFragment(lclProjectFragment, ft);

        // shopId is passed only when the fragment is created; later clicks just show the existing
        // instance.
        if (mainProjectFragmentl == null) {
            mainProjectFragmentl = new MainProjectFragment();
            mainProjectFragmentl.setShopId(shopId);
            ft.add(R.id.new_project_content, mainProjectFragmentl, "main_project");
        } else {
            ft.show(mainProjectFragmentl);
        }

        // The hide, add or show steps and the header restyling take effect together when this
        // transaction commits.
        ft.commit();
    }

    /**
     * 点击零担项目页面
     */
    private void clickLCLLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        new_project_main_text.setTextColor(getResources().getColor(R.color.color666666));
        new_project_lcl_text.setTextColor(getResources().getColor(R.color.color333333));
        new_project_main_line.setVisibility(View.GONE);
        new_project_lcl_line.setVisibility(View.VISIBLE);
        new_project_main_text.setTypeface(Typeface.DEFAULT);
        new_project_lcl_text.setTypeface(Typeface.DEFAULT_BOLD);
        new_project_bar.getRightView().setText("添加业务");

        // Mirrors clickMainLayout with the roles of the two tabs swapped.
        hideFragment(mainProjectFragmentl, ft);

        if (lclProjectFragment == null) {
            lclProjectFragment = new LCLProjectFragment();
            lclProjectFragment.setShopId(shopId);
            ft.add(R.id.new_project_content, lclProjectFragment, "lcl_project");
        } else {
            ft.show(lclProjectFragment);
        }

        ft.commit();
    }

    /**
     * Adds a hide step only for a fragment that already exists, so either tab can be opened first.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft) {
        if (fragment != null) {
            ft.hide(fragment);
        }
    }
}
