package com.ug.sdk.plugin;

import android.content.Context;

import com.ug.sdk.data.UGParams;

/**
 * ug_plugins.json 中配置的插件，params 为该插件的 "params" 配置（可能为null）
 */
public interface IPlugin {

    void init(Context context, UGParams params);
}
