/*
 * Process-wide dispatcher that fans SDK analytics events out to plugins. registerPlugin admits
 * entries whose instance implements IAnalytics, and each onX method calls the same-named method
 * with the same argument on every registered plugin in registration order. With no plugins
 * registered every event is a no-op.
 */
package com.ug.sdk.plugin.analytics;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.PluginInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把SDK的统计事件分发给所有已注册的统计插件
 */
public class UGAnalytics {

    private static UGAnalytics instance;

    /**
     * Copy-on-write, so registering during a dispatch loop is allowed; the new plugin only sees
     * later events.
     */
    private final List<IAnalytics> plugins = new CopyOnWriteArrayList<>();

    private UGAnalytics() {
    }

    public static UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    public void registerPlugin(PluginInfo plugin) {
        // instanceof is false for null, so an entry without an instance is rejected here too, with
        // only a warning logged.
        if (plugin == null || !(plugin.getPlugin() instanceof IAnalytics)) {
            Log.w("UGSDK", "registerPlugin in UGAnalytics failed. plugin is not implement IAnalytics");
            return;
        }
        // No duplicate check: registering the same instance twice makes it receive every event
        // twice.
        plugins.add((IAnalytics) plugin.getPlugin());
    }

    public void onInitBegin() {
        // An exception from one plugin ends the loop, so later plugins miss that event.
        for (IAnalytics plugin : plugins) plugin.onInitBegin();
    }

    public void onInitSuc() {
        for (IAnalytics plugin : plugins) plugin.onInitSuc();
    }

    public void onLoginBegin() {
        for (IAnalytics plugin : plugins) plugin.onLoginBegin();
    }

    public void onRegister(int accountType) {
        for (IAnalytics plugin : plugins) plugin.onRegister(accountType);
    }

    public void onLogin() {
        for (IAnalytics plugin : plugins) plugin.onLogin();
    }

    public void onCreateRole(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) plugin.onCreateRole(roleData);
    }

    public void onEnterGame(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) plugin.onEnterGame(roleData);
    }

    public void onLevelup(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) plugin.onLevelup(roleData);
    }

    public void onPurchaseBegin(UGOrder order) {
        for (IAnalytics plugin : plugins) plugin.onPurchaseBegin(order);
    }

    public void onPurchase(UGOrder order) {
        for (IAnalytics plugin : plugins) plugin.onPurchase(order);
    }
}
