/*
 * Loads the full product catalog from /product/all, mapping each data entry to a UGProduct with
 * local and platform product IDs, price and name. Every reply with a successful server code
 * reaches listener.onSuccess, even if parsing fails, and network or server failures are forwarded
 * with their code.
 */
package com.ug.sdk.api.impl;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductApi {

    public static void fetchAllProducts(final IApiListener<List<UGProduct>> listener) {
        new ApiRequest.Builder("/product/all").build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                List<UGProduct> products = parseProductsResult(result);
                // products is null when data is missing or empty or an entry is malformed, so the
                // listener must check for it.
                listener.onSuccess(products);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    private static List<UGProduct> parseProductsResult(JSONObject result) {
        try {
            JSONArray dataArr = result.optJSONArray("data");
            // Null, not an empty list, signals that there are no products.
            if (dataArr == null || dataArr.length() == 0) {
                return null;
            }
            List<UGProduct> list = new ArrayList<>();
            for (int i = 0; i < dataArr.length(); ++i) {
                JSONObject dataObj = dataArr.getJSONObject(i);
                UGProduct product = new UGProduct();
                // Both IDs are required, and one missing field makes the catch below discard the
                // whole list.
                product.setLocalProductID(dataObj.getString("localProductID"));
                product.setPlatformProductID(dataObj.getString("platformProductID"));
                // getInt truncates a decimal value, so a price of 4.99 is stored as 4. A
                // non-numeric price throws.
                product.setPrice(dataObj.getInt("price"));
                product.setName(dataObj.optString("name", ""));
                list.add(product);
            }
            return list;
        } catch (JSONException e) {
            Log.e("UGSDK", "fetchAllProducts failed. response parse failed with exception.", e);
            return null;
        }
    }
}
