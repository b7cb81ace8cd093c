/*
 * Contract for one login method, with setup from a Context, login from a host BaseFragmentActivity
 * and logout from any Activity.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.ui.base.BaseFragmentActivity;

/**
 * 登录组件，按登录类型注册到 UGLoginManager，结果通过 UGLoginManager.onLoginSuccess / onLoginFailed 回报
 */
public interface ILoginComponent {

    void init(Context context);

    void login(BaseFragmentActivity activity);

    void logout(Activity activity);
}
