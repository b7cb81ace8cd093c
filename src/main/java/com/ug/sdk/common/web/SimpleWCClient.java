/*
 * Routes a web page's alert to an IJsAlertListener instead of the default dialog.
 */
package com.ug.sdk.common.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的 alert 交给 IJsAlertListener 处理
 */
public class SimpleWCClient extends WebChromeClient {

    private final IJsAlertListener listener;

    public SimpleWCClient(IJsAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Without a listener, the WebView's default alert handling applies.
        if (listener == null) {
            return super.onJsAlert(view, url, message, result);
        }
        listener.onJsAlert(message, result);
        // Returning true tells the WebView the alert is handled here. The listener then becomes
        // responsible for resolving result.
        return true;
    }
}
