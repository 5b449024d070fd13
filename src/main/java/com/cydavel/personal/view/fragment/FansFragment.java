/*
 * Hosts two child tabs, fan management and system recommendation, in one container. It switches
 * between them by hiding one child fragment and adding or showing the other in a single
 * transaction. Children are first looked up by tag, so any the child fragment manager restored are
 * reused rather than added a second time. The management child also receives a reference back to
 * this fragment. The management tab is selected when the view is created, and the tab headers
 * change color, size and underline to mark the selection.
 */
package com.cydavel.personal.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.view.activity.SearchActivity;
import com.cydavel.personal.view.fragment.fans.FansManagementFragment;
import com.cydavel.personal.view.fragment.fans.SystemRecomendFragment;

public class FansFragment extends BaseFragment implements View.OnClickListener{

    private View mContentView;
    private RelativeLayout fg_fans_state_bar;
    private TextView fg_fans_management_text;
    private View fg_fans_management_line;
    private TextView fg_fans_system_recomend_text;
    private View fg_fans_system_recomend_line;

    private FragmentManager fm;//当前界面的Fragment管理器
    private FansManagementFragment fansManagementFragment;//车队管理
    private SystemRecomendFragment systemRecomendFragment;//系统推荐

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_fans, container,false);
        initView();
        // Created after initView because the tab methods below style views that initView looks up.
        fm = getChildFragmentManager();
        // The tag matches the one used when the child is added, so after recreation the restored
        // child is found instead of a duplicate being created.
        fansManagementFragment = (FansManagementFragment) fm.findFragmentByTag("fansManagement");
        if (fansManagementFragment != null) {
            // A restored child is given this fragment again, just as a newly created one is in
            // clickFansManagementLayout.
            fansManagementFragment.setFansFragment(this);
        }
        systemRecomendFragment = (SystemRecomendFragment) fm.findFragmentByTag("systemRecomend");
        // Selects the management tab on every view creation.
        clickFansManagementLayout();
        return mContentView;
    }

    private void initView() {
        mContentView.findViewById(R.id.fg_fans_search_box).setOnClickListener(this);
        fg_fans_state_bar = mContentView.findViewById(R.id.fg_fans_state_bar);
        ViewGroup.LayoutParams params = fg_fans_state_bar.getLayoutParams();
        // Sizes the placeholder view to the status bar height so the tab header sits below it.
        params.height = PyUtils.getStatusBarHeight(context);
        fg_fans_state_bar.setLayoutParams(params);
        mContentView.findViewById(R.id.fg_fans_management_layout).setOnClickListener(this);
        fg_fans_management_text = mContentView.findViewById(R.id.fg_fans_management_text);
        fg_fans_management_line = mContentView.findViewById(R.id.fg_fans_management_line);
        mContentView.findViewById(R.id.fg_fans_system_recomend_layout).setOnClickListener(this);
        fg_fans_system_recomend_text = mContentView.findViewById(R.id.fg_fans_system_recomend_text);
        fg_fans_system_recomend_line = mContentView.findViewById(R.id.fg_fans_system_recomend_line);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fg_fans_search_box://搜索框
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.fg_fans_management_layout://粉丝管理
                clickFansManagementLayout();
                break;
            case R.id.fg_fans_system_recomend_layout://系统推荐
                clickSystemRecomendLayout();
                break;
        }
    }

    /**
     * 车队管理
     */
    private void clickFansManagementLayout() {
        // fm is normally set in onCreateView; this fetches it if the method runs before that
        // assignment.
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // The selected tab gets 14sp text in the first color with its underline visible, and the
        // other tab gets 12sp text in the second color with no underline.
        fg_fans_management_text.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        fg_fans_management_text.setTextSize(14);
        fg_fans_management_line.setVisibility(View.VISIBLE);
        fg_fans_system_recomend_text.setTextColor(getResources().getColor(R.color.colorCCFFFFFF));
        fg_fans_system_recomend_text.setTextSize(12);
        fg_fans_system_recomend_line.setVisibility(View.GONE);
        // Hides the other tab in the same transaction, so only one child is visible after the
        // commit.
        hideFragment(systemRecomendFragment, transaction);
        if (fansManagementFragment == null) {
            // Created at most once; later selections only show it again.
            fansManagementFragment = new FansManagementFragment();
            fansManagementFragment.setFansFragment(this);
            transaction.add(R.id.fg_fans_content_layout,fansManagementFragment,"fansManagement");
        } else {
            transaction.show(fansManagementFragment);
        }
        transaction.commit();
    }

    /**
     * Description:系统推荐
     */
    public void clickSystemRecomendLayout(){
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        fg_fans_system_recomend_text.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        fg_fans_system_recomend_text.setTextSize(14);
        fg_fans_system_recomend_line.setVisibility(View.VISIBLE);
        fg_fans_management_text.setTextColor(getResources().getColor(R.color.colorCCFFFFFF));
        fg_fans_management_text.setTextSize(12);
        fg_fans_management_line.setVisibility(View.GONE);
        hideFragment(fansManagementFragment, transaction);
        if (systemRecomendFragment == null) {
            systemRecomendFragment = new SystemRecomendFragment();
            // Added under the tag that onCreateView uses to find it after recreation.
            transaction.add(R.id.fg_fans_content_layout,systemRecomendFragment,"systemRecomend");
        } else {
            transaction.show(systemRecomendFragment);
        }
        transaction.commit();
    }

    /**
     * Null means that tab has never been created, so there is nothing to hide.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null){
            transaction.hide(fragment);
        }
    }
}
