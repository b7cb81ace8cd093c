/*
 * Payment sheet that shows an order's price and the selected pay channel, with a confirm button
 * that starts payment through UGPay using this fragment as the result listener. The host supplies
 * the order and the channel list through setters. The channel list is read only in onCreateView,
 * so it must be set before the view is built, while later setOrder calls refresh the price once
 * the view exists. Success, failure, cancel and the close button all end in finishPay, which only
 * tells the host through IPayFlowCallback.onPayFinished.
 */
package com.ug.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGPayChannel;
import com.ug.sdk.plugin.pay.UGPay;
import com.ug.sdk.service.pay.IPayResultListener;
import com.ug.sdk.ui.base.BaseFragment;

import java.text.DecimalFormat;
import java.util.List;

public class PayFragment extends BaseFragment implements IPayResultListener {
    /**
     * Always two decimals: a price of 1999 gives 1999 / 100.0 = 19.99, shown as "19.99", and 500
     * is shown as "5.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    protected IPayFlowCallback flowCallback;
    protected UGOrder order;
    private List<UGPayChannel> payChannels;
    /**
     * Null until a channel is chosen; the confirm button will not pay while it is null.
     */
    private UGPayChannel currPayChannel;

    ImageView imgPayMethodIcon;
    TextView txtPayMethodName;

    TextView txtPayPrice;

    public void setFlowCallback(IPayFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    public void setOrder(UGOrder order) {
        // A null order is ignored and the previous one kept, so onOrderChanged can read order
        // without a null check.
        if (order == null) {
            return;
        }

        this.order = order;
        this.onOrderChanged();
    }

    public void setPayChannels(List<UGPayChannel> payChannels) {
        this.payChannels = payChannels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_pay"), container, false);

        LinearLayout btnClose = ResourceUtils.getViewByParent(view, "R.id.ug_btn_close");
        btnClose.setClickable(true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPay();
            }
        });

        txtPayPrice = ResourceUtils.getViewByParent(view, "R.id.ug_pay_price");
        // If setOrder has not run yet, the price keeps the layout's text until setOrder calls
        // onOrderChanged.
        if (order != null) {
            // price is stored in cents
            txtPayPrice.setText(df.format(order.getPrice() / 100.0));
        }

        imgPayMethodIcon = ResourceUtils.getViewByParent(view, "R.id.ug_pay_icon");
        txtPayMethodName = ResourceUtils.getViewByParent(view, "R.id.ug_pay_curr_channel");

        // Only the first channel in the list is preselected; with a null or empty list none is
        // chosen, and confirm shows the channel-needed tip.
        if (payChannels != null && payChannels.size() > 0) {
            refreshCurrPayChannel(payChannels.get(0));
        }

        Button btnOk = ResourceUtils.getViewByParent(view, "R.id.ug_pay_ok");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currPayChannel == null) {
                    ResourceUtils.showTip(activity, "R.string.ug_pay_channel_need");
                    return;
                }

                // Passes the channel code, not the channel object, with the order held when the
                // button is pressed.
                UGPay.getInstance().pay(activity, currPayChannel.getChannelCode(), order, PayFragment.this);
            }
        });

        LinearLayout llPayMethodSwitch = ResourceUtils.getViewByParent(view, "R.id.ug_pay_method_switch");
        llPayMethodSwitch.setClickable(true);
        llPayMethodSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * Icon and label are found by resource names built from the channel code, e.g. code "x" gives
     * "R.drawable.ug_icon_x" and "R.string.ug_pay_channel_x".
     */
    private void refreshCurrPayChannel(UGPayChannel selectedChannel) {
        if (selectedChannel == null) {
            return;
        }

        currPayChannel = selectedChannel;

        imgPayMethodIcon.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_" + selectedChannel.getChannelCode()));

        String modeName = ResourceUtils.getString(activity, "R.string.ug_pay_channel_" + selectedChannel.getChannelCode());
        // With no label string found for the code, the raw channel code is shown instead.
        if (TextUtils.isEmpty(modeName)) {
            modeName = selectedChannel.getChannelCode();
        }

        txtPayMethodName.setText(modeName);
    }

    /**
     * Does nothing until onCreateView has set txtPayPrice; after that it reformats the current
     * order's price in the same two-decimal form.
     */
    public void onOrderChanged() {
        if (txtPayPrice != null) {
            txtPayPrice.setText(df.format(order.getPrice() / 100.0));
        }
    }

    /**
     * The payment outcome is not checked here; success, failure and cancel all close the same way.
     */
    @Override
    public void onPaySuccess(UGOrder order) {
        finishPay();
    }

    @Override
    public void onPayFailed(int errorCode, String errorMsg) {
        finishPay();
    }

    @Override
    public void onPayCanceled(int errorCode, String errorMsg) {
        finishPay();
    }

    /**
     * The close button also ends here, so the host gets the same signal for a closed sheet and a
     * finished payment.
     */
    private void finishPay() {
        if (flowCallback != null) {
            flowCallback.onPayFinished();
        }
    }

    /**
     * onPayFinished carries no order and no result code.
     */
    public interface IPayFlowCallback {
        void onPayFinished();
    }
}
