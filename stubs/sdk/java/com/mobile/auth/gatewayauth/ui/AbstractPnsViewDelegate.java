/* Stand-in for the carrier one-tap login SDK's AbstractPnsViewDelegate: told when a custom view of the auth page is created. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
