/*
 * Base Fragment giving subclasses a TAG set to their simple class name and an Activity field.
 */
package com.cydavel.personal.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected Activity context;
}
