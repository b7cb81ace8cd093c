/*
 * Shows the version-update prompt, with the version name appended to the message after a space,
 * and its update button opens the download URL through ProtocolDialog.openUrl. For a forced update
 * the dialog cannot be cancelled, has no later button and stays open after the update tap.
 * Otherwise it can be cancelled, closed with later, or closes itself after the update tap.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.config.UGConfig;

/**
 * 版本更新对话框。强制更新时不能关闭，否则可以稍后再说
 */
public class UpdateDialog {

    public static void show(final Activity activity, final UGConfig.Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "R.string.ug_update_title"))
                .setMessage(ResourceUtils.getString(activity, "R.string.ug_update_msg") + " " + version.getVersionName())
                .setPositiveButton(ResourceUtils.getString(activity, "R.string.ug_update_btn"), null)
                .setCancelable(!version.isForceUpdate());
        if (!version.isForceUpdate()) {
            builder.setNegativeButton(ResourceUtils.getString(activity, "R.string.ug_update_later"), null);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Attached after show, replacing the default handler, so the dialog closes only when this
        // code dismisses it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolDialog.openUrl(activity, version.getUrl());
                if (!version.isForceUpdate()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
