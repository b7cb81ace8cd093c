/*
 * Resolves resources from dotted names at runtime, and builds views and strings from them. It also
 * shows toasts and posts work to the main thread. Every view and string lookup goes through
 * getResourceID, so an unknown name becomes id 0, which then reaches findViewById or the
 * empty-string fallback in getString.
 */
package com.ug.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ug.sdk.common.log.Log;

import java.util.Locale;

/**
 * 资源按名称查找，名称形如 "R.layout.ug_layout_login"、"R.id.ug_btn_google"、"R.string.ug_login_failed"
 */
public class ResourceUtils {

    private static final String STRING_PREFIX = "R.string.";

    /**
     * 资源不存在时返回0
     */
    public static int getResourceID(Context context, String name) {
        // "R.layout.ug_layout_login" splits into R, layout and ug_layout_login. The first part is
        // not checked, and a name with more or fewer than two dots is rejected.
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            Log.e("UGSDK", "getResourceID failed. invalid resource name:" + name);
            return 0;
        }
        // getIdentifier takes name, type and package, so part 2 goes first and part 1 second. It
        // returns 0 when nothing matches.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static <T extends View> T getView(Activity activity, String idName) {
        return activity.findViewById(getResourceID(activity, idName));
    }

    public static <T extends View> T getViewByParent(View parent, String idName) {
        return parent.findViewById(getResourceID(parent.getContext(), idName));
    }

    /**
     * 字符串不存在时返回空字符串
     */
    public static String getString(Context context, String name) {
        int id = getResourceID(context, name);
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * text 为 "R.string.xxx" 时显示该字符串，否则原样显示
     */
    public static void showTip(Context context, String text) {
        // Only text starting with "R.string." is looked up. Null or other text is shown as it is,
        // and an unknown string name shows an empty toast.
        String msg = text != null && text.startsWith(STRING_PREFIX) ? getString(context, text) : text;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void runOnUIThread(Runnable runnable) {
        // A new Handler on the main looper posts the task. It always runs later, even when called
        // from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getCurrLanguage() {
        // Returns a BCP 47 tag such as "en-US".
        return Locale.getDefault().toLanguageTag();
    }
}
