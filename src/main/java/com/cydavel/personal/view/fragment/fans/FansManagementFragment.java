/*
 * Hosts three child fragments as tabs, for current, invited and lost fans, in one container, and
 * shows the total fan count fetched by getFans. Each tab handler restyles the three tab headers,
 * hides the other two children, and in a single child-fragment transaction either adds its own
 * child under a fixed tag on first use or shows it again. After a state restore the children are
 * looked up by tag so they are not added twice, and the references they need are set again: this
 * fragment for the current tab, the FansFragment from setFansFragment for the invited tab. getFans
 * is public so CurrentFansFragment can reload the count on each refresh.
 */
package com.cydavel.personal.view.fragment.fans;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.fragment.FansFragment;
import com.cydavel.personal.widget.PersonalDialogs;

/***
 *当前粉丝、已邀约、流失粉丝
 */

public class FansManagementFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private TextView fg_fans_management_current_text, fg_fans_management_loss_text, fg_fans_management_invitation_text,fg_fans_count;
    private View fg_fans_management_current_line, fg_fans_management_loss_line, fg_fans_management_invitation_line;

    /**
     * Child fragment manager, fetched during restore or lazily by whichever tab handler runs
     * first.
     */
    private FragmentManager fm;

    private CurrentFansFragment currentFansFragment;//当前粉丝
    private HasInvitationFansFragment hasInvitationFansFragment;//已邀约
    private LossFansFragmnet lossFansFragmnet;//流失粉丝
    /**
     * Passed to HasInvitationFansFragment; set it before the view is created so both the first add
     * and a restore can hand it on.
     */
    private FansFragment fansFragment;

    /**
     * Tags used both when adding children and when finding them after restore, so each pair must
     * match.
     */
    private static final String TAG_CURRENT = "fans_current";
    private static final String TAG_LOSS = "fans_loss";
    private static final String TAG_INVITATION = "fans_invitation";

    public void setFansFragment(FansFragment fansFragment) {
        this.fansFragment = fansFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_fans_management, container, false);

        initView();

        // CurrentFansFragment's first refresh also calls getFans, so the count is requested again
        // once that child creates its view.
        getFans();

        // Children kept by the child fragment manager are found here; without this the tab
        // handlers would add a second copy to the container.
        if (savedInstanceState != null) {
            fm = getChildFragmentManager();
            currentFansFragment = (CurrentFansFragment) fm.findFragmentByTag(TAG_CURRENT);
            lossFansFragmnet = (LossFansFragmnet) fm.findFragmentByTag(TAG_LOSS);
            hasInvitationFansFragment = (HasInvitationFansFragment) fm.findFragmentByTag(TAG_INVITATION);
            // Restored children lose the references set through setters, so they are set again
            // here; the lost-fans child takes none.
            if (currentFansFragment != null) {
                currentFansFragment.setFansManagementFragment(this);
            }
            if (hasInvitationFansFragment != null) {
                hasInvitationFansFragment.setFansFragment(fansFragment);
            }
        }

        // Opens on the current-fans tab. Adding CurrentFansFragment here, when it was not
        // restored, triggers its own first load.
        clickCurrentFansLayout();

        return mContentView;
    }

    private void initView() {
        mContentView.findViewById(R.id.fg_fans_management_current_layout).setOnClickListener(this);
        fg_fans_management_current_text = (TextView) mContentView.findViewById(R.id.fg_fans_management_current_text);
        fg_fans_management_current_line = (View) mContentView.findViewById(R.id.fg_fans_management_current_line);

        mContentView.findViewById(R.id.fg_fans_management_loss_layout).setOnClickListener(this);
        fg_fans_management_loss_text = (TextView) mContentView.findViewById(R.id.fg_fans_management_loss_text);
        fg_fans_management_loss_line = (View) mContentView.findViewById(R.id.fg_fans_management_loss_line);

        mContentView.findViewById(R.id.fg_fans_management_invitation_layout).setOnClickListener(this);
        fg_fans_management_invitation_text = (TextView) mContentView.findViewById(R.id.fg_fans_management_invitation_text);
        fg_fans_management_invitation_line = (View) mContentView.findViewById(R.id.fg_fans_management_invitation_line);

        fg_fans_count =  (TextView) mContentView.findViewById(R.id.fg_fans_count);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_fans_management_current_layout:
                clickCurrentFansLayout();
                break;
            case R.id.fg_fans_management_loss_layout:
                clickLossFansLayout();
                break;
            case R.id.fg_fans_management_invitation_layout:
                clickHasInvitationFansLayout();
                break;
        }
    }

    //获取粉丝总数
    public void getFans(){
        RequestCenter.getFans(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject resultJsonObj = JSONObject.parseObject(responseObj.toString());

                PyUtils.isEmpty(resultJsonObj.getString("data"));
                // The data field is shown as the count text as it comes.
                fg_fans_count.setText(resultJsonObj.getString("data"));

            }

            @Override
            public void onFailure(OkHttpException failuer) {
               // Stops any loading overlay still open, as the other failure paths do.
               Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    //当前粉丝
    private void clickCurrentFansLayout() {
        // Each tab handler may be the first to run, so each fetches the manager when needed.
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();

        fg_fans_management_current_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fg_fans_management_current_line.setVisibility(View.VISIBLE);

        fg_fans_management_loss_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_fans_management_loss_line.setVisibility(View.GONE);

        fg_fans_management_invitation_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_fans_management_invitation_line.setVisibility(View.GONE);

        // hideFragment skips tabs that were never opened, whose fields are still null.
        hideFragment(lossFansFragmnet, transaction);
        hideFragment(hasInvitationFansFragment, transaction);
        // The first add triggers CurrentFansFragment's own load; later tab returns only show it,
        // with no reload.
        if (currentFansFragment == null) {
            currentFansFragment = new CurrentFansFragment();
            currentFansFragment.setFansManagementFragment(this);
            transaction.add(R.id.fg_fans_management_content_layout, currentFansFragment, TAG_CURRENT);
        } else {
            transaction.show(currentFansFragment);
        }
        // The hide, add and show steps are committed together, so only one child is visible after
        // the switch.
        transaction.commit();
    }

    //流失粉丝
    private void clickLossFansLayout() {
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();

        fg_fans_management_current_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_fans_management_current_line.setVisibility(View.GONE);

        fg_fans_management_loss_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fg_fans_management_loss_line.setVisibility(View.VISIBLE);

        fg_fans_management_invitation_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_fans_management_invitation_line.setVisibility(View.GONE);

        hideFragment(currentFansFragment, transaction);
        hideFragment(hasInvitationFansFragment, transaction);

        // Unlike the other two children, this one is given no reference before it is added.
        if (lossFansFragmnet == null) {
            lossFansFragmnet = new LossFansFragmnet();
            transaction.add(R.id.fg_fans_management_content_layout, lossFansFragmnet, TAG_LOSS);
        } else {
            transaction.show(lossFansFragmnet);
        }
        transaction.commit();
    }

    //已邀约
    private void clickHasInvitationFansLayout() {
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        FragmentTransaction transaction = fm.beginTransaction();

        fg_fans_management_current_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_fans_management_current_line.setVisibility(View.GONE);

        fg_fans_management_loss_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_fans_management_loss_line.setVisibility(View.GONE);

        fg_fans_management_invitation_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fg_fans_management_invitation_line.setVisibility(View.VISIBLE);

        hideFragment(lossFansFragmnet, transaction);
        hideFragment(currentFansFragment, transaction);

        if (hasInvitationFansFragment == null) {
            hasInvitationFansFragment = new HasInvitationFansFragment();
            // Set before the add, so the child has the reference when it creates its view.
            hasInvitationFansFragment.setFansFragment(fansFragment);
            transaction.add(R.id.fg_fans_management_content_layout, hasInvitationFansFragment, TAG_INVITATION);
        } else {
            transaction.show(hasInvitationFansFragment);
        }
        transaction.commit();
    }


    /**
     * Null-safe helper, so callers can pass tabs that were never created.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }

    }
}
