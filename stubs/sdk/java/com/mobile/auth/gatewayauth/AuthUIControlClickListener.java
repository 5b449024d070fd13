/* Stand-in for the carrier one-tap login SDK's AuthUIControlClickListener (auth page clicks). */
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, JSONObject jsonObj);
}
