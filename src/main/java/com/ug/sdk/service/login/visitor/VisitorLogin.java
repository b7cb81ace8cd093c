/*
 * Logs the player in as a visitor. It reads a temporary uid from GUtils and sends it with the
 * device id through UserApi.platformLogin, then reports the result to UGLoginManager as a Visitor
 * login. While the request runs, the activity's loading indicator is shown. Both callbacks switch
 * to the UI thread to hide it before they notify the manager.
 */
package com.ug.sdk.service.login.visitor;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.base.BaseFragmentActivity;

public class VisitorLogin implements ILoginComponent {

    @Override
    public void login(BaseFragmentActivity activity) {
        // Any exception thrown while reading the uid or starting the request becomes a login
        // failure with code -1, so the login manager still gets a result.
        try {
            String uid = GUtils.getTempUID(activity);
            Log.d("UGSDK", "VisitorLogin uid:" + uid);
            verify(activity, uid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "Visitor login failed with exception:" + e.getMessage());
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, -1, "visitor login failed with exception:" + e.getMessage());
        }
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void logout(Activity context) {
        Log.w("UGSDK", "VisitorLogin doesn't need custom logout");
    }

    private void verify(final BaseFragmentActivity activity, String uid) {
        activity.showLoading();
        // The two nulls leave the middle arguments of platformLogin unset. Only the uid and the
        // device id are passed for a visitor.
        UserApi.platformLogin(Constants.LoginType.Visitor,
                uid, null, null, DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {

                    @Override
                    public void onSuccess(final UGUser data) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Visitor, data);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.e("UGSDK", "visitor login failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                                UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Visitor, -1, msg);
                            }
                        });
                    }

                });
    }
}
