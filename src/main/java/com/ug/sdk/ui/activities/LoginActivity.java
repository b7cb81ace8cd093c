/*
 * Hosts LoginFragment and acts on its results. On success it closes, first opening
 * VisitorUpgradeActivity when the account type is Visitor. Social login failures are received but
 * not handled here.
 */
package com.ug.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.ui.activities.fragments.LoginFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class LoginActivity extends BaseFragmentActivity implements LoginFragment.ILoginFlowCallback {

    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginFragment = findOrCreateFragment(LoginFragment.class);
        // The fragment is pushed only on a fresh start; after recreation it is already on the
        // stack.
        if (savedInstanceState == null) {
            push(loginFragment);
        }
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setFlowCallback(this);
        }
    }


    @Override
    public void onMainLoginSuccess(UGUser user) {
        // Any other account type just finishes. This activity does not report the login to any
        // manager itself.
        if (user.getAccountType() == Constants.LoginType.Visitor) {//visitor login success
            Intent intent = new Intent(this, VisitorUpgradeActivity.class);
            UGActivityHelper.startForActivity(this, intent, Constants.ActivityRequestCode.REQ_VISITOR_UPGRADE);
        }

        finish();
    }




    @Override
    public void onSocialLoginFailed(int type, int code, String desc) {

    }
}
