/*
 * Holds the device details to report as plain properties with getters and setters. Nothing is
 * validated.
 */
package com.ug.sdk.data;

/**
 * 初始化时上报的设备信息
 */
public class UGDevice {

    /**
     * The numeric channel and OS codes are 0 until set.
     */
    private int channelID;
    private int deviceOS;
    /**
     * Dpi, ID, type and mac are strings that stay null until set. They match the string results of
     * DeviceUtils, such as "480" for dpi or "" when no MAC is found.
     */
    private String deviceDpi;
    private String deviceID;
    private String deviceType;
    private String mac;

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(int deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceDpi() {
        return deviceDpi;
    }

    public void setDeviceDpi(String deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
