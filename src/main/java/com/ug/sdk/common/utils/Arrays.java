/*
 * Provides a null-tolerant linear search over an object array.
 */
package com.ug.sdk.common.utils;

/**
 * 数组工具
 */
public class Arrays {

    /**
     * 数组中是否包含指定值（equals比较）
     */
    public static <T> boolean contain(T[] array, T value) {
        // A null array contains nothing, not even a null value.
        if (array == null) {
            return false;
        }
        for (T item : array) {
            // A null item matches only a null value, and any other item uses its own equals. For
            // example, contain(new String[]{"a", null}, null) is true.
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
