/*
 * Shows an order center with seven status tabs, each backed by its own OrderListFragmnet placed in
 * one content container. Tabs are built from tabText, and the selection listener maps a tab
 * position to one of seven click methods. Each click method hides every other fragment, then
 * either adds its own fragment the first time (after setting its order type) or shows the existing
 * one, all in one transaction. Fragments are kept in fields and only hidden, so returning to a tab
 * reuses the same instance. The starting tab comes from the "index" intent extra.
 */
package com.cydavel.personal.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.view.fragment.order.OrderListFragmnet;

//订单列表Activity

public class OrderListActivity extends BaseActivity {

    /**
     * Support fragment manager, set in initView; every tab switch opens a new transaction on it.
     */
    private FragmentManager fm;

    private NavigationBarView order_list_bar;

    private TabLayout order_list_tab;

    /**
     * Tab labels in display order; a label's array index becomes its tab position, which the
     * switch in tabSelectedListener maps to a fragment, so reordering labels here requires
     * reordering those cases too.
     */
    private String tabText[] = {"全部", "待选车", "进行中", "已完成", "待付款", "已付款", "已取消"};

    /**
     * Each fragment field stays null until its tab is first selected, and is then reused for the
     * life of the activity.
     */
    private OrderListFragmnet all;  //全部订单
    private OrderListFragmnet wait;  //待处理
    private OrderListFragmnet ongoing;  //正在进行中
    private OrderListFragmnet complete;  //已完成
    private OrderListFragmnet waitPay;  //未付款
    private OrderListFragmnet hasPay;   //已付款
    private OrderListFragmnet cancel;  //已取消

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        if (savedInstanceState != null) {
            // Restored tab fragments are not tracked by the fields, so drop them and rebuild.
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null && f.getId() == R.id.order_list_content) {
                    restored.remove(f);
                }
            }
            restored.commit();
        }
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        order_list_bar = (NavigationBarView) this.findViewById(R.id.order_list_bar);
        order_list_bar.setTitle("订单中心");
        order_list_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }


        });
        order_list_tab = (TabLayout) findViewById(R.id.order_list_tab);
        order_list_tab.setTabIndicatorFullWidth(false);
        for (int i = 0; i < tabText.length; i++) {
            order_list_tab.addTab(order_list_tab.newTab().setText(tabText[i]));
        }
        // The listener is attached only after all tabs exist; TabLayout auto-selects the first tab
        // added, so tab 0 is already selected here without any callback having fired.
        order_list_tab.addOnTabSelectedListener(tabSelectedListener);
        // Because tab 0 is already selected, selecting it again below counts as a reselect, which
        // the listener ignores, so the default fragment has to be added directly; for index 1 to 6
        // the select call fires onTabSelected instead.
        if(getIntent().getIntExtra("index",0)==0){
            clickAllLayout();
        }
        // The index extra must be 0 to 6, since getTabAt returns null outside that range. Example:
        // index 3 selects the fourth tab, onTabSelected receives position 3 and calls
        // clickCompeteLayout.
        order_list_tab.getTabAt(getIntent().getIntExtra("index",0)).select();
    }

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Positions follow tabText order; with seven tabs the default branch is never reached.
            switch (tab.getPosition()) {
                case 0:
                    clickAllLayout();
                    break;
                case 1:
                    clickWaitLayout();
                    break;
                case 2:
                    clickOngoingLayout();
                    break;
                case 3:
                    clickCompeteLayout();
                    break;
                case 4:
                    clickWaitPayLayout();
                    break;
                case 5:
                    clickHsaPayLayout();
                    break;
                case 6:
                    clickCancelLayout();
                    break;
                default:
                    break;
            }
        }

        // Unselect and reselect need no work: the next onTabSelected hides the previous fragment,
        // and a reselect leaves the current one showing.
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    //点击全部订单
    private void clickAllLayout() {
        // All hides plus the add or show go into one transaction, so the whole swap is applied
        // together on commit.
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(wait, ft);
        hideFragment(ongoing, ft);
        hideFragment(complete, ft);
        hideFragment(waitPay, ft);
        hideFragment(hasPay, ft);
        hideFragment(cancel, ft);
        // The first visit creates the fragment and sets its order type before adding it; later
        // visits only show the kept instance.
        if (all == null) {
            all = new OrderListFragmnet();
            all.setOrderType(0);
            ft.add(R.id.order_list_content, all);
        } else {
            ft.show(all);
        }
        ft.commit();
    }

    //点击待处理
    private void clickWaitLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(all, ft);
        hideFragment(ongoing, ft);
        hideFragment(complete, ft);
        hideFragment(waitPay, ft);
        hideFragment(hasPay, ft);
        hideFragment(cancel, ft);
        if (wait == null) {
            wait = new OrderListFragmnet();
            wait.setOrderType(1);
            ft.add(R.id.order_list_content, wait);
        } else {
            ft.show(wait);
        }
        ft.commit();
    }

    //点击进行中
    private void clickOngoingLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(all, ft);
        hideFragment(wait, ft);
        hideFragment(complete, ft);
        hideFragment(waitPay, ft);
        hideFragment(hasPay, ft);
        hideFragment(cancel, ft);
        if (ongoing == null) {
            ongoing = new OrderListFragmnet();
            ongoing.setOrderType(2);
            ft.add(R.id.order_list_content, ongoing);
        } else {
            ft.show(ongoing);
        }
        ft.commit();
    }

    //点击已完成
    private void clickCompeteLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(all, ft);
        hideFragment(wait, ft);
        hideFragment(ongoing, ft);
        hideFragment(waitPay, ft);
        hideFragment(hasPay, ft);
        hideFragment(cancel, ft);
        if (complete == null) {
            complete = new OrderListFragmnet();
            complete.setOrderType(3);
            ft.add(R.id.order_list_content, complete);
        } else {
            ft.show(complete);
        }
        ft.commit();
    }

    //点击待付款
    private void clickWaitPayLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(all, ft);
        hideFragment(wait, ft);
        hideFragment(ongoing, ft);
        hideFragment(complete, ft);
        hideFragment(hasPay, ft);
        hideFragment(cancel, ft);
        if (waitPay == null) {
            waitPay = new OrderListFragmnet();
            waitPay.setOrderType(4);
            ft.add(R.id.order_list_content, waitPay);
        } else {
            ft.show(waitPay);
        }
        ft.commit();
    }

    //点击已付款
    private void clickHsaPayLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(all, ft);
        hideFragment(wait, ft);
        hideFragment(ongoing, ft);
        hideFragment(complete, ft);
        hideFragment(waitPay, ft);
        hideFragment(cancel, ft);
        if (hasPay == null) {
            hasPay = new OrderListFragmnet();
            hasPay.setOrderType(5);
            ft.add(R.id.order_list_content, hasPay);
        } else {
            ft.show(hasPay);
        }
        ft.commit();
    }

    //点击已取消
    private void clickCancelLayout() {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(all, ft);
        hideFragment(wait, ft);
        hideFragment(ongoing, ft);
        hideFragment(complete, ft);
        hideFragment(waitPay, ft);
        hideFragment(hasPay, ft);
        if (cancel == null) {
            cancel = new OrderListFragmnet();
            cancel.setOrderType(7);
            ft.add(R.id.order_list_content, cancel);
        } else {
            ft.show(cancel);
        }
        ft.commit();
    }

    //隐藏fragment
    private void hideFragment(Fragment f, FragmentTransaction ft) {
        // Tabs never opened still have null fields, so there is nothing to hide for them.
        if (f != null) {
            ft.hide(f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only delegates to super, which in the support fragment activity is where results of
        // requests started from hosted fragments are routed back to them.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
