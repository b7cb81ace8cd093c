/*
 * Serializable pair of a channel code and a display name, both plain strings that stay null until
 * set.
 */
package com.ug.sdk.data;

import java.io.Serializable;

/**
 * 支付渠道
 */
public class UGPayChannel implements Serializable {

    private String channelCode;
    private String name;

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
