/*
 * Callback a caller passes in to receive one login attempt's outcome.
 */
package com.ug.sdk.service.login;

import com.ug.sdk.data.UGUser;

public interface ILoginResultListener {
    void onLoginSuccess(UGUser user);
    void onLoginFailed(int loginType, int code, String msg);
}
