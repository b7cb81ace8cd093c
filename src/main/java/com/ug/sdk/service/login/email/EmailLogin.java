package com.ug.sdk.service.login.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.ui.activities.EmailLoginActivity;
import com.ug.sdk.ui.base.BaseFragmentActivity;
import com.ug.sdk.ui.utils.UGActivityHelper;

public class EmailLogin implements ILoginComponent{
    @Override
    public void init(Context context) {

    }

    @Override
    public void login(BaseFragmentActivity activity) {
        // Opens the email screen with request code REQ_EMAIL_LOGIN and closes the calling screen. This
        // component itself never calls back into UGLoginManager.
        UGActivityHelper.startForActivity(activity, new Intent(activity, EmailLoginActivity.class), Constants.ActivityRequestCode.REQ_EMAIL_LOGIN);
        activity.finish();
    }

    @Override
    public void logout(Activity activity) {
        Log.w("UGSDK", "EmailLogin doesn't need custom logout");
    }
}
