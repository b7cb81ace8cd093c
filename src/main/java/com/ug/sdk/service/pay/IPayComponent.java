/*
 * Declares what a payment component must offer: setup and teardown with a context, paying an order
 * from an activity, SKU lookup and order checks.
 */
package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.data.UGOrder;

import java.util.List;

/**
 * @description 支付 组件的规范
 */
public interface IPayComponent {

    void init(Context context);

    void pay(Activity activity, UGOrder ugOrder);

    void destroy(Context context);

    void getSkuDetails(List skuList);

    void checkOrders(Activity activity);
}
