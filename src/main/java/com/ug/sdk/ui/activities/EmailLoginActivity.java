/*
 * Hosts the email account flow as a stack of three fragments: email login, registration form and
 * verification code entry. The activity implements each fragment's flow callback and wires itself
 * in through onAttachFragment. A login success goes to UGLoginManager and closes the screen.
 * Registration collects email and password, the code screen supplies the code, and doRegister
 * sends all three with the device id to UserApi.register. The social login and password reset
 * links start their own activity and finish this one.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.EmailLoginFragment;
import com.ug.sdk.ui.activities.fragments.RegisterFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class EmailLoginActivity extends BaseFragmentActivity
        implements EmailLoginFragment.IEmailLoginFlowCallback,
                    RegisterFragment.IRegisterFlowCallback,
                    EmailCodeFragment.IEmailCodeFlowCallback {

    private EmailLoginFragment emailLoginFragment;
    private RegisterFragment registerFragment;
    private EmailCodeFragment emailCodeFragment;
    /**
     * Filled across steps: email and password come from the register screen and code from the code
     * screen. doRegister reads all three.
     */
    private String email, password, code;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailLoginFragment = findOrCreateFragment(EmailLoginFragment.class);
        registerFragment = findOrCreateFragment(RegisterFragment.class);
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        // On recreation the login screen is not pushed again, because the fragment manager keeps
        // the pushed fragments. Only the entered fields are reloaded here.
        if (savedInstanceState == null) {
            push(emailLoginFragment);
        } else {
            email = savedInstanceState.getString("email");
            password = savedInstanceState.getString("password");
        }
    }

    /**
     * Keeps what the earlier steps entered, so a screen recreated on rotation still sends it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", email);
        outState.putString("password", password);
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Each attaching fragment, whether new or restored after recreation, gets this activity
        // instance as its flow callback.
        if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setFlowCallback(this);
        }
    }


    @Override
    public void onEmailLoginSuccess(UGUser user) {
        UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Email, user);
        finish();
    }

    @Override
    public void onEmailLoginGotoSocial() {
        Intent intent = new Intent(this, LoginActivity.class);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_MAIN_LOGIN);
        finish();
    }

    @Override
    public void onEmailLoginGotoRegister() {
        push(registerFragment);
    }

    @Override
    public void onEmailLoginGotoFindPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_RESET_PASSWORD);
        finish();
    }




    @Override
    public void onGotoEmailLogin() {
        // Back from registration pops the stack to return to the existing login screen instead of
        // pushing a new one.
        fragmentManager.popBackStack();
    }

    @Override
    public void onGotoEmailVerify(String email, String password) {
        this.email = email;
        this.password = password;
        // The credentials are only kept here. Nothing is sent until the code has been entered.
        push(emailCodeFragment);
    }





    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        this.code = code;

        doRegister();
    }

    /**
     * 注册
     */
    private void doRegister() {
        showLoading();
        UserApi.register(email, password, code,
                DeviceUtils.getDeviceID(this), new IApiListener<UGUser>() {

                    @Override
                    public void onSuccess(final UGUser data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // finish is called first, but the account save and the login
                                // callback below still run in this same runnable.
                                finish();

                                // The email and password are stored through EmailAccountStore only
                                // after the server accepts the registration.
                                EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password));

                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Email, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "EmailLoginActivity::doRegister failed. code:" + code + ";msg:" + msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // With R_CODE_FAIL the server's own message is shown; any other
                                // code shows the generic register-failed string. No navigation
                                // happens, so the code screen stays open for another try.
                                if (code == ApiRequest.R_CODE_FAIL) {
                                    ResourceUtils.showTip(EmailLoginActivity.this, msg);
                                } else {
                                    ResourceUtils.showTip(EmailLoginActivity.this, "R.string.ug_register_failed");
                                }
                            }
                        });

                    }

                });
    }
}
