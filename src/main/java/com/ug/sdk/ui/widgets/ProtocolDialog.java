/*
 * Shows a non-cancelable dialog asking the user to agree to the privacy and user agreements. The
 * privacy and user buttons open their URLs in another app, and only the agree button closes the
 * dialog and reports to the listener. The two link buttons are wired after show, because an
 * AlertDialog's buttons exist only once it is shown, and giving a button its own View listener
 * skips the dialog's usual dismiss after a tap.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ug.sdk.common.utils.ResourceUtils;

/**
 * 隐私协议与用户协议对话框。两个协议按钮打开对应网页且不关闭对话框，只有同意按钮能关闭
 */
public class ProtocolDialog {

    public static void showDialog(final Activity activity, final String privacyUrl, final String userUrl, final IProtocolListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "R.string.ug_protocol_title"))
                .setMessage(ResourceUtils.getString(activity, "R.string.ug_protocol_msg"))
                .setNeutralButton(ResourceUtils.getString(activity, "R.string.ug_protocol_privacy"), null)
                .setNegativeButton(ResourceUtils.getString(activity, "R.string.ug_protocol_user"), null)
                .setPositiveButton(ResourceUtils.getString(activity, "R.string.ug_protocol_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; agreeing then only closes the dialog.
                        if (listener != null) {
                            listener.onAgreed();
                        }
                    }
                })
                .setCancelable(false)
                .create();
        // Must come before getButton, which returns the buttons only after the dialog is shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(activity, privacyUrl);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(activity, userUrl);
            }
        });
    }

    /**
     * Package-private so UpdateDialog can reuse it; fires an ACTION_VIEW intent for whatever app
     * handles the URL's scheme.
     */
    static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public interface IProtocolListener {
        void onAgreed();
    }
}
