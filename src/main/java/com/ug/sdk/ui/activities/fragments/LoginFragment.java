/*
 * Main sign-in chooser with Google, Facebook, visitor and email entry points, each shown or hidden
 * by a GlobalConfig switch. Each click first reports a login-type code to SDKManager, then asks
 * UGLoginManager to log in with this fragment as the result listener. Success goes to the host
 * through ILoginFlowCallback.onMainLoginSuccess, while failure only logs and shows a toast. Email
 * entry also goes through UGLoginManager instead of switching screens here.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.base.BaseFragment;

public class LoginFragment extends BaseFragment implements ILoginResultListener {
    /**
     * Null until setFlowCallback is called; a successful login with no callback set is dropped.
     */
    private ILoginFlowCallback flowCallback;

    public void setFlowCallback(ILoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_login"), container, false);

        Button btnGoogle = ResourceUtils.getViewByParent(view, "R.id.ug_btn_google");
        Button btnFb = ResourceUtils.getViewByParent(view, "R.id.ug_btn_fb");
        Button btnVisitor = ResourceUtils.getViewByParent(view, "R.id.ug_btn_visitor");
        TextView txtGotoEmail = ResourceUtils.getViewByParent(view, "R.id.ug_tv_goto_email");
        txtGotoEmail.setClickable(true);

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button reports its own code string; keep each code paired with the login
                // type its button starts.
                SDKManager.getInstance().onClickLoginType("3");
                // google login
                UGLoginManager.getInstance().loginForType(activity, Constants.LoginType.Google, LoginFragment.this);
            }
        });

        // The listener is attached before the button is hidden; a GONE button gets no clicks, so
        // the order does not matter.
        if (!GlobalConfig.getInstance().isGoogleLoginOpen()) {
            btnGoogle.setVisibility(View.GONE);
        }

        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKManager.getInstance().onClickLoginType("4");
                // Finding any one of the listed package names is enough; if none is installed the
                // user sees a tip and no login starts, but the click has already been reported.
                if (!ApkHelper.checkAppInstalled(activity, "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook")) {
                    ResourceUtils.showTip(activity, "R.string.ug_facebook_not_installed");
                    Log.e("UGSDK", "facebook login failed. the facebook app is not installed.");
                    return;
                }

                // facebook login
                UGLoginManager.getInstance().loginForType(activity, Constants.LoginType.Facebook, LoginFragment.this);
            }
        });

        if (!GlobalConfig.getInstance().isFacebookLoginOpen()) {
            btnFb.setVisibility(View.GONE);
        }

        btnVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKManager.getInstance().onClickLoginType("1");
                // visitor login
                UGLoginManager.getInstance().loginForType(activity, Constants.LoginType.Visitor, LoginFragment.this);
            }
        });

        // Reads a stored int through StoreUtils, with 0 when no value is stored.
        int gmPermission = StoreUtils.getInt(ApplicationHolder.getCurrApplication(), "gm.permission", 0);
        // The visitor button hides only when the config switch is off and gm.permission is 0; any
        // non-zero stored value keeps it visible even with visitor login closed.
        if (!GlobalConfig.getInstance().isVisitorLoginOpen() && gmPermission == 0) {
            btnVisitor.setVisibility(View.GONE);
        }

        txtGotoEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKManager.getInstance().onClickLoginType("2");
                // goto email login
                UGLoginManager.getInstance().loginForType(activity, Constants.LoginType.Email, LoginFragment.this);
            }
        });

        if (!GlobalConfig.getInstance().isEmailLoginOpen()) {
            txtGotoEmail.setVisibility(View.GONE);
        }

        return view;
    }
    @Override
    public void onLoginSuccess(UGUser user) {
        if (flowCallback != null) {
            flowCallback.onMainLoginSuccess(user);
        }
    }

    @Override
    public void onLoginFailed(int loginType, int errorCode, String errorMsg) {
        Log.e("UGSDK", "LoginFragment::sdk login failed. code:" + errorCode + ";msg:" + errorMsg);

        Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_login_failed"), Toast.LENGTH_SHORT).show();
    }

    public interface ILoginFlowCallback {
        void onMainLoginSuccess(UGUser user);

        void onSocialLoginFailed(int loginType, int errorCode, String errorMsg);
    }
}
