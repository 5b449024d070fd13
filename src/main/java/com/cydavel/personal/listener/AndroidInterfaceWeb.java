/*
 * Exposes invoke_native to a web page's JavaScript through the @JavascriptInterface annotation. It
 * matches the code string the page sends and forwards each of the two known codes to the callback
 * supplied at construction.
 */
package com.cydavel.personal.listener;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

public class AndroidInterfaceWeb {

    private AgentWeb agent;
    private WebJsInterfaceCallback callback;

    public AndroidInterfaceWeb(AgentWeb agent, WebJsInterfaceCallback callback) {
        this.agent = agent;
        this.callback = callback;
    }

    @JavascriptInterface
    public void invoke_native(String code) {
        // The emptiness check runs before the switch because switching on a null String would
        // throw. Unknown codes, and any code when the callback is null, make the call do nothing.
        if (!TextUtils.isEmpty(code)) {
            switch (code) {
                case "inviteDriver": if (callback != null) callback.inviteDriver(); break;
                case "addActivity": if (callback != null) callback.addActivity(); break;
            }
        }
    }

    public interface WebJsInterfaceCallback {
        void inviteDriver();// 邀请司机
        void addActivity();
    }
}
