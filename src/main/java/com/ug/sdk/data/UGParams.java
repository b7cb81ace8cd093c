/*
 * Wraps a string map. The Map constructor copies its argument, so later changes to the caller's
 * map do not reach this object; null gives an empty map.
 */
package com.ug.sdk.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串键值参数（本地配置、插件参数）
 */
public class UGParams {

    private final Map<String, String> params;

    public UGParams() {
        this.params = new HashMap<>();
    }

    public UGParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * 不存在时返回null
     */
    public String getString(String key) {
        // Also returns null when the key was stored with a null value, so absence and a null value
        // look the same.
        return params.get(key);
    }
}
