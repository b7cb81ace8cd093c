/*
 * Keeps UGOrder records in a process-wide singleton, keyed by their order id, and copies every
 * change into app storage so that the orders survive restarts. The map is loaded from storage
 * once, when the instance is first created. saveOrder and removeOrder each rewrite the whole
 * stored list as a Base64-encoded JSON array.
 */
package com.ug.sdk.pay.google.store;

import android.text.TextUtils;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.Base64;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStore {
    private final String KEY = "ug.google.orders";

    private static OrderStore instance;
    /**
     * Keyed by order.getOrderResult().getOrderID(). Each id holds at most one order, and the
     * latest save wins.
     */
    private Map<String, UGOrder> orders;

    /**
     * The first call creates the instance and loads the stored orders into it.
     */
    public static OrderStore getInstance() {
        if (instance == null) {
            instance = new OrderStore();
        }
        return instance;
    }

    private OrderStore() {
        orders = new HashMap<>();

        // 从本地存储中获取被序列化的订单信息
        deserializeOrders();
    }

    public boolean saveOrder(UGOrder order) {

        // An order whose getOrderResult() is null throws inside the try, so the method returns
        // false and nothing is stored.
        if (order == null)
            return false;
        try {

            // 若已存在同id订单，重新加入订单队列，更新order信息
            if (this.orders.containsKey(order.getOrderResult().getOrderID())) {
                this.orders.remove(order.getOrderResult().getOrderID());
            }

            // 把订单保存进队列
            this.orders.put(order.getOrderResult().getOrderID(), order);

            // 把订单序列化持久化储存
            serializeOrders();

            return true;
        } catch (Exception e) {
            Log.e("UGSDK", "saveOrder failed." + e.getMessage(), e);
            e.printStackTrace();
        }

        return false;
    }

    public List<UGOrder> getOrderList() {
        // A new list is returned, so callers can change it without affecting the store; its order
        // follows the HashMap and is not fixed.
        return new ArrayList<>(orders.values());
    }

    public UGOrder getOrder(String orderId) {
        // Returns null for an unknown id.
        if (orders.containsKey(orderId))
            return orders.get(orderId);
        else
            return null;
    }

    /**
     * 将订单内容从订单列表中删除
     */
    public void removeOrder(UGOrder order) {
        // Orders without a result or an order id are ignored, and storage is not rewritten for
        // them.
        if (order == null || order.getOrderResult() == null || TextUtils.isEmpty(order.getOrderResult().getOrderID()))
            return;
        orders.remove(order.getOrderResult().getOrderID());
        serializeOrders();
    }

    private void serializeOrders() {
        //序列化
        JSONArray array = new JSONArray();

        // An order whose toJSONObject throws is left out of the stored array but stays in memory
        // until the next write.
        for (UGOrder item : orders.values()) {
            try {
                array.put(item.toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The whole map is written on every change. An empty map stores an encoded empty array.
        String value = Base64.encode(array.toString());
        StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY, value);
    }


    private void deserializeOrders() {

        String value = StoreUtils.getString(ApplicationHolder.getCurrApplication(), KEY);

        // With nothing stored, the map stays empty.
        if (TextUtils.isEmpty(value))
            return;

        String data = Base64.decode(value);

        // If an element fails to parse, loading stops at that element. Orders read before it are
        // kept and the rest are lost from memory.
        try {
            JSONArray array = new JSONArray(data);

            for (int i = 0; i < array.length(); i++) {
                UGOrder ugOrder = new UGOrder();

                JSONObject itemObj = array.getJSONObject(i);
                ugOrder.fromJSONObject(itemObj);
                // When two stored orders share an id, the later one in the array overwrites the
                // earlier.
                orders.put(ugOrder.getOrderResult().getOrderID(), ugOrder);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
