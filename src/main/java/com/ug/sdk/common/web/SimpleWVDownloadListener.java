/*
 * Turns every download a WebView starts into an ACTION_VIEW intent for its URL, so another app
 * handles it. Only the URL is used; the other arguments are ignored.
 */
package com.ug.sdk.common.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载交给浏览器打开
 */
public class SimpleWVDownloadListener implements DownloadListener {

    private final Activity activity;

    public SimpleWVDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
