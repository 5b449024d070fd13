/* Stand-in for the carrier one-tap login SDK's AbstractPnsViewDelegate: told when a custom view of
 * the auth page is created; findViewById looks inside that view. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /** Called by the auth page with the inflated custom layout. */
    public void setRootView(View view) {
        this.rootView = view;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
