/*
 * Persists one email account as Base64-encoded JSON under a fixed key and reads it back;
 * getEmailAccount returns null when nothing usable is stored.
 */
package com.ug.sdk.store;

import android.text.TextUtils;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.Base64;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGEmailAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近一次登录的邮箱账号（登录界面自动填充）
 */
public class EmailAccountStore {

    private static final String KEY = "ug.email.account";

    private static EmailAccountStore instance;

    private EmailAccountStore() {
    }

    public static EmailAccountStore getInstance() {
        if (instance == null) {
            instance = new EmailAccountStore();
        }
        return instance;
    }

    /**
     * account must be non-null; a null email or password is dropped by JSONObject.put and comes
     * back as an empty string on read.
     */
    public void saveEmailAccount(UGEmailAccount account) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", account.getEmail());
            json.put("password", account.getPassword());
            // Base64 of the JSON text is the form getEmailAccount decodes.
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY, Base64.encode(json.toString()));
        } catch (JSONException e) {
            Log.e("UGSDK", "saveEmailAccount failed.", e);
        }
    }

    /**
     * 没有保存的账号时返回null
     */
    public UGEmailAccount getEmailAccount() {
        String value = StoreUtils.getString(ApplicationHolder.getCurrApplication(), KEY);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(Base64.decode(value));
            // The optString defaults mean a record missing a field still yields an account, with
            // that field as "".
            return new UGEmailAccount(json.optString("email", ""), json.optString("password", ""));
        } catch (JSONException e) {
            // Unparseable data is logged and reported the same way as an empty store.
            Log.e("UGSDK", "getEmailAccount failed.", e);
            return null;
        }
    }
}
