/*
 * Starts the SDK when the process starts. It stores the Application, loads local parameters, sets
 * up HttpClient for asynchronous requests and initialises plugins, in that order, so the
 * Application is stored before any later step runs.
 */
package com.ug.sdk.app;

import android.app.Application;

import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.plugin.UGPlugins;

/**
 * SDK的启动入口，游戏的 AndroidManifest 中将其配置为 Application
 */
public class UGApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setCurrApplication(this);
        GlobalConfig.getInstance().loadLocalParams(this);
        // 回调中会自行切换到UI线程，这里使用异步请求
        HttpClient.getInstance().init(true);
        UGPlugins.getInstance().initPlugins(this);
    }
}
