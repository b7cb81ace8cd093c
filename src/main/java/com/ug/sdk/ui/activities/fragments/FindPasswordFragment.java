/*
 * Collects an email address for a password reset and asks the server to send a reset code to it.
 * The OK button runs an empty check before doSendEmailCode, and on success the same address goes
 * to the host through IFindPasswordFlowCallback.onFindPasswordContinue, while the text link sends
 * the host back to login. Server results are posted to the UI thread before views or toasts are
 * touched.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

/**
 * 找回密码界面（邮箱号输入界面）
 *
 */
public class FindPasswordFragment extends BaseFragment {
    private IFindPasswordFlowCallback flowCallback;

    private EditText txtEmail;

    /**
     * 设置流程回调
     * @param flowCallback
     */
    public void setFlowCallback(IFindPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * 加载UI
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_find_password"), container, false);
        txtEmail = ResourceUtils.getViewByParent(view, "R.id.ug_find_email");
        // Whatever the view id says, this link leads back to login through
        // onFindPasswordGotoLogin.
        TextView txtGotoLogin = ResourceUtils.getViewByParent(view, "R.id.ug_find_goto_register");
        txtGotoLogin.setClickable(true);
        Button btnOK = ResourceUtils.getViewByParent(view, "R.id.ug_find_btn_ok");

        txtGotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFindPasswordGotoLogin();
                }
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means the field is empty, and the request is not sent.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }

                doSendEmailCode();
            }
        });

        return view;
    }

    private void doSendEmailCode() {
        showLoading();

        // Uses the raw IApiListener, so the success payload arrives as Object and is ignored; only
        // the fact of success matters.
        UserApi.sendEmailCodeForReset(txtEmail.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("UGSDK", "email code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_email_sent");

                        if (flowCallback != null) {
                            // The address passed on is read from the field again at this moment,
                            // after the tip is shown.
                            flowCallback.onFindPasswordContinue(txtEmail.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.d("UGSDK", "email code send failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Every failure code shows the server message as it is, with no fallback
                        // string.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 找回密码流程扭转
     */
    public interface IFindPasswordFlowCallback {
        void onFindPasswordGotoLogin();

        /**
         * Receives the address the code was sent to, so the next step can use it.
         */
        void onFindPasswordContinue(String email);
    }
}
