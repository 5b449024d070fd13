/* Stand-in for the carrier one-tap login SDK's TokenResultListener: answers as TokenRet JSON text. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
