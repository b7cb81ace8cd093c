/*
 * Reads configuration from the app's assets and queries the package manager about installed apps.
 * Expected failures become a fallback value plus a log line instead of an exception: an empty map
 * for properties, null for text files, 0 for a version code and false for the install check.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ug.sdk.common.http.utils.HttpUtils;
import com.ug.sdk.common.log.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * assets 配置读取与已安装应用查询
 */
public class ApkHelper {

    /**
     * 读取assets中的properties文件，文件不存在时返回空Map
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        Map<String, String> result = new HashMap<>();
        // try-with-resources closes the asset stream even when open succeeds but load throws.
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties props = new Properties();
            props.load(in);
            // Copying starts only after load has finished. A file that fails to parse therefore
            // yields an empty map, not a partial one.
            for (String key : props.stringPropertyNames()) {
                result.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            Log.w("UGSDK", "load asset properties failed:" + fileName + ";" + e.getMessage());
        }
        return result;
    }

    /**
     * 读取assets中的文本文件，失败时返回null
     */
    public static String loadAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // Reuses the response reader to read the whole asset as one UTF-8 string.
            return HttpUtils.parseHttpResponse(in);
        } catch (Exception e) {
            Log.w("UGSDK", "load asset file failed:" + fileName + ";" + e.getMessage());
            return null;
        }
    }

    /**
     * 已安装应用的版本号，未安装时返回0
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 asks for basic package info only, which is enough to read versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UGSDK", "getVersionCode failed. package not found:" + packageName);
            return 0;
        }
    }

    /**
     * 任一包名已安装即返回true
     */
    public static boolean checkAppInstalled(Context context, String... packageNames) {
        PackageManager pm = context.getPackageManager();
        // Returns at the first installed name. With no names given the loop is skipped and the
        // result is false.
        for (String packageName : packageNames) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 继续检查下一个
            }
        }
        return false;
    }
}
