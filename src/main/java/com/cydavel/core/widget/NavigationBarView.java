/*
 * Builds a title bar by inflating core_navigation_bar into itself and wiring up its back image,
 * title and right-hand text. The initial text, back icon and back visibility come from styled
 * attributes; later changes go through the setters or the exposed child views. Clicks go to the
 * single ClickCallback. When none is set, back finishes the hosting Activity and the right-hand
 * button does nothing.
 */
package com.cydavel.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavel.core.R;

/**
 * 页面标题栏：左边返回图标，中间标题，右边文字按钮。
 * 点击通过 {@link ClickCallback} 通知；没有设置回调时返回键关闭所在的 Activity。
 * XML 属性：core_navTitle、core_navRightText、core_navBackImage、core_navShowBack。
 */
public class NavigationBarView extends RelativeLayout {

    public interface ClickCallback {
        void onBackClick();

        void onRightClick();
    }

    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mRightView;
    private ClickCallback mClickCallback;

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // attachToRoot true puts the layout's children directly under this RelativeLayout, which
        // is why the find calls below can locate them.
        LayoutInflater.from(context).inflate(R.layout.core_navigation_bar, this, true);
        mBackView = (ImageView) findViewById(R.id.core_nav_back);
        mTitleView = (TextView) findViewById(R.id.core_nav_title);
        mRightView = (TextView) findViewById(R.id.core_nav_right);
        // Sets a minimum height from the core_nav_height dimension; taller content can still make
        // the bar grow.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.core_nav_height));
        // A background from XML or a style is already applied by the super constructor, so white
        // is only a fallback.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.core_NavigationBarView, defStyleAttr, 0);
        try {
            String title = array.getString(R.styleable.core_NavigationBarView_core_navTitle);
            // When an attribute is absent, the view keeps whatever the layout itself defines.
            if (title != null) {
                mTitleView.setText(title);
            }
            String rightText = array.getString(R.styleable.core_NavigationBarView_core_navRightText);
            if (rightText != null) {
                mRightView.setText(rightText);
            }
            int backImage = array.getResourceId(R.styleable.core_NavigationBarView_core_navBackImage, 0);
            if (backImage != 0) {
                mBackView.setImageResource(backImage);
            }
            // The back view shows unless the attribute says false; GONE also removes the space it
            // takes.
            boolean showBack = array.getBoolean(R.styleable.core_NavigationBarView_core_navShowBack, true);
            mBackView.setVisibility(showBack ? View.VISIBLE : View.GONE);
        } finally {
            array.recycle();
        }

        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set callback replaces the default finish, so a caller that wants the page to
                // close must close it itself.
                if (mClickCallback != null) {
                    mClickCallback.onBackClick();
                } else {
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickCallback != null) {
                    mClickCallback.onRightClick();
                }
            }
        });
    }

    /**
     * Passing null restores the default back behavior and makes the right-hand button inert.
     */
    public void setClickCallback(ClickCallback clickCallback) {
        this.mClickCallback = clickCallback;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 换掉返回图标
     */
    public void setBackViewImage(@DrawableRes int resId) {
        mBackView.setImageResource(resId);
    }

    public ImageView getBackView() {
        return mBackView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getRightView() {
        return mRightView;
    }

    /**
     * Walks the wrapper chain, for example a ContextThemeWrapper around an Activity, until it
     * reaches an Activity. A context that is not a ContextWrapper ends the walk with null, and
     * back then does nothing.
     */
    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
