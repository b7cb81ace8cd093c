/*
 * A mutable holder the game fills before calling init. An unset appID or appKey stays null, and an
 * unset orientation stays 0, which is neither 1 nor 2.
 */
package com.ug.sdk.data;

/**
 * 游戏初始化SDK的参数：appID、appKey 与横竖屏（1竖屏，2横屏）
 */
public class UGInitParams {

    private String appID;
    private String appKey;
    private int orientation;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
