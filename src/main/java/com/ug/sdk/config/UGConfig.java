/*
 * Holds the SDK configuration read from one JSON object: switches for login, email login, social
 * login and payment, the allowed social login types, protocol links, a Google web client id, a
 * success URL and optional version-update details. fromJson fills every field in one pass, and the
 * getters and setters then expose them. The nested Version type exists only when the JSON carries
 * a "version" object.
 */
package com.ug.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class UGConfig {
    private Integer loginState;
    private Integer emailLoginState;
    private Integer socialLoginState;
    private String[] socialLoginTypes;
    private Integer payState;
    private Version version;
    private Integer protocolState;
    private String privacyProtocolUrl;
    private String userProtocolUrl;
    private String googleWebClientId;
    private String url;

    /**
     * Keys read with getInt or getString are required and throw JSONException when missing or of
     * the wrong type; optional keys fall back to 0 or the empty string. Fields assigned before a
     * throw keep their new values, so a failed parse can leave the object half updated.
     */
    public void fromJson(JSONObject obj) throws JSONException {
        loginState = obj.getInt("loginState");
        emailLoginState = obj.getInt("emailLoginState");
        socialLoginState = obj.getInt("socialLoginState");
        // Splits on bare commas without trimming, so "google, facebook" yields "google" and "
        // facebook".
        socialLoginTypes = obj.getString("socialLoginTypes").split(",");
        payState = obj.getInt("payState");
        protocolState = obj.optInt("protocolState", 0);
        privacyProtocolUrl = obj.optString("privacyProtocolUrl", "");
        userProtocolUrl = obj.optString("userProtocolUrl", "");
        googleWebClientId = obj.optString("googleWebClientId", "");
        // The JSON key is "success_url", and this field has a getter but no setter.
        url = obj.getString("success_url");

        // When "version" is absent the field keeps its previous value, which is null on a fresh
        // object.
        if (obj.has("version")) {
            JSONObject versionObj = obj.getJSONObject("version");
            version = new Version();
            version.versionCode = versionObj.getInt("versionCode");
            version.versionName = versionObj.getString("versionName");
            version.url = versionObj.getString("url");
            version.forceUpdate = versionObj.getInt("forceUpdate");
        }
    }

    public Integer getLoginState() {
        return loginState;
    }

    public void setLoginState(Integer loginState) {
        this.loginState = loginState;
    }

    public Integer getEmailLoginState() {
        return emailLoginState;
    }

    public void setEmailLoginState(Integer emailLoginState) {
        this.emailLoginState = emailLoginState;
    }

    public Integer getSocialLoginState() {
        return socialLoginState;
    }

    public void setSocialLoginState(Integer socialLoginState) {
        this.socialLoginState = socialLoginState;
    }

    public String[] getSocialLoginTypes() {
        return socialLoginTypes;
    }

    public void setSocialLoginTypes(String[] socialLoginTypes) {
        this.socialLoginTypes = socialLoginTypes;
    }

    public Integer getPayState() {
        return payState;
    }

    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public Integer getProtocolState() {
        return protocolState;
    }

    public void setProtocolState(Integer protocolState) {
        this.protocolState = protocolState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public void setPrivacyProtocolUrl(String privacyProtocolUrl) {
        this.privacyProtocolUrl = privacyProtocolUrl;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public void setUserProtocolUrl(String userProtocolUrl) {
        this.userProtocolUrl = userProtocolUrl;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public void setGoogleWebClientId(String googleWebClientId) {
        this.googleWebClientId = googleWebClientId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Plain holder for update details, filled field by field inside fromJson.
     */
    public static final class Version {
        private Integer versionCode;
        private String versionName;
        private String url;
        private Integer forceUpdate;

        public Integer getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(Integer versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Integer getForceUpdate() {
            return forceUpdate;
        }

        /**
         * True only when forceUpdate equals 1; forceUpdate must be set first, because the Integer
         * is unboxed for the comparison.
         */
        public boolean isForceUpdate() {
            return forceUpdate == 1;
        }

        public void setForceUpdate(Integer forceUpdate) {
            this.forceUpdate = forceUpdate;
        }
    }
}
