/*
 * Holds the app ID, app key and screen orientation supplied at setup, and reports whether the
 * credentials are usable.
 */
package com.ug.sdk;

import android.text.TextUtils;

public class XConfig {

    public static final int ORIENTATION_PORTRAIT  = 0;    //竖屏
    public static final int ORIENTATION_LANDSCAPE = 1;   //横屏
    private String appId;
    private String appKey;
    /**
     * The constructor always overwrites this default and does not range-check it. Any value other
     * than 1 reads as portrait.
     */
    private int orientation = ORIENTATION_PORTRAIT;

    public XConfig(String appId, String appKey, int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns true when either credential is null or empty.
     */
    public boolean initFail(){
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))
            return true;
        else
            return false;
    }

    public boolean isLandscape(){
        return orientation == ORIENTATION_LANDSCAPE;
    }
}
