/*
 * Stand-in for the AgentWeb library's JsInterfaceHolder: registers Java objects with the WebView
 * (addJavascriptInterface). In STRICT_CHECK mode an object without any @JavascriptInterface method
 * is not exposed.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class JsInterfaceHolder {

    private final WebView mWebView;
    private final AgentWeb.SecurityType mSecurityType;

    JsInterfaceHolder(WebView webView, AgentWeb.SecurityType securityType) {
        mWebView = webView;
        mSecurityType = securityType;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        if (mSecurityType == AgentWeb.SecurityType.STRICT_CHECK && !hasJsMethod(object)) {
            Log.w("AgentWeb", object.getClass().getName() + " has no @JavascriptInterface method, not added");
            return this;
        }
        mWebView.addJavascriptInterface(object, name);
        return this;
    }

    private static boolean hasJsMethod(Object object) {
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }
}
