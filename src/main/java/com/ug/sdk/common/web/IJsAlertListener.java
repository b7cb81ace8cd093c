/*
 * Lets code outside the WebView handle a page's alert text. The implementer must confirm or cancel
 * the JsResult.
 */
package com.ug.sdk.common.web;

import android.webkit.JsResult;

/**
 * 网页 alert 回调
 */
public interface IJsAlertListener {

    void onJsAlert(String message, JsResult result);
}
