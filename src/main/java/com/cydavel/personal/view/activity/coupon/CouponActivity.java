/*
 * Shows the user's coupons as three tabs (unused, used and expired), each backed by its own
 * CouponFragment inside R.id.coupon_content. A tab click restyles the three labels and underline
 * views, then runs one transaction. That transaction hides the other two fragments and either adds
 * the selected one on first use or shows it again. The fragment fields double as a flag: null
 * means the tab has not been opened in this instance. initView must run before anything touches
 * fm, and the screen opens on the unused tab.
 */
package com.cydavel.personal.view.activity.coupon;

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
import com.cydavel.personal.view.fragment.CouponFragment;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView coupon_bar;

    private TextView coupon_available_text, coupon_beenuse_text, coupon_overdue_text;

    private View coupon_available_view, coupon_beenuse_view, coupon_overdue_view;

    private FragmentManager fm;

    /**
     * Each field stays null until its tab is first opened; afterwards the same instance is only
     * hidden and shown, so its state survives tab switches. The tags "unused", "used" and
     * "expired" are also the state strings passed to setCouponState.
     */
    private CouponFragment availabel, beenUse, overdue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
        // After recreation the FragmentManager restores the fragments under their tags, but the
        // fields above start out null. Without this removal, each click would add a second
        // fragment on top of the restored one in coupon_content.
        if (savedInstanceState != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (String tag : new String[]{"unused", "used", "expired"}) {
                Fragment restored = fm.findFragmentByTag(tag);
                if (restored != null) {
                    ft.remove(restored);
                }
            }
            // commitNow runs the removals synchronously, so they finish before
            // clickAvailableLayout below adds a fresh "unused" fragment in its own transaction.
            ft.commitNow();
        }
        clickAvailableLayout();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        coupon_bar = findViewById(R.id.coupon_bar);
        coupon_bar.setTitle("我的优惠券");
        coupon_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        coupon_available_text = findViewById(R.id.coupon_available_text);
        coupon_beenuse_text = findViewById(R.id.coupon_beenuse_text);
        coupon_overdue_text = findViewById(R.id.coupon_overdue_text);
        coupon_available_view = findViewById(R.id.coupon_available_view);
        coupon_beenuse_view = findViewById(R.id.coupon_beenuse_view);
        coupon_overdue_view = findViewById(R.id.coupon_overdue_view);
        findViewById(R.id.coupon_available_layout).setOnClickListener(this);
        findViewById(R.id.coupon_beenuse_layout).setOnClickListener(this);
        findViewById(R.id.coupon_overdue_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the three tab layouts routes here; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.coupon_available_layout:
                clickAvailableLayout();
                break;
            case R.id.coupon_beenuse_layout:
                clickABeenUseLayout();
                break;
            case R.id.coupon_overdue_layout:
                clickAOverdueLayout();
                break;
        }
    }

    /**
     * 点击可用优惠券
     */
    private void clickAvailableLayout() {
        // Label colours and underline visibility are set directly, while the fragment hides, adds
        // and shows are batched into this one transaction so the switch lands in a single commit.
        FragmentTransaction ft = fm.beginTransaction();
        coupon_available_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        coupon_beenuse_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_overdue_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_available_view.setVisibility(View.VISIBLE);
        coupon_beenuse_view.setVisibility(View.INVISIBLE);
        coupon_overdue_view.setVisibility(View.INVISIBLE);
        hideFragment(beenUse, ft);
        hideFragment(overdue, ft);
        // Example: the first tap on this tab adds a fragment tagged "unused"; a later tap, after
        // visiting another tab, just shows it again because the field is now set.
        if (availabel == null) {
            availabel = new CouponFragment();
            availabel.setCouponState("unused");
            ft.add(R.id.coupon_content, availabel, "unused");
        } else {
            ft.show(availabel);
        }
        ft.commit();
    }

    /**
     * 点击已使用优惠券
     */
    private void clickABeenUseLayout() {
        // Same sequence as clickAvailableLayout, with the used tab highlighted and "used" as both
        // tag and coupon state.
        FragmentTransaction ft = fm.beginTransaction();
        coupon_available_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_beenuse_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        coupon_overdue_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_available_view.setVisibility(View.INVISIBLE);
        coupon_beenuse_view.setVisibility(View.VISIBLE);
        coupon_overdue_view.setVisibility(View.INVISIBLE);
        hideFragment(availabel, ft);
        hideFragment(overdue, ft);
        if (beenUse == null) {
            beenUse = new CouponFragment();
            beenUse.setCouponState("used");
            ft.add(R.id.coupon_content, beenUse, "used");
        } else {
            ft.show(beenUse);
        }
        ft.commit();
    }

    /**
     * 点击过期优惠券
     */
    private void clickAOverdueLayout() {
        // Same sequence as clickAvailableLayout, with the expired tab highlighted and "expired" as
        // both tag and coupon state.
        FragmentTransaction ft = fm.beginTransaction();
        coupon_available_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_beenuse_text.setTextColor(getResources().getColor(R.color.color666666));
        coupon_overdue_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        coupon_available_view.setVisibility(View.INVISIBLE);
        coupon_beenuse_view.setVisibility(View.INVISIBLE);
        coupon_overdue_view.setVisibility(View.VISIBLE);
        hideFragment(availabel, ft);
        hideFragment(beenUse, ft);
        if (overdue == null) {
            overdue = new CouponFragment();
            overdue.setCouponState("expired");
            ft.add(R.id.coupon_content, overdue, "expired");
        } else {
            ft.show(overdue);
        }
        ft.commit();
    }

    /**
     * 隐藏指定Fragment
     *
     * @param fragment 指定的Fragment
     * @param ft       事务
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft) {
        // Skips tabs that were never opened, since their field is still null and the manager holds
        // nothing to hide.
        if (fragment != null) {
            ft.hide(fragment);
        }
    }
}
