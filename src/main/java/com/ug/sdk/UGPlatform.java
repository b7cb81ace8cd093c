/*
 * Single entry point the game calls for the SDK. Each public method forwards its arguments
 * unchanged to the SDKManager singleton, except getSkuDetails, which goes to the UGPayManager
 * singleton. The class keeps no state beyond its own instance. Every method returns void, so any
 * outcome has to come back some other way, such as the UGSDKListener handed to init.
 */
package com.ug.sdk;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.UGPayManager;

import java.util.List;

public class UGPlatform {

    /**
     * Created lazily by getInstance, and shared by every later caller.
     */
    private static UGPlatform instance;

    /**
     * Builds the instance on the first call; every later call returns that same object.
     */
    public static UGPlatform getInstance() {
        if (instance == null) {
            instance = new UGPlatform();
        }
        return instance;
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, UGInitParams params, UGSDKListener listener) {
        SDKManager.getInstance().init(activity, params, listener);
    }

    /**
     * 登录平台
     */
    public void login(Activity activity) {
        SDKManager.getInstance().login(activity);
    }

    /**
     * 退出登录
     */
    public void logout(Activity activity) {
        SDKManager.getInstance().logout(activity);
    }

    /**
     * 获取所有商品
     */
    public void getAllProducts(Activity activity) {
        SDKManager.getInstance().getAllProducts(activity);
    }

    /**
     * 获取商品详细信息
     */
    public void getSkuDetails(List list) {
        // Unlike the other calls, this one takes no Activity and goes straight to the pay manager,
        // passing the raw list through.
        UGPayManager.getInstance().getSkuDetails(list);
    }

    /**
     * 拉起支付
     */
    public void pay(Activity activity, UGOrder order) {
        SDKManager.getInstance().pay(activity, order);
    }

    /**
     * 上报游戏数据
     */
    public void submit(Activity activity, UGRoleData data) {
        SDKManager.getInstance().submitGameData(activity, data);
    }

    public void onResume(Activity activity) {
        SDKManager.getInstance().onResume(activity);
    }

    /*** 程序销毁*/
    public void onDestroy(Context context) {
        // Takes a Context rather than an Activity, unlike the other lifecycle call.
        SDKManager.getInstance().onDestroy(context);
    }
}
