/*
 * Email registration screen, reused with different texts. On click it checks that email and
 * password are filled and asks UserApi.sendEmailCodeForRegister to mail a code for the email. On
 * success it passes email and password to the flow callback to move on to code verification. The
 * loading overlay covers the request and is hidden on both outcomes, and failures show the server
 * message. The back link hands control to the callback's email login step.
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

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

/**
 * 邮箱注册界面（游客升级复用此界面，标题与按钮文字可替换）
 */
public class RegisterFragment extends BaseFragment {
    /**
     * May be null; navigation then does nothing, though tips and loading still work.
     */
    private IRegisterFlowCallback flowCallback;

    /**
     * title, buttonText and backText are read only in onCreateView, so they must be set before the
     * view is created; null keeps the layout's text.
     */
    private String title;
    private String buttonText;
    private String backText;

    private EditText txtEmail;
    private EditText txtPassword;

    public void setFlowCallback(IRegisterFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_register"), container, false);
        TextView txtTitle = ResourceUtils.getViewByParent(view, "R.id.ug_register_title");
        txtEmail = ResourceUtils.getViewByParent(view, "R.id.ug_register_email");
        txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_register_password");
        // Overrides whatever typeface the layout or input type gave this field with the default
        // one.
        txtPassword.setTypeface(Typeface.DEFAULT);
        Button btnRegister = ResourceUtils.getViewByParent(view, "R.id.ug_register_btn");
        TextView txtBack = ResourceUtils.getViewByParent(view, "R.id.ug_register_back");
        txtBack.setClickable(true);

        if (title != null) {
            txtTitle.setText(title);
        }
        if (buttonText != null) {
            btnRegister.setText(buttonText);
        }
        if (backText != null) {
            txtBack.setText(backText);
        }

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onGotoEmailLogin();
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")) {
                    return;
                }
                // Email is checked first, so with both fields empty only the email tip is shown.
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }

                doSendEmailCode();
            }
        });

        return view;
    }

    /**
     * 发送注册验证码，成功后进入验证码界面
     */
    private void doSendEmailCode() {
        showLoading();

        // Read into finals now so the callback forwards exactly what was submitted, even if the
        // fields change while the request runs.
        final String email = txtEmail.getText().toString();
        final String password = txtPassword.getText().toString();
        // Only the email goes to the server here; the password stays local until the verify step.
        UserApi.sendEmailCodeForRegister(email, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                // View and loading changes are posted to the UI thread, whichever thread the
                // listener is called on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_email_sent");

                        if (flowCallback != null) {
                            flowCallback.onGotoEmailVerify(email, password);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("UGSDK", "RegisterFragment::doSendEmailCode failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Unlike success, no callback runs, so the user stays on this screen to
                        // retry.
                        ResourceUtils.showTip(activity, msg);
                    }
                });
            }
        });
    }

    /**
     * 注册流程扭转
     */
    public interface IRegisterFlowCallback {
        void onGotoEmailLogin();

        void onGotoEmailVerify(String email, String password);
    }
}
