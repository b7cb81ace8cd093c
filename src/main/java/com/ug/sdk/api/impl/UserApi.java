/*
 * Wraps the SDK's user endpoints as static calls. Each method builds an ApiRequest from its
 * arguments, executes it, and turns the JSON reply into a callback on the caller's IApiListener.
 * Request-level failures are passed on unchanged with their code and message. The calls that
 * return an account (register, upgrade, login, tokenLogin, platformLogin) all use parseLoginResult
 * to build a UGUser from the response's data object. init builds a UGConfig instead, and the
 * email-code and reset calls report success with a null payload; no state is kept between calls.
 */
package com.ug.sdk.api.impl;

import android.text.TextUtils;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGDevice;
import com.ug.sdk.data.UGUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Sends the device description to /user/init. deviceOS and channelID are turned into strings
     * by concatenating an empty string; the other values go to addParam unchanged.
     */
    public static void init(UGDevice device, final IApiListener<UGConfig> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/init").addParam("deviceID", device.getDeviceID())
                .addParam("mac", device.getMac())
                .addParam("deviceType", device.getDeviceType())
                .addParam("deviceOS", device.getDeviceOS() + "")
                .addParam("deviceDpi", device.getDeviceDpi())
                .addParam("channelID", device.getChannelID() + "")
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                System.out.println("login init json = " + response);
                try {
                    JSONObject data = response.optJSONObject("data");

                    // A reply without a data object is treated as a failure rather than an empty
                    // config, so the listener never receives a UGConfig built from nothing.
                    if (data == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                                "user/init failed. response parse failed");
                        return;
                    }
                    // The url is read from the top level of the response, not from data. When it
                    // is absent, getString throws JSONException, which lands in the catch below
                    // and reports R_CODE_RESPONSE_ERROR. It is copied into data as success_url so
                    // that UGConfig.fromJson sees it with the other settings, which is why this
                    // put must come before fromJson.
                    String url = response.getString("url");
                    data.put("success_url", url);

                    UGConfig config = new UGConfig();
                    config.fromJson(data);
                    listener.onSuccess(config);

                } catch (JSONException e) {
                    Log.e("UGSDK", "user/init failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR,
                            "user/init failed. response parse failed");
                }
            }

            // Request-level failures are forwarded unchanged; every method in this class uses the
            // same pass-through.
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * Calls /user/emailCode with validType 2; the reset variant below hits the same endpoint with
     * validType 1. The response body is ignored, and the listener gets null on success.
     */
    public static void sendEmailCodeForRegister(String email, final IApiListener listener) {
        ApiRequest request = new ApiRequest.Builder("/user/emailCode").addParam("email", email)
                .addParam("validType", "2")
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * Same endpoint as the register variant; only validType differs, 1 here.
     */
    public static void sendEmailCodeForReset(String email, final IApiListener listener) {
        ApiRequest request = new ApiRequest.Builder("/user/emailCode").addParam("email", email)
                .addParam("validType", "1")
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * channelID is fixed at 0 in this call, as in login and platformLogin, whereas init sends the
     * device's own channel value.
     */
    public static void register(String email, String password, String code, String deviceId,
            final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/register").addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("deviceID", deviceId)
                .addParam("channelID", "0")
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Email is only the fallback account type; a value returned by the server takes
                // precedence. A parse failure here reports R_CODE_RESPONSE_ERROR, while upgrade and
                // the login calls report R_CODE_EXCEPTION.
                UGUser user = parseLoginResult(Constants.LoginType.Email, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * Attaches email credentials to an existing account. The current user's uid, name (sent as
     * account) and token identify it, and the reply is parsed with Email as the fallback type.
     * user must be non-null, since its getters are called while the request is built.
     */
    public static void upgrade(UGUser user, String email, String password, String code,
            final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/upgrade").addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)

                // TODO 当前账号的参数是只读还是实时
                .addParam("uid", user.getUid())
                .addParam("account", user.getName())
                .addParam("token", user.getToken())
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                UGUser resultUser = parseLoginResult(Constants.LoginType.Email, response);
                if (resultUser != null) {
                    listener.onSuccess(resultUser);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION,
                            "upgrade response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * Email and password sign-in; the result's account type falls back to Email when the server
     * omits one.
     */
    public static void login(String email, String password, String deviceId,
            final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/login").addParam("email", email)
                .addParam("password", password)
                .addParam("deviceID", deviceId)
                .addParam("channelID", "0")
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                UGUser user = parseLoginResult(Constants.LoginType.Email, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * Two types are involved here. accountType is sent to the server, while loginType is used only
     * as the parsing fallback when the reply carries no accountType, so the two may differ.
     */
    public static void tokenLogin(final int loginType, String uid, String username,
            int accountType, String token, String deviceId, final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/autoLogin").addParam("deviceID", deviceId)
                .addParam("token", token)
                .addParam("uid", uid)
                .addParam("username", username)
                .addParam("accountType", accountType + "")
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                UGUser user = parseLoginResult(loginType, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION,
                            "auto login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * The same accountType is both sent and used as the parsing fallback. A null or empty
     * loginName or extraData is sent as an empty string, since TextUtils.isEmpty treats null as
     * empty.
     */
    public static void platformLogin(final int accountType, String accountId, String loginName,
            String extraData, String deviceId, final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/platformLogin").addParam("accountType",
                accountType + "")
                .addParam("accountID", accountId)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("extraData", TextUtils.isEmpty(extraData) ? "" : extraData)
                .addParam("deviceID", deviceId)
                .addParam("channelID", "0")
                .build();
        Log.d("UGSDK", "platformLogin called in UserApi...");
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                UGUser user = parseLoginResult(accountType, response);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * The new value is sent under the password key, together with the email and code; success
     * carries no payload.
     */
    public static void resetPassword(String email, String newPassword, String code,
            final IApiListener listener) {
        ApiRequest request = new ApiRequest.Builder("/user/resetPassword").addParam("email", email)
                .addParam("password", newPassword)
                .addParam("code", code)
                .build();
        request.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    /**
     * Returns null instead of throwing, so callers need only a null check. uid, name and token are
     * required: getString throws when any of them is missing, and that is logged and yields null.
     * loginName defaults to an empty string and newAccount to 0.
     */
    private static UGUser parseLoginResult(int accountType, JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return null;
            }
            UGUser user = new UGUser();
            user.setUid(data.getString("uid"));
            user.setName(data.getString("name"));
            user.setLoginName(data.optString("loginName", ""));
            user.setToken(data.getString("token"));
            user.setNewAccount(data.optInt("newAccount", 0));

            // 如果服务器返回则以返回值为准，如果没有就认为使用传入值
            user.setAccountType(data.optInt("accountType", accountType));
            return user;
        } catch (JSONException e) {
            Log.e("UGSDK", "login failed. response parse failed with exception.", e);
            return null;
        }
    }
}
