/*
 * Shows a payment page in a WebView, loading the URL passed in the "url" intent extra. The
 * activity closes and calls PayPalPay.onPayBack in three cases: the page calls the JavaScript
 * bridge's payResult, the user presses back, or no URL was supplied. onPayBack then asks the
 * server to complete the order. Links inside the page keep loading in the same WebView.
 */
package com.ug.sdk.pay.paypal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.common.web.IJsAlertListener;
import com.ug.sdk.common.web.SimpleWCClient;
import com.ug.sdk.common.web.SimpleWVDownloadListener;

import java.util.HashMap;

public class PayPalH5Activity extends Activity {

    private String url;

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_paypal_h5_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // PayPalPay.pay fills this extra with the order result string.
        url = getIntent().getStringExtra("url");
        // A missing or empty URL still goes through onPayBack, so the paying flag is cleared and
        // the order is still sent for server completion.
        if (TextUtils.isEmpty(url)) {
            Log.e("UGSDK", "url can not be null");
            PayPalPay.getInstance().onPayBack();
            finish();
            return;
        }
        Log.d("UGSDK", "paypal pay url:" + url);
        initWebView();
    }

    private void initWebView() {
        webview = ResourceUtils.getView(this, "R.id.ug_paypal_web_client");
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With LOAD_NO_CACHE, every load of the payment page comes from the network rather than a
        // stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach JsCallInterface as the global object "platform", for example
        // platform.payResult().
        webview.addJavascriptInterface(new JsCallInterface(), "platform");
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                Log.d("UGSDK", "paypal pay url:" + urlString);
                return false;
            }

            // This is the API 24+ overload. It delegates to the string version so both paths log
            // and load in the same way.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        // The alert listener is empty, so JavaScript alerts trigger no action in this activity.
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));
        webview.loadUrl(url, new HashMap<String, String>());
    }

    public class JsCallInterface {
        /**
         * 退出WebView
         */
        @JavascriptInterface
        public void payResult() {
            Log.d("UGSDK", "paypal pay result callback called.");
            finish();
            PayPalPay.getInstance().onPayBack();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("UGSDK", "onResume called in PayPalH5Activity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("UGSDK", "onPause called in PayPalH5Activity.");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back ends the payment page through the same completion path as payResult, so the server
        // check decides the outcome.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            PayPalPay.getInstance().onPayBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
