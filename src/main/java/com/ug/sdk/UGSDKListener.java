/*
 * Callback contract through which the SDK reports outcomes back to the game: init, login, logout,
 * product and SKU queries, payment, exit, upgrade and order creation. Failure callbacks carry an
 * int code and a message. Success callbacks carry the resulting object, a string, or raw JSON.
 */
package com.ug.sdk;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.data.UGUser;

import java.util.List;

import org.json.JSONObject;

/**
 * 用于回调处理SDK各种操作的结果与状态
 */

public interface UGSDKListener {

    /**
     * SDK初始化失败回调
     * @param msg         初始化结果描述
     */
    void onInitFailed(int code, String msg);

    /**
     * SDK初始化成功回调
     */
    void onInitSuccess(String url) ;

    /**
     * 登录点击类型回调
     */
    void onLoginClickType(String clickType);

    /**
     * 验证状态回调。
     */
    void onSDKServerCheck();

    /**
     * 获取商品信息结果
     */
    void onProductsResult(int code, List<UGProduct> products);

    /**
     * 查询商品详细信息
     */
    void onQuerySkuDetails(String result);

    /**
     * 登录失败的回调
     */
    void onLoginFailed(int code, String msg);

    /**
     * 登录成功。回调参数 user ：登录成功后的用户对象
     */
    void onLoginSuccess(UGUser user);

    /**
     * 退出登录
     */
    void onLogout();

    /**
     * 支付失败回调
     */
    void onPayFailed(int code, String msg);

    /**
     * 支付成功回调
     */
    void onPaySuccess(UGOrder order);

    /**
     * 退出成功回调
     */
    void onExitSuccess();

    /**
     * 升级成功回调
     */
    void onUpgradeSuccess(UGUser user);

    /**
     * 自动登录
     */
    void onAutoLogin();

    /**
     * 创建订单
     * @param orderInfo
     */
    void onSdkCreateOrderSucceed(JSONObject orderInfo);

    /**
     * Failure counterpart of onSdkCreateOrderSucceed. It also receives a JSONObject instead of a
     * code and message, so failure details arrive as JSON.
     */
    void onSdkCreateOrderFailed(JSONObject orderInfo);

    /**
     * Hands a server JSON payload to the game as is, without parsing it into a typed object.
     */
    void onSDKServerCallback(JSONObject data);

    /**
     * Takes no arguments, unlike the two order-creation outcome callbacks above, so it carries no
     * order data.
     */
    void onSdkCreateOrder();
}
