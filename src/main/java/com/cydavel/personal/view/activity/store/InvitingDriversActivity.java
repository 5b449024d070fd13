/*
 * Hosts two tabs that share one content container, and each tab has its own fragment. onCreate
 * binds the views and then opens the invite tab. Tapping a tab header recolors its text, moves the
 * underline and swaps the fragments in a single transaction. Each fragment is created on first use
 * and after that is only hidden or shown, so it keeps its state while the other tab is active.
 * Back from the navigation bar finishes with result code 10002.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.view.fragment.store.InvitationAddStoreFragment;
import com.cydavel.personal.view.fragment.store.ManualAddFragment;

//邀请司机

public class InvitingDriversActivity extends BaseActivity implements  View.OnClickListener {
    private NavigationBarView invitation_driver_bar;//标题
    /**
     * Stays null until the invite tab is first opened; after that the same instance is shown and
     * hidden.
     */
    private InvitationAddStoreFragment invitationAddStoreFragment;//邀请加入

    /**
     * Created on the first tap of the manual tab, so it stays null if the user never opens that
     * tab.
     */
    private ManualAddFragment manualAddFragment;//手动加入

    /**
     * Assigned in initView; both tab handlers begin their transactions on it.
     */
    private FragmentManager fm;
    private TextView invitation_driver_add_store_text;//邀请门店
    private View invitation_driver_add_store_line;
    private TextView invitation_driver_manual_add_text;//手动添加
    private View invitation_driver_manual_add_line;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_driver);

        // initView must run first, because clickAddStoreLayout uses fm and the tab header views
        // that initView assigns, and they would still be null otherwise.
        initView();

        // Selects the invite tab by default, which also adds its fragment for the first time.
        clickAddStoreLayout();

    }

    private void initView() {
        fm = getSupportFragmentManager();
        invitationAddStoreFragment = (InvitationAddStoreFragment) fm.findFragmentByTag("invitationAddStore");
        manualAddFragment = (ManualAddFragment) fm.findFragmentByTag("manualAdd");
        invitation_driver_bar = (NavigationBarView)findViewById(R.id.invitation_driver_bar);
        // Uses the "title" extra when it is non-empty and otherwise falls back to the fixed
        // default title.
        if (PyUtils.isEmpty(getIntent().getStringExtra("title"))) {
            invitation_driver_bar.setTitle("通知司机");
        } else {
            invitation_driver_bar.setTitle(getIntent().getStringExtra("title"));
        }
        invitation_driver_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                Intent intent = new Intent();
                // Returns an empty intent with result code 10002, the same code MarginActivity
                // sends on back.
                setResult(10002, intent);
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.invitation_driver_add_store_layout).setOnClickListener(this);
        findViewById(R.id.invitation_driver_manual_add_layout).setOnClickListener(this);
        invitation_driver_add_store_text = (TextView)findViewById(R.id.invitation_driver_add_store_text);
        invitation_driver_add_store_line = (View)findViewById(R.id.invitation_driver_add_store_line);
        invitation_driver_manual_add_text = (TextView)findViewById(R.id.invitation_driver_manual_add_text);
        invitation_driver_manual_add_line = (View)findViewById(R.id.invitation_driver_manual_add_line);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invitation_driver_add_store_layout:
                clickAddStoreLayout();//邀请加入
                break;
            case R.id.invitation_driver_manual_add_layout://手动添加
                clickmanualAddLayout();
                break;
        }
    }
    /**
     * Mirrors clickAddStoreLayout in one commit: it highlights the manual tab, hides the invite
     * fragment if it exists, then adds the manual fragment on first use or shows it again.
     */
    private void clickmanualAddLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        invitation_driver_add_store_text.setTextColor(getResources().getColor(R.color.color666666));
        invitation_driver_manual_add_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        invitation_driver_add_store_line.setVisibility(View.GONE);
        invitation_driver_manual_add_line.setVisibility(View.VISIBLE);
        // Hiding first keeps only one fragment visible in the shared container; hideFragment skips
        // a fragment that was never created.
        hideFragment(invitationAddStoreFragment, transaction);
        // Adding a second instance would stack two copies in the container, so show is used once
        // the fragment exists.
        if(manualAddFragment==null){
            manualAddFragment = new ManualAddFragment();
            transaction.add(R.id.invitation_driver_content_layout,manualAddFragment,"manualAdd");
        }else{
            transaction.show(manualAddFragment);
        }
        transaction.commit();
    }
    private void clickAddStoreLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        invitation_driver_add_store_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        invitation_driver_manual_add_text.setTextColor(getResources().getColor(R.color.color666666));
        invitation_driver_add_store_line.setVisibility(View.VISIBLE);
        invitation_driver_manual_add_line.setVisibility(View.GONE);
        // On the first call from onCreate manualAddFragment is null unless restored, so nothing is hidden then.
        hideFragment(manualAddFragment, transaction);
        if(invitationAddStoreFragment==null){
            invitationAddStoreFragment = new InvitationAddStoreFragment();
            transaction.add(R.id.invitation_driver_content_layout,invitationAddStoreFragment,"invitationAddStore");
        }else{
            transaction.show(invitationAddStoreFragment);
        }
        transaction.commit();
    }
    /**
     * The null check lets callers pass a fragment that has not been created yet without checking
     * it themselves.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

}
