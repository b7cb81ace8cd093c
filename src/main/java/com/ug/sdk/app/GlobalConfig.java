/*
 * Holds SDK-wide settings in a lazily created singleton. These are the app credentials and screen
 * orientation from the init params, the UGConfig passed to setConfig, and two property files read
 * through ApkHelper. The getters for appID, appKey and orientation prefer values from
 * setInitParams, fall back to the local properties, and cache what they find. The login, pay and
 * protocol checks read the UGConfig and answer false, null or empty until setConfig has been
 * called. loadLocalParams must run before any local-property lookup; until then those lookups
 * return null.
 */
package com.ug.sdk.app;

import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.Arrays;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGParams;

import java.util.Map;

/**
 * 初始化参数
 */
public class GlobalConfig {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static GlobalConfig instance;

    private String appID;
    private String appKey;
    /**
     * Stays 0 until set; any value of zero or below makes getOrientation read the local properties
     * instead.
     */
    private int orientation;

    private UGConfig config;

    /**
     * Parsed from ug_dev.properties; localParamsMap holds the same raw map.
     */
    private UGParams localParams;

    /**
     * Parsed from ug_version.properties; only versionName is read from it.
     */
    private UGParams localVersion;

    private Map<String, String> localParamsMap;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    /**
     * A null params leaves earlier values in place. Empty values set here still let the getters
     * fall back to the local properties.
     */
    public void setInitParams(UGInitParams params) {
        if (params == null) {
            return;
        }
        this.appID = params.getAppID();
        this.appKey = params.getAppKey();
        this.orientation = params.getOrientation();
    }

    /**
     * Once a non-empty appID is found, it is kept. An empty one triggers a fresh property lookup
     * on every call, and the result may still be empty or null; that is logged but returned as is.
     */
    public String getAppID() {
        if (TextUtils.isEmpty(appID)) {
            appID = getLocalConfig("ug.appid");
        }

        if (TextUtils.isEmpty(appID)) {
            Log.e("UGSDK", "getAppID failed. appID is empty.");
        }

        return appID;
    }

    public String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            appKey = getLocalConfig("ug.appkey");
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.e("UGSDK", "getAppKey failed. appKey is empty.");
        }
        return appKey;
    }

    /**
     * Example: with no orientation from init and no ug.orientation property, the string becomes 1
     * and orientation is cached as 1. If the local properties were never loaded, getLocalConfig
     * returns null and the same default applies. A non-numeric property makes Integer.valueOf
     * throw NumberFormatException.
     */
    public int getOrientation() {
        if (orientation <= 0) {
            // 从本地配置文件读取初始化横竖屏
            String orientationStr = getLocalConfig("ug.orientation");
            if (TextUtils.isEmpty(orientationStr)) {
                // 本地配置中不存在时默认为1
                orientationStr = "1";
            }
            orientation = Integer.valueOf(orientationStr);
        }
        return orientation;
    }

    /**
     * Reads the field directly, without the fallback in getOrientation, so it answers false while
     * orientation is still 0.
     */
    public boolean isOrientationLandscape() {
        return orientation == 2;
    }

    public void setConfig(UGConfig config) {
        this.config = config;
    }

    /**
     * Login counts as open only when the login state is 1 and at least one of the email or social
     * states is 1. Example: email 0, social 1, login 1 gives true; email 0, social 0, login 1
     * gives false.
     */
    public boolean isLoginOpen() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return false;
        }

        if (config.getEmailLoginState() != 1 && config.getSocialLoginState() != 1) {
            Log.w("UGSDK", "email login and social login both closed. login will be closed");
            return false;
        }

        return config.getLoginState() == 1;
    }

    public boolean isPayOpen() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return false;
        }

        return config.getPayState() == 1;
    }

    public boolean isProtocolOpen() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return false;
        }

        return config.getProtocolState() == 1;
    }

    public String getPrivacyProtocolUrl() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return "";
        }

        return config.getPrivacyProtocolUrl();
    }

    public String getUserProtocolUrl() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return "";
        }

        return config.getUserProtocolUrl();
    }

    public boolean isEmailLoginOpen() {
        if (config == null) {
            return false;
        }
        return config.getEmailLoginState() == 1;
    }

    /**
     * A social state of 1 is not enough on its own; the type list must also be present and
     * non-empty.
     */
    public boolean isSocialLoginOpen() {
        if (config == null) {
            return false;
        }
        return config.getSocialLoginState() == 1
                && config.getSocialLoginTypes() != null
                && config.getSocialLoginTypes().length > 0;
    }

    public String[] getSocialLoginTypes() {
        if (config == null) {
            return null;
        }
        return config.getSocialLoginTypes();
    }

    public String getGoogleWebClientID() {
        if (config == null) {
            return "";
        }
        return config.getGoogleWebClientId();
    }

    public boolean isGoogleLoginOpen() {
        if (!isSocialLoginOpen()) {
            return false;
        }
        // isSocialLoginOpen already returned false for a null config or a null types array, so
        // both are non-null here.
        return Arrays.contain(config.getSocialLoginTypes(), "3");
    }

    public boolean isFacebookLoginOpen() {
        if (!isSocialLoginOpen()) {
            return false;
        }
        return Arrays.contain(config.getSocialLoginTypes(), "4");
    }

    public boolean isVisitorLoginOpen() {
        if (!isSocialLoginOpen()) {
            return false;
        }
        return Arrays.contain(config.getSocialLoginTypes(), "1");
    }

    public UGConfig.Version getVersion() {
        if (config == null) {
            return null;
        }
        return config.getVersion();
    }

    /**
     * Each file is loaded only while its field is still null, so repeated calls do not read the
     * assets again. localParamsMap is set together with localParams.
     */
    public void loadLocalParams(Context context) {
        if (localParams == null) {
            localParamsMap = ApkHelper.getAssetPropConfig(context,
                    "ug_dev.properties");
            localParams = new UGParams(localParamsMap);
        }

        if (localVersion == null) {
            Map<String, String> version = ApkHelper.getAssetPropConfig(context,
                    "ug_version.properties");
            localVersion = new UGParams(version);
        }
    }

    /**
     * Returns null and logs an error when loadLocalParams has not run yet; getLocalConfig and
     * getLocalConfigsMap behave the same way.
     */
    public UGParams getLocalConfigs() {
        if (localParams == null) {
            Log.e("UGSDK", "getLocalConfigs failed. localParams is null, "
                    + "maybe not set UGApplication");
            return null;
        }

        return localParams;
    }

    public String getLocalConfig(String key) {
        if (localParams == null) {
            Log.e("UGSDK", "getLocalConfig failed. localParams is null, "
                    + "maybe not set UGApplication");
            return null;
        }

        return localParams.getString(key);
    }

    public Map<String, String> getLocalConfigsMap() {
        if (localParamsMap == null) {
            Log.e("UGSDK", "getLocalConfigsMap failed. localParams is null, "
                    + "maybe not set UGApplication");
            return null;
        }

        return localParamsMap;
    }

    /**
     * Returns null until loadLocalParams has filled localVersion.
     */
    public String getLocalSDKVersionName() {
        if (localVersion == null) {
            Log.e("UGSDK",
                    "getLocalVersionName failed."
                            + "localVersion is null, please check ug_version.properties");
            return null;
        }
        return localVersion.getString("versionName");
    }


}
