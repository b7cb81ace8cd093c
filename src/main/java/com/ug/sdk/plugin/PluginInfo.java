/*
 * One plugin entry as configured (type, class name, name and params) together with the IPlugin
 * instance built for it. UGAnalytics.registerPlugin reads only the instance from it.
 */
package com.ug.sdk.plugin;

import com.ug.sdk.data.UGParams;

/**
 * ug_plugins.json 中的一个插件配置及其实例
 */
public class PluginInfo {

    private String type;
    private String clazz;
    private String name;
    private UGParams params;
    /**
     * Null until set; registerPlugin rejects an entry whose instance is null or not an IAnalytics.
     */
    private IPlugin plugin;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UGParams getParams() {
        return params;
    }

    public void setParams(UGParams params) {
        this.params = params;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(IPlugin plugin) {
        this.plugin = plugin;
    }
}
