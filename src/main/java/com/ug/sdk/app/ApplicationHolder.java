/*
 * Keeps one process-wide Application reference in a static field. It is null until
 * setCurrApplication is called, and UGApplication calls it first thing in onCreate.
 */
package com.ug.sdk.app;

import android.app.Application;

/**
 * 持有当前的Application，由 UGApplication 启动时设置
 */
public class ApplicationHolder {

    private static Application currApplication;

    public static Application getCurrApplication() {
        return currApplication;
    }

    public static void setCurrApplication(Application application) {
        currApplication = application;
    }
}
