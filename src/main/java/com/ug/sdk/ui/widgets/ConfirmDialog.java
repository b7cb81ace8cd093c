/*
 * Shows a modal Android alert with a fixed message and up to two buttons, confirm and cancel,
 * whose taps are passed to an optional IConfirmListener. Each button reads the listener field only
 * when tapped, so setListener works before or after show. setCancelable(false) stops back presses
 * and outside taps from closing it, so the buttons are the only way out.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ug.sdk.common.utils.ResourceUtils;

/**
 * 确认对话框
 */
public class ConfirmDialog {

    private final Activity activity;
    private final String message;
    /**
     * May stay null; both click handlers check it first, so a tap then only closes the dialog.
     */
    private IConfirmListener listener;

    public ConfirmDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Shows both buttons; use the two-argument form to hide either one.
        show(true, true);
    }

    /**
     * @param showCancel  是否显示取消按钮
     * @param showConfirm 是否显示确认按钮
     */
    public void show(boolean showCancel, boolean showConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false);
        if (showConfirm) {
            // Labels are looked up by resource name each time the dialog is built, so they follow
            // the current locale of the activity.
            builder.setPositiveButton(ResourceUtils.getString(activity, "R.string.ug_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
        if (showCancel) {
            builder.setNegativeButton(ResourceUtils.getString(activity, "R.string.ug_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        // Builds and shows in one step; no handle to the AlertDialog is kept, so callers cannot
        // dismiss it from outside.
        builder.show();
    }

    public interface IConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
