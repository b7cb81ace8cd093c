/*
 * Screen that collects a verification code. Back and OK clicks are forwarded to the
 * IEmailCodeFlowCallback set by the host. OK forwards only after UGActivityHelper.checkEmpty
 * confirms the field is not empty. The fragment calls no API itself; verifying the code is left to
 * the callback.
 */
package com.ug.sdk.ui.activities.fragments;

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
 * 邮箱验证码输入界面
 */
public class EmailCodeFragment extends BaseFragment {
    /**
     * May be null; every click handler checks it and then does nothing.
     */
    private IEmailCodeFlowCallback flowCallback;

    private EditText txtCode;

    public void setFlowCallback(IEmailCodeFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_email_code"), container, false);
        txtCode = ResourceUtils.getViewByParent(view, "R.id.ug_email_code");
        Button btnOK = ResourceUtils.getViewByParent(view, "R.id.ug_email_code_btn_ok");
        TextView txtBack = ResourceUtils.getViewByParent(view, "R.id.ug_email_code_back");
        txtBack.setClickable(true);

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailCodeBack();
                }
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkEmpty shows the tip and returns true on empty input, so an empty code never
                // reaches the callback.
                if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_code_not_empty")) {
                    return;
                }

                if (flowCallback != null) {
                    // The code is passed as typed, without trimming; " 123" arrives with its
                    // leading space.
                    flowCallback.onEmailCodeVerify(txtCode.getText().toString());
                }
            }
        });

        return view;
    }

    /**
     * 验证码流程扭转
     */
    public interface IEmailCodeFlowCallback {
        void onEmailCodeBack();

        void onEmailCodeVerify(String code);
    }
}
