/*
 * Shows a non-cancelable dialog naming the saved user and posts a delayed task on the main thread.
 * If the switch button is pressed first, the task is removed and the change-account listener runs.
 * Otherwise the task dismisses the dialog and performs a token login with the saved uid, name,
 * token and account type. The result goes to UGLoginManager on success or SDKManager on failure,
 * both on the UI thread.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.UGLoginManager;

/**
 * 自动登录对话框：显示上次登录的账号，短暂延迟后用保存的token自动登录，期间可以切换账号
 */
public class AutoLoginDialog {

    /**
     * Milliseconds, as postDelayed expects: the user has 2 seconds to switch account.
     */
    private static final long AUTO_LOGIN_DELAY = 2000;

    private final Activity activity;
    private final UGUser user;
    private ChangeAccountListener changeAccountListener;
    private AlertDialog dialog;
    /**
     * Bound to the main looper, so the auto-login task runs on the UI thread, where the dialog can
     * be dismissed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable autoLoginTask = new Runnable() {
        @Override
        public void run() {
            // dialog is assigned in show() before the task is posted, so it is set when this runs.
            dialog.dismiss();
            doAutoLogin();
        }
    };

    public AutoLoginDialog(Activity activity, UGUser user) {
        this.activity = activity;
        this.user = user;
    }

    public void setChangeAccountListener(ChangeAccountListener listener) {
        this.changeAccountListener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(activity, "R.string.ug_auto_login_msg") + " " + user.getName())
                .setPositiveButton(ResourceUtils.getString(activity, "R.string.ug_auto_login_switch"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Cancels the pending auto-login; the button's click also closes the
                        // dialog.
                        handler.removeCallbacks(autoLoginTask);
                        if (changeAccountListener != null) {
                            changeAccountListener.onChangeAccount();
                        }
                    }
                })
                .setCancelable(false)
                .show();
        // The timer starts only after the dialog is shown; nothing logs in until show() is called.
        handler.postDelayed(autoLoginTask, AUTO_LOGIN_DELAY);
    }

    private void doAutoLogin() {
        SDKManager.getInstance().onAutoLoginCallback();
        final int accountType = user.getAccountType();
        UserApi.tokenLogin(accountType, user.getUid(), user.getName(), accountType, user.getToken(),
                DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
                    @Override
                    public void onSuccess(final UGUser data) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the stored account type together with the user the server
                                // returned.
                                UGLoginManager.getInstance().onLoginSuccess(accountType, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "auto login failed. code:" + code + ";msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ResourceUtils.showTip(activity, "R.string.ug_auto_login_failed");
                                // After the tip, failure is reported with the server's code and
                                // msg; no login screen is opened here.
                                SDKManager.getInstance().onLoginFailed(accountType, code, msg);
                            }
                        });
                    }
                });
    }

    public interface ChangeAccountListener {
        void onChangeAccount();
    }
}
