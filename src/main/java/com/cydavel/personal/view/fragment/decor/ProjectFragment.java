/*
 * Shows one of two child fragments in a shared container, switched by two tab text views. The
 * fragments live in this fragment's child FragmentManager. On view creation, initView first
 * recovers any fragments already registered under the tags "main" and "lcl", then clickMain
 * selects the first tab. Each click handler restyles both tabs and runs one transaction. That
 * transaction hides the other fragment, then either adds its own fragment (the first time) or
 * shows it again, so each child is created at most once per view.
 */
package com.cydavel.personal.view.fragment.decor;

import android.graphics.Typeface;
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

import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;

/**
 * 装修项目
 */
public class ProjectFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private TextView fg_decor_project_main;
    private TextView fg_decor_project_lcl;

    /**
     * Child manager from getChildFragmentManager, so the tab fragments are nested in this fragment
     * and are saved and restored along with it.
     */
    private FragmentManager fm;

    /**
     * Each stays null until its tab is first selected, unless initView found it by tag.
     */
    private MainProjectFragment mainProjectFragment;
    private LclProjectFragment lclProjectFragment;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_decor_project, container, false);
        initView();
        // Runs on every view creation, so the view always opens on the first tab.
        clickMain();//首次默认点击主材项目
        return mContentView;
    }

    private void initView() {
        fm = getChildFragmentManager();
        // These tags must match the ones passed to add below. After a state restore the children
        // already exist, and reusing them keeps a second copy from being added to the same
        // container.
        mainProjectFragment = (MainProjectFragment) fm.findFragmentByTag("main");
        lclProjectFragment = (LclProjectFragment) fm.findFragmentByTag("lcl");
        fg_decor_project_main= mContentView.findViewById(R.id.fg_decor_project_main);
        fg_decor_project_main.setOnClickListener(this);
        fg_decor_project_lcl= mContentView.findViewById(R.id.fg_decor_project_lcl);
        fg_decor_project_lcl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two tab ids are handled; any other view id falls through the switch and does
        // nothing.
        switch (v.getId()){
            case R.id.fg_decor_project_main:
                clickMain();
                break;
            case R.id.fg_decor_project_lcl:
                cliclLcl();
                break;
        }
    }

    /**
     * 主材点击
     */
    private void clickMain(){
        FragmentTransaction transaction = fm.beginTransaction();
        // The selected tab gets the bgfff_line7d3dff background, color7D3DFF text and bold type.
        // The other tab gets bgfff_linee0e0e0, color666666 and default type. cliclLcl applies the
        // same styling with the roles swapped.
        fg_decor_project_main.setBackground(getResources().getDrawable(R.drawable.bgfff_line7d3dff));
        fg_decor_project_main.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fg_decor_project_main.setTypeface(Typeface.DEFAULT_BOLD);
        fg_decor_project_lcl.setBackground(getResources().getDrawable(R.drawable.bgfff_linee0e0e0));
        fg_decor_project_lcl.setTextColor(getResources().getColor(R.color.color666666));
        fg_decor_project_lcl.setTypeface(Typeface.DEFAULT);
        // Hides the other tab before adding or showing this one, so only one child is visible in
        // the shared container; on the first call it is null unless restored, and nothing is hidden.
        hideFragment(lclProjectFragment,transaction);
        // A fragment is only added the first time its tab is chosen; on later clicks it is only
        // shown again, so its state is kept.
        if(mainProjectFragment==null){
            mainProjectFragment = new MainProjectFragment();
            transaction.add(R.id.fg_decor_project_content,mainProjectFragment,"main");
        }else{
            transaction.show(mainProjectFragment);
        }
        // commit schedules the transaction on the main thread instead of running it at once.
        transaction.commit();
    }

    /**
     * 第三方点击
     */
    private void cliclLcl(){
        FragmentTransaction transaction = fm.beginTransaction();
        fg_decor_project_main.setBackground(getResources().getDrawable(R.drawable.bgfff_linee0e0e0));
        fg_decor_project_main.setTextColor(getResources().getColor(R.color.color666666));
        fg_decor_project_main.setTypeface(Typeface.DEFAULT);
        fg_decor_project_lcl.setBackground(getResources().getDrawable(R.drawable.bgfff_line7d3dff));
        fg_decor_project_lcl.setTextColor(getResources().getColor(R.color.color7D3DFF));
        fg_decor_project_lcl.setTypeface(Typeface.DEFAULT_BOLD);
        // Mirror of clickMain: hides the main fragment if it exists, then adds or shows the lcl
        // fragment under the tag "lcl".
        hideFragment(mainProjectFragment,transaction);
        if(lclProjectFragment==null){
            lclProjectFragment = new LclProjectFragment();
            transaction.add(R.id.fg_decor_project_content,lclProjectFragment,"lcl");
        }else{
            transaction.show(lclProjectFragment);
        }
        transaction.commit();
    }

    /**
     * Skips the hide when the fragment is null, which happens when its tab has never been opened.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft){
        if(fragment!=null){
            ft.hide(fragment);
        }
    }
}
