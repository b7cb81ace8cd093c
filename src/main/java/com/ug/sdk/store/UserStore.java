/*
 * Saves the logged-in UGUser as Base64-encoded JSON under one key and restores it, returning null
 * when nothing is stored or the data cannot be parsed. deleteLoginedUser writes null under that
 * same key.
 */
package com.ug.sdk.store;

import android.text.TextUtils;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.Base64;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的已登录用户（用于下次启动自动登录）
 */
public class UserStore {

    private static final String KEY = "ug.logined.user";

    private static UserStore instance;

    private UserStore() {
    }

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    /**
     * Only uid, name, loginName, token and accountType are written; newAccount is not, so a
     * restored user reports isNewAccount() as false.
     */
    public void saveLoginedUser(UGUser user) {
        try {
            JSONObject json = new JSONObject();
            // A null value passed to put removes the key, so a null uid or token is not written
            // and the later read fails on it.
            json.put("uid", user.getUid());
            json.put("name", user.getName());
            json.put("loginName", user.getLoginName());
            json.put("token", user.getToken());
            json.put("accountType", user.getAccountType());
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY, Base64.encode(json.toString()));
        } catch (JSONException e) {
            Log.e("UGSDK", "saveLoginedUser failed.", e);
        }
    }

    /**
     * 没有保存的用户时返回null
     */
    public UGUser getLoginedUser() {
        String value = StoreUtils.getString(ApplicationHolder.getCurrApplication(), KEY);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(Base64.decode(value));
            UGUser user = new UGUser();
            // uid and token are required: getString throws JSONException when either is absent, so
            // the whole read returns null. The other fields fall back to "" or 0.
            user.setUid(json.getString("uid"));
            user.setName(json.optString("name", ""));
            user.setLoginName(json.optString("loginName", ""));
            user.setToken(json.getString("token"));
            user.setAccountType(json.optInt("accountType", 0));
            return user;
        } catch (JSONException e) {
            Log.e("UGSDK", "getLoginedUser failed.", e);
            return null;
        }
    }

    public void deleteLoginedUser() {
        StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY, null);
    }
}
