/*
 * Defines the contract each payment plugin implements for UGPay. UGPay holds one IPay: it checks
 * isPaying before pay, asks isFeatureSupport before product queries, and forwards failed-order
 * checks and destroy.
 */
package com.ug.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.plugin.IPlugin;

import java.util.List;

/**
 * 支付相关接口类
 */
public interface IPay extends IPlugin {

    /**
     * UGPlugins compares this value with the "type" field in ug_plugins.json.
     */
    String TYPE = "pay";

    String FEATURE_PRODUCTS_QUERY = "feature_product_query";

    /**
     * 查询所有的商品信息，每个第三方支付方式都应该重写该方法以便获取不同地区商品的多语言信息
     * @param builtInProducts 通过查询内建商品列表拉取到的商品信息。
     */
    void queryProducts(Activity activity, List<UGProduct> builtInProducts);
    /**
     * UGPay.getCurrencyDetail calls this overload.
     */
    void queryProducts(List list);

    /**
     * 发起支付，每个第三方支付方式都应该重写该方法
     */
    void pay(Activity activity, UGOrder order);

    /**
     * 销毁
     */
    void destroy(Context context);

    /**
     * 检查失败的订单，如果本地有付费失败的订单，需要重试测试服务器验证该笔订单是否成功并完成订单。
     */
    void checkFailedOrder(Activity activity);

    /**
     * 当前是否正在支付订单
     */
    boolean isPaying();

    /**
     * 当前功能是否支持特定的功能
     */
    boolean isFeatureSupport(String feature);

}
