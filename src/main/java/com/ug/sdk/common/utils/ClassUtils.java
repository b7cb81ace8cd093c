/*
 * Creates an object from a class name by reflection, through its no-argument constructor. Any
 * failure, such as an unknown class, a missing constructor or a constructor that throws, is logged
 * and yields null, so callers must check the result.
 */
package com.ug.sdk.common.utils;

import com.ug.sdk.common.log.Log;

public class ClassUtils {

    /**
     * 通过类名调用无参构造函数创建实例，失败时返回null
     */
    public static Object doNoArgsInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("UGSDK", "doNoArgsInstance failed. class:" + className, e);
            return null;
        }
    }
}
