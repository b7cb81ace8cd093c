/*
 * Shows PayFragment for an order whose channels UGPayManager has already fetched. It reads the
 * order and channel list from the Intent extras "order" and "payChannels", and closes when the
 * fragment reports that the payment has finished.
 */
package com.ug.sdk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGPayChannel;
import com.ug.sdk.ui.activities.fragments.PayFragment;
import com.ug.sdk.ui.base.BaseFragmentActivity;

import java.util.List;

public class PayActivity extends BaseFragmentActivity implements PayFragment.IPayFlowCallback {

    private PayFragment payFragment;
    private UGOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (UGOrder) getIntent().getSerializableExtra("order");
        List<UGPayChannel> payChannels = (List<UGPayChannel>) getIntent().getSerializableExtra("payChannels");
        // The order and channels are set on the fragment on every onCreate, including after
        // recreation, because they come from the Intent rather than from saved state.
        payFragment = findOrCreateFragment(PayFragment.class);
        payFragment.setOrder(order);
        payFragment.setPayChannels(payChannels);
        if (savedInstanceState == null) {
            push(payFragment);
        }

    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment instanceof PayFragment) {
            ((PayFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onPayFinished() {
        finish();
    }
}
