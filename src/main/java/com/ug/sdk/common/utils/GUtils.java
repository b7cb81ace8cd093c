/*
 * Supplies a per-install random ID stored under one preference key. The first call creates and
 * saves it, and later calls read the same value back.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class GUtils {

    private static final String KEY_TEMP_UID = "ug.temp.uid";

    /**
     * 游客账号使用的设备本地ID，首次生成后保存在本地，之后每次返回同一个值
     */
    public static String getTempUID(Context context) {
        String uid = StoreUtils.getString(context, KEY_TEMP_UID);
        if (TextUtils.isEmpty(uid)) {
            // A random UUID's 36 characters, with the four dashes removed, leave a 32-character
            // hex string.
            uid = UUID.randomUUID().toString().replace("-", "");
            StoreUtils.putString(context, KEY_TEMP_UID, uid);
        }
        return uid;
    }
}
