/*
 * Event contract for analytics plugins: UGAnalytics calls the matching method on every registered
 * implementation, once per SDK lifecycle, login, role or purchase event.
 */
package com.ug.sdk.plugin.analytics;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.IPlugin;

/**
 * 统计相关接口类，ug_plugins.json 中 type 为 "analytics" 的插件实现此接口
 */
public interface IAnalytics extends IPlugin {

    void onInitBegin();

    void onInitSuc();

    void onLoginBegin();

    /**
     * @param accountType 新注册账号的类型
     */
    void onRegister(int accountType);

    void onLogin();

    void onCreateRole(UGRoleData roleData);

    void onEnterGame(UGRoleData roleData);

    void onLevelup(UGRoleData roleData);

    void onPurchaseBegin(UGOrder order);

    void onPurchase(UGOrder order);
}
