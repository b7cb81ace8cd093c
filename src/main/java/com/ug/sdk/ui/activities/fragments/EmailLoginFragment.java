/*
 * Shows the email sign-in form and passes each user choice to the host through
 * IEmailLoginFlowCallback, which must be set for any link or successful login to have an effect.
 * onCreateView wires the register, forgot-password and social links straight to the callback,
 * while the login button runs two empty-field checks before doLogin. onResume prefills both fields
 * from EmailAccountStore, and doLogin writes the entered pair back to that store only after the
 * server accepts it. Both result branches post to the UI thread before they touch views.
 */
package com.ug.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

/**
 * 邮箱登录
 *
 */
public class EmailLoginFragment extends BaseFragment {
    /**
     * Stays null until the host calls setFlowCallback; every use checks for null, so until then
     * the links and a successful login reach no one.
     */
    private IEmailLoginFlowCallback flowCallback;

    private EditText txtEmail;
    private EditText txtPassword;

    /**
     * 流程回调设置
     * @param flowCallback
     */
    public void setFlowCallback(IEmailLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * 界面加载
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_login"), container, false);
        txtEmail = ResourceUtils.getViewByParent(view, "R.id.ug_email_login_username");
        txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_email_login_password");
        // Password input types make Android switch the field to a monospace face, so this puts
        // back the default face to match the email field.
        txtPassword.setTypeface(Typeface.DEFAULT);
        TextView txtEmailRegister = ResourceUtils.getViewByParent(view, "R.id.ug_email_create");
        txtEmailRegister.setClickable(true);
        TextView txtForgetPassword = ResourceUtils.getViewByParent(view, "R.id.ug_email_forget");
        txtForgetPassword.setClickable(true);
        TextView txtGotoSocial = ResourceUtils.getViewByParent(view, "R.id.ug_email_goto_social");
        txtGotoSocial.setClickable(true);
        // The link is hidden when GlobalConfig reports social login closed; its listener is still
        // attached, but a GONE view gets no clicks.
        if (!GlobalConfig.getInstance().isSocialLoginOpen()) {
            txtGotoSocial.setVisibility(View.GONE);
        }

        Button btnLogin = ResourceUtils.getViewByParent(view, "R.id.ug_email_btn_login");

        txtGotoSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoSocial();
                }
            }
        });

        txtEmailRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoRegister();
                }
            }
        });

        txtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailLoginGotoFindPassword();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email is checked before password, so with both fields blank only the email check
                // runs; a true result from either check stops the click before any request is
                // sent.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }

                doLogin();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so coming back from another screen replaces
        // whatever the user typed with the stored account; with nothing stored the fields keep
        // their text.
        UGEmailAccount account = EmailAccountStore.getInstance().getEmailAccount();
        if (account != null) {
            txtEmail.setText(account.getEmail());
            txtPassword.setText(account.getPassword());
        }

        super.onResume();
    }

    /**
     * 执行邮箱登陆
     */
    private void doLogin() {

        // The loader shown here is hidden in both the success and the failure branch; a result
        // path that skipped hideLoading would leave it on screen.
        showLoading();

        // Sends the device ID along with the credentials; the fields are read at click time, after
        // the empty checks passed.
        UserApi.login(txtEmail.getText().toString(), txtPassword.getText().toString(), DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onSuccess(final UGUser data) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The remembered account is built from the field text read again at this
                        // moment and saved before the host hears of success, so the next onResume
                        // can prefill it.
                        hideLoading();

                        // save email account
                        EmailAccountStore.getInstance().saveEmailAccount(
                                new UGEmailAccount(txtEmail.getText().toString(), txtPassword.getText().toString())
                        );

                        if (flowCallback != null) {
                            flowCallback.onEmailLoginSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "EmailLoginFragment::doLogin failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();

                        // Only R_CODE_FAIL shows the server's own message; any other code shows
                        // the generic login-failed string instead.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(activity, msg);
                        } else {
                            ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                        }
                    }
                });
            }
        });
    }

    /**
     * 邮箱登陆流程扭转事件
     */
    public interface IEmailLoginFlowCallback {
        /**
         * Called on the UI thread after the account is saved; the other three methods are called
         * from click listeners.
         */
        void onEmailLoginSuccess(UGUser user);

        void onEmailLoginGotoRegister();

        void onEmailLoginGotoFindPassword();

        void onEmailLoginGotoSocial();
    }
}
