/*
 * Collects options through a chained builder and, on show, hands them to a new
 * CityPickerDialogFragment added under a fixed tag. The host Activity and Fragment are held as
 * weak references, so a builder that is kept around does not keep them alive. Setters can be
 * called in any order; show reads their current values and may be called again.
 */
package com.cydavel.core.widget.citypicker;

import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cydavel.core.widget.citypicker.adapter.OnPickListener;
import com.cydavel.core.widget.citypicker.model.HotCity;
import com.cydavel.core.widget.citypicker.model.LocatedCity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 城市选择器：全屏的城市列表（定位城市在最前，其后热门城市和全部城市），顶部可搜索。
 * <pre>
 * CityPicker.from(activity).setLocatedCity(city).setOnPickListener(listener).show();
 * </pre>
 */
public class CityPicker {

    /**
     * There is one tag per FragmentManager. show removes any dialog already under it, so only one
     * picker stays open there.
     */
    private static final String TAG = "core_city_picker";

    private final WeakReference<FragmentActivity> mActivity;
    private final WeakReference<Fragment> mFragment;
    private boolean mEnableAnim;
    private int mAnimStyle;
    private List<HotCity> mHotCities;
    private LocatedCity mLocatedCity;
    private OnPickListener mOnPickListener;

    private CityPicker(FragmentActivity activity, Fragment fragment) {
        mActivity = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity, null);
    }

    public static CityPicker from(Fragment fragment) {
        return new CityPicker(fragment.getActivity(), fragment);
    }

    /**
     * 是否使用 {@link #setAnimationStyle(int)} 给出的进出动画
     */
    public CityPicker enableAnimation(boolean enable) {
        mEnableAnim = enable;
        return this;
    }

    /**
     * 窗口动画样式（windowEnterAnimation / windowExitAnimation）
     */
    public CityPicker setAnimationStyle(@StyleRes int style) {
        mAnimStyle = style;
        return this;
    }

    /**
     * 热门城市，null 时不显示热门城市
     */
    public CityPicker setHotCities(List<HotCity> hotCities) {
        mHotCities = hotCities;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity locatedCity) {
        mLocatedCity = locatedCity;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        mOnPickListener = listener;
        return this;
    }

    public void show() {
        FragmentManager manager;
        Fragment fragment = mFragment.get();
        // A fragment source takes priority: the dialog goes into its child manager. The Activity
        // path is used only when no fragment was given or the fragment has been collected.
        if (fragment != null) {
            manager = fragment.getChildFragmentManager();
        } else {
            FragmentActivity activity = mActivity.get();
            if (activity == null) {
                // With both references gone there is nothing to show on, and the call silently
                // does nothing.
                return;
            }
            manager = activity.getSupportFragmentManager();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment previous = manager.findFragmentByTag(TAG);
        if (previous != null) {
            // The removal and the new show share one transaction, so the swap commits together.
            transaction.remove(previous);
        }
        CityPickerDialogFragment dialogFragment = new CityPickerDialogFragment();
        // The animation style is passed only when enabled; 0 tells the dialog to keep the default
        // window animations. The listener and cities are handed over directly rather than as
        // arguments, so they do not survive the dialog being recreated.
        dialogFragment.setup(mEnableAnim ? mAnimStyle : 0, mLocatedCity, mHotCities, mOnPickListener);
        dialogFragment.show(transaction, TAG);
    }
}
