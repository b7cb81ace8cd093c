/*
 * Static helpers for activity screens: launching an activity for a result and validating input
 * fields.
 */
package com.ug.sdk.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.ug.sdk.common.utils.ResourceUtils;

public class UGActivityHelper {

    public static void startForActivity(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 输入框为空时提示 tip 并返回true
     */
    public static boolean checkEmpty(Activity activity, EditText editText, String tip) {
        // Only an empty string counts; whitespace such as " " passes and returns false.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            ResourceUtils.showTip(activity, tip);
            return true;
        }
        return false;
    }
}
