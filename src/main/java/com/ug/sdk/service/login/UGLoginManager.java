/*
 * Keeps a registry of login components keyed by login-type constant, dispatches login requests to
 * them and collects their results. login() shows an auto-login dialog when UserStore holds a saved
 * user and otherwise opens a login screen. loginForType() records the caller's listener and the
 * type, then hands off to the component. The component later reports through onLoginSuccess or
 * onLoginFailed, which update the current user, notify the stored listener once and clear the
 * in-progress flag. Request and result share isLogin, currLoginType and the listener, so only one
 * attempt is tracked at a time.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.email.EmailLogin;
import com.ug.sdk.service.login.facebook.FacebookLogin;
import com.ug.sdk.service.login.google.GoogleLogin;
import com.ug.sdk.service.login.visitor.VisitorLogin;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.activities.EmailLoginActivity;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.widgets.AutoLoginDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UGLoginManager {

    private static UGLoginManager instance;

    private UGLoginManager(){}

    public static UGLoginManager getInstance() {
        if (instance == null){
            instance = new UGLoginManager();
        }
        return instance;
    }

    /**
     * Maps a login-type constant to its component; a later registration for the same type replaces
     * the earlier one.
     */
    private Map<Integer, ILoginComponent> loginComponents = new ConcurrentHashMap<Integer, ILoginComponent>();

    private UGUser currLoginUser;

    private ILoginResultListener loginResultListener;

    /**
     * Time of the last accepted loginForType call, used only for the 1.5-second repeat check.
     */
    private long lastTimeStamp = 0;


    /**
     * Set when a request is dispatched and cleared by either result callback.
     */
    private volatile boolean isLogin;
    /**
     * Type of the last dispatched request; logout() uses it to choose which component to sign out
     * of.
     */
    private volatile int currLoginType;


    public synchronized void registerLoginComponent(int loginType, ILoginComponent component){
        if (loginComponents.containsKey(loginType)) {
            loginComponents.remove(loginType);
        }
        loginComponents.put(loginType, component);
    }

    /**
     * Registers the built-in login components:
     * 3 google, 4 facebook, 1 visitor, 2 email.
     */
    public void init(Context context){
        // The context is not passed on; the Google and Facebook components initialise themselves
        // on their first login call.
        registerLoginComponent(Constants.LoginType.Google, new GoogleLogin());
        registerLoginComponent(Constants.LoginType.Facebook, new FacebookLogin());

        registerLoginComponent(Constants.LoginType.Visitor, new VisitorLogin());

        registerLoginComponent(Constants.LoginType.Email, new EmailLogin());
    }

    /**
     * 如果本地已保存登录用户，弹出自动登录对话框；否则打开登录界面。
     */
    public void login(final Activity context){
        // Registers the built-in components on first use when init() was never called.
        if (loginComponents.size() == 0){
            init(context);
        }
        final UGUser loginedUser = UserStore.getInstance().getLoginedUser();
        if (loginedUser != null){
            AutoLoginDialog dialog = new AutoLoginDialog(context, loginedUser);
            dialog.setChangeAccountListener(new AutoLoginDialog.ChangeAccountListener() {
                @Override
                public void onChangeAccount() {
                    // Changing account signs out of every component and deletes the saved user
                    // before the login screen opens.
                    logoutAll(context);
                    doLogin(context);
                }
            });
            dialog.show();
        }
        else{
            doLogin(context);
        }
    }

    private void doLogin(Activity activity){
        // The global social-login flag decides whether the full login screen or the email-only
        // screen is shown.
        if (GlobalConfig.getInstance().isSocialLoginOpen()){
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
        else {
            activity.startActivity(new Intent(activity, EmailLoginActivity.class));
        }
    }

    public void loginForType(BaseFragmentActivity activity, int loginType, ILoginResultListener loginResultListener){
        // An unregistered type fails at once with code -1 and leaves isLogin and the stored
        // listener untouched.
        if (!loginComponents.containsKey(loginType)){
            Log.e("UGSDK", "login failed. login type not exists:" + loginType);

            if (loginResultListener != null){
                loginResultListener.onLoginFailed(loginType, -1, "curr login type not support." + loginType);
            }
            return;
        }

        // 登录进行中时，1.5秒内的重复请求直接忽略
        if (isLogin){
            // Example: a request at 1000 ms is still running and a second arrives at 2000 ms, so
            // 1000 < 1500 and it is dropped. A third at 2600 ms gives 1600 and goes through,
            // replacing the first request's listener.
            if (System.currentTimeMillis() - lastTimeStamp < 1500){
                Log.w("UGSDK", "already has a login task. just ignore.");
                return;
            }
        }

        lastTimeStamp = System.currentTimeMillis();
        isLogin = true;
        currLoginType = loginType;
        // Only one listener is held; an earlier listener that is replaced here receives no
        // callback.
        this.loginResultListener = loginResultListener;

        loginComponents.get(loginType).login(activity);
    }

    public void logout(Activity activity){
        // Does nothing unless a user is current, and signs out only of the component used for the
        // last request.
        if (currLoginUser == null){
            return;
        }

        if (loginComponents.containsKey(currLoginType)){
            loginComponents.get(currLoginType).logout(activity);
        }

        currLoginUser = null;
        UserStore.getInstance().deleteLoginedUser();
    }

    private void logoutAll(Activity activity){
        for (ILoginComponent component : loginComponents.values()){
            component.logout(activity);
        }
        currLoginUser = null;
        UserStore.getInstance().deleteLoginedUser();
    }

    /**
     * Saves the user, informs SDKManager, then the caller's listener, which is cleared so it fires
     * at most once per request.
     */
    public void onLoginSuccess(int loginType, UGUser loginUser){
        currLoginUser = loginUser;
        UserStore.getInstance().saveLoginedUser(currLoginUser);
        SDKManager.getInstance().onLoginSuccess(loginType, currLoginUser);
        if (loginResultListener != null){
            loginResultListener.onLoginSuccess(loginUser);
            loginResultListener = null;
        }
        isLogin = false;
    }

    /**
     * Failure clears the in-memory user but leaves any user saved in UserStore.
     */
    public void onLoginFailed(int loginType, int code, String msg){
        if (loginResultListener != null){
            loginResultListener.onLoginFailed(loginType, code, msg);
            loginResultListener = null;
        }
        currLoginUser = null;
        isLogin = false;
    }

    public boolean isUserAlreadyLogin(){
        return currLoginUser != null;
    }

    public UGUser getCurrLoginUser(){
        return currLoginUser;
    }

    /**
     * Sets the user in memory only; nothing is written to UserStore.
     */
    public void setCurrLoginUser(UGUser user){
        currLoginUser = user;
    }
}
