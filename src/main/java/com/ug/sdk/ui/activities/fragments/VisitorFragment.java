/*
 * Screen shown to a visitor, with three buttons that map one-to-one onto IVisitorFlowCallback
 * methods: upgrade, switch and continue. It holds no state beyond the callback and does no
 * validation or network work, so all behaviour lives in the host's callback.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.base.BaseFragment;

/**
 * 游客登录后的选择界面：升级账号、切换账号、继续游戏
 */
public class VisitorFragment extends BaseFragment {
    /**
     * Null until setFlowCallback is called; each handler checks it, so clicks before it is set are
     * ignored.
     */
    private IVisitorFlowCallback flowCallback;

    public void setFlowCallback(IVisitorFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and button IDs are passed to ResourceUtils as name strings, so they must
        // match resource names in the app.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_visitor"), container, false);
        Button btnUpgrade = ResourceUtils.getViewByParent(view, "R.id.ug_visitor_upgrade");
        Button btnSwitch = ResourceUtils.getViewByParent(view, "R.id.ug_visitor_switch");
        Button btnContinue = ResourceUtils.getViewByParent(view, "R.id.ug_visitor_continue");

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onVisitorUpgradeAccount();
                }
            }
        });

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onVisitorSwitchAccount();
                }
            }
        });

        // Continue is forwarded as its own event; the fragment does not close or pop itself.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onVisitorContinued();
                }
            }
        });

        return view;
    }

    /**
     * 游客流程扭转
     */
    public interface IVisitorFlowCallback {
        void onVisitorUpgradeAccount();

        void onVisitorSwitchAccount();

        void onVisitorContinued();
    }
}
