/*
 * Screen for entering a new password. OK forwards the password to the IResetPasswordFlowCallback
 * once it is non-empty, and the link asks the callback to return to login. The fragment sends
 * nothing to the server itself.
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

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;
import com.ug.sdk.ui.utils.UGActivityHelper;

/**
 * 设置新密码界面
 */
public class ResetPasswordFragment extends BaseFragment {
    /**
     * May be null, in which case both clicks do nothing beyond validation.
     */
    private IResetPasswordFlowCallback flowCallback;

    private EditText txtPassword;

    public void setFlowCallback(IResetPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_reset_password"), container, false);
        txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_reset_password");
        // Replaces the typeface the layout or password input type applied with the default one.
        txtPassword.setTypeface(Typeface.DEFAULT);
        Button btnOK = ResourceUtils.getViewByParent(view, "R.id.ug_reset_btn_ok");
        TextView txtGotoLogin = ResourceUtils.getViewByParent(view, "R.id.ug_reset_goto_login");
        txtGotoLogin.setClickable(true);

        txtGotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onResetPasswordGotoLogin();
                }
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password shows the tip and stops here, so onResetPassword only ever
                // receives non-empty text.
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }

                if (flowCallback != null) {
                    // Sent as typed; whitespace-only input such as "  " passes the check and is
                    // forwarded.
                    flowCallback.onResetPassword(txtPassword.getText().toString());
                }
            }
        });

        return view;
    }

    /**
     * 重置密码流程扭转
     */
    public interface IResetPasswordFlowCallback {
        void onResetPasswordGotoLogin();

        void onResetPassword(String password);
    }
}
