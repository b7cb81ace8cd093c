/*
 * Runs password reset as three stacked fragments: enter the email, enter the emailed code, then
 * enter the new password. Each step stores its value on the activity and pushes the next fragment.
 * The last step calls doReset, which sends email, new password and code to UserApi.resetPassword.
 * On success, or when the user asks for login, the activity opens EmailLoginActivity and finishes.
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
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.FindPasswordFragment;
import com.ug.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class ResetPasswordActivity extends BaseFragmentActivity
        implements FindPasswordFragment.IFindPasswordFlowCallback,
                    EmailCodeFragment.IEmailCodeFlowCallback,
                    ResetPasswordFragment.IResetPasswordFlowCallback {

    private FindPasswordFragment findPasswordFragment;
    private EmailCodeFragment emailCodeFragment;
    private ResetPasswordFragment resetPasswordFragment;
    /**
     * The email and code survive recreation through the saved state. The password does not need
     * to, because doReset sends it as soon as it is entered.
     */
    private String email, code, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findPasswordFragment = findOrCreateFragment(FindPasswordFragment.class);
        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        resetPasswordFragment = findOrCreateFragment(ResetPasswordFragment.class);
        if (savedInstanceState == null) {
            push(findPasswordFragment);
        } else {
            email = savedInstanceState.getString("email");
            code = savedInstanceState.getString("code");
        }
    }

    /**
     * Keeps what the earlier steps entered, so a screen recreated on rotation still sends it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", email);
        outState.putString("code", code);
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment instanceof FindPasswordFragment) {
            ((FindPasswordFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof ResetPasswordFragment) {
            ((ResetPasswordFragment) fragment).setFlowCallback(this);
        }
    }



    @Override
    public void onFindPasswordGotoLogin() {
        gotoLogin();
    }

    @Override
    public void onFindPasswordContinue(String email) {
        this.email = email;
        // This activity only stores the email before showing the code screen.
        push(emailCodeFragment);
    }



    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        // The code is not checked at this step. It is stored and sent later with the new password
        // in doReset.
        this.code = code;
        push(resetPasswordFragment);
    }



    @Override
    public void onResetPasswordGotoLogin() {
        gotoLogin();
    }

    @Override
    public void onResetPassword(String password) {
        this.password = password;
        doReset();
    }



    /**
     * Starts email login with REQ_EMAIL_LOGIN and finishes, so going back from the login screen
     * does not return to this flow.
     */
    private void gotoLogin() {
        UGActivityHelper.startForActivity(this, new Intent(this, EmailLoginActivity.class), Constants.ActivityRequestCode.REQ_EMAIL_LOGIN);
        finish();
    }

    private void doReset() {
        showLoading();
        // The listener is raw because the success data is never read.
        UserApi.resetPassword(email, password, code, new IApiListener() {

            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_reset_pwd_suc");
                        // The success tip is shown before gotoLogin finishes this activity.
                        gotoLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doReset failed. code:" + code + ";msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // R_CODE_FAIL shows the server message and other codes show the generic
                        // reset-failed string. The new-password screen stays open so the user can
                        // try again.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(ResetPasswordActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(ResetPasswordActivity.this, "R.string.ug_reset_pwd_failed");
                        }
                    }
                });
            }

        });
    }


}
