/*
 * Offers a visitor account three choices through VisitorFragment: upgrade to an email account,
 * switch account, or keep playing. Upgrading reuses RegisterFragment with its title, button and
 * back texts replaced, then EmailCodeFragment for the code. doUpgrade then sends the current login
 * user with email, password and code to UserApi.upgrade. On success the email account is saved and
 * the upgrade is reported to SDKManager. Switching logs out through UGLoginManager and then calls
 * SDKManager.onLogout.
 */
package com.ug.sdk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGEmailAccount;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.store.EmailAccountStore;
import com.ug.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ug.sdk.ui.activities.fragments.RegisterFragment;
import com.ug.sdk.ui.activities.fragments.VisitorFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;

public class VisitorUpgradeActivity extends BaseFragmentActivity
        implements VisitorFragment.IVisitorFlowCallback,
                    RegisterFragment.IRegisterFlowCallback,
                    EmailCodeFragment.IEmailCodeFlowCallback {






    private VisitorFragment visitorFragment;
    private RegisterFragment upgradeFragment;//升级的界面复用邮箱注册的界面
    private EmailCodeFragment emailCodeFragment;
    /**
     * Email and password come from the reused register screen and survive recreation through the
     * saved state. The code does not need to, because doUpgrade runs as soon as it is entered.
     */
    private String email, password, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visitorFragment = findOrCreateFragment(VisitorFragment.class);

        // The texts are set on every onCreate, so a fragment restored after recreation also shows
        // the upgrade wording.
        upgradeFragment = findOrCreateFragment(RegisterFragment.class);
        upgradeFragment.setTitle(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_title"));
        upgradeFragment.setButtonText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_btn"));
        upgradeFragment.setBackText(ResourceUtils.getString(this, "R.string.ug_visitor_upgrade_cancel"));

        emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);

        if (savedInstanceState == null) {
            push(visitorFragment);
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
        if (fragment instanceof VisitorFragment) {
            ((VisitorFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        }
    }


    /**
     * 游客（未绑定邮箱）建议绑定邮箱
     */
    @Override
    public void onVisitorUpgradeAccount() {
        push(upgradeFragment);
    }

    /**
     * 游客切换账号
     */
    @Override
    public void onVisitorSwitchAccount() {
        finish();
        UGLoginManager.getInstance().logout(VisitorUpgradeActivity.this);
        SDKManager.getInstance().onLogout();
    }

    /**
     * 游客继续游戏
     */
    @Override
    public void onVisitorContinued() {
        finish();
    }



    @Override
    public void onGotoEmailLogin() {
        // In this flow the register screen's back action returns to the visitor choice screen by
        // popping the stack; it does not open email login.
        fragmentManager.popBackStack();
    }

    @Override
    public void onGotoEmailVerify(String email, String password) {
        this.email = email;
        this.password = password;
        push(emailCodeFragment);
    }


    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onEmailCodeVerify(String code) {
        this.code = code;
        doUpgrade();
    }

    /**
     * 游客账号升级
     */
    private void doUpgrade() {

        // An upgrade needs a logged-in user. Without one, a tip is shown, no request is sent and
        // the loading indicator never appears.
        UGUser user = UGLoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            ResourceUtils.showTip(VisitorUpgradeActivity.this, "R.string.ug_upgrade_failed_no_login");
            return;
        }

        showLoading();
        UserApi.upgrade(user, email, password, code, new IApiListener<UGUser>() {

            @Override
            public void onSuccess(final UGUser data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideLoading();

                        finish();

                        // The credentials are stored only after the server confirms the upgrade.
                        // The result goes to onUpgradeSuccess with the Email type rather than
                        // through UGLoginManager as a new login.
                        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(email, password));

                        SDKManager.getInstance().onUpgradeSuccess(Constants.LoginType.Email, data);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "doUpgrade failed. code:" + code + ";msg:" + msg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // As in the other flows, R_CODE_FAIL shows the server message and other
                        // codes show a generic upgrade-failed tip. The code screen stays open for
                        // another try.
                        if (code == ApiRequest.R_CODE_FAIL) {
                            ResourceUtils.showTip(VisitorUpgradeActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(VisitorUpgradeActivity.this, "R.string.ug_upgrade_failed");
                        }
                    }
                });


            }
        });
    }




}
