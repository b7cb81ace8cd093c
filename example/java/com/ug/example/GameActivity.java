/*
 * Acts as the game screen that drives the SDK. onCreate builds init parameters from the launching
 * intent's "appID" and "appKey" extras and passes them to UGPlatform, with the activity as the
 * callback listener. Login is requested only from onInitSuccess, so it never starts before init
 * has reported success. onResume and onDestroy are forwarded to the platform. Every other
 * UGSDKListener callback only prints its name and arguments through print.
 */
package com.ug.example;

import android.app.Activity;
import android.os.Bundle;

import com.ug.sdk.UGPlatform;
import com.ug.sdk.UGSDKListener;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.data.UGUser;

import java.util.List;

import org.json.JSONObject;

/**
 * The game's part: starts the SDK in onCreate, logs in once init has succeeded, forwards onResume
 * and onDestroy, and prints every callback on one line.
 */
public class GameActivity extends Activity implements UGSDKListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UGInitParams params = new UGInitParams();
        params.setAppID(getIntent().getStringExtra("appID"));
        params.setAppKey(getIntent().getStringExtra("appKey"));
        // The activity is both the context and the listener, so every SDK result comes back to the
        // methods below. Extras missing from the intent leave appID and appKey null.
        UGPlatform.getInstance().init(this, params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UGPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The platform is told before super.onDestroy runs, while the activity has not yet been
        // torn down by the framework.
        UGPlatform.getInstance().onDestroy(this);
        super.onDestroy();
    }

    /**
     * Builds "game: name(a, b)", with no separator before the first argument and "()" when there
     * are none. For example, print("onInitFailed", 3, "x") prints "game: onInitFailed(3, x)". A
     * null argument prints as "null".
     */
    private static void print(String callback, Object... args) {
        StringBuilder line = new StringBuilder("game: ").append(callback).append("(");
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        System.out.println(line.append(")"));
    }

    @Override
    public void onInitSuccess(String url) {
        print("onInitSuccess", url);
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts it
        // to the main looper. Either way, login always starts on the UI thread, whatever thread
        // delivered this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGPlatform.getInstance().login(GameActivity.this);
            }
        });
    }

    @Override public void onInitFailed(int code, String msg) { print("onInitFailed", code, msg); }
    @Override public void onLoginClickType(String clickType) { print("onLoginClickType", clickType); }
    @Override public void onSDKServerCheck() { print("onSDKServerCheck"); }
    @Override public void onProductsResult(int code, List<UGProduct> products) { print("onProductsResult", code, products); }
    @Override public void onQuerySkuDetails(String result) { print("onQuerySkuDetails", result); }
    @Override public void onLoginFailed(int code, String msg) { print("onLoginFailed", code, msg); }
    @Override public void onLoginSuccess(UGUser user) { print("onLoginSuccess", user.getUid(), user.getName()); }
    @Override public void onLogout() { print("onLogout"); }
    @Override public void onPayFailed(int code, String msg) { print("onPayFailed", code, msg); }
    @Override public void onPaySuccess(UGOrder order) { print("onPaySuccess", order.getProductID()); }
    @Override public void onExitSuccess() { print("onExitSuccess"); }
    @Override public void onUpgradeSuccess(UGUser user) { print("onUpgradeSuccess", user.getUid()); }
    @Override public void onAutoLogin() { print("onAutoLogin"); }
    @Override public void onSdkCreateOrderSucceed(JSONObject orderInfo) { print("onSdkCreateOrderSucceed", orderInfo); }
    @Override public void onSdkCreateOrderFailed(JSONObject orderInfo) { print("onSdkCreateOrderFailed", orderInfo); }
    @Override public void onSDKServerCallback(JSONObject data) { print("onSDKServerCallback", data); }
    @Override public void onSdkCreateOrder() { print("onSdkCreateOrder"); }
}
