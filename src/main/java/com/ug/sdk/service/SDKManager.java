/*
 * Coordinates the SDK for the game: one shared instance takes the game's calls for init, login,
 * logout, payment, product lookup and role data, and passes results back to the single
 * UGSDKListener given to init. Init stores the params in GlobalConfig and sends device data to the
 * server. On success it stores the returned config, then on the UI thread either runs a login
 * requested during init or runs the protocol check followed by the update check. The inited,
 * initing and loginAfterInit flags are shared between init and login, and login needs a successful
 * init first. The on* methods are entry points for reporting results; each forwards to the
 * listener when one is set, and some also report analytics.
 */
package com.ug.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.UGSDKListener;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.RoleApi;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGDevice;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGProduct;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.widgets.ProtocolDialog;
import com.ug.sdk.ui.widgets.UpdateDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * sdk管理类<br>
 * SDK所有功能的中控类<br>
 *
 */
public class SDKManager {

    /**
     * Set only by a successful init response; login refuses to run until it is true.
     */
    private boolean inited = false;
    /**
     * True from when init passes validation until the init request succeeds, fails or throws;
     * login calls in this window are deferred instead of rejected.
     */
    private boolean initing = false;
    /**
     * Records that login was called while initing; both init callbacks clear it and act on it.
     * Example: login during init sets it, then a successful init posts login, while a failed one
     * reports onLoginFailed.
     */
    private boolean loginAfterInit = false;

    // 游戏监听者
    private UGSDKListener listener;

    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this
     * instance together with its flags and listener.
     */
    private static SDKManager instance;

    private SDKManager() {
    }

    /**
     * <h2>功能简述</h2> <br>
     * 获取SDK管理类实例
     *
     *
     * @return SDK管理类实例
     */
    public static SDKManager getInstance() {
        if (instance == null) instance = new SDKManager();
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param params UG SDK初始化参数
     * @param listener 游戏监听者
     */
    public void init(final Activity context, UGInitParams params, final UGSDKListener listener) {
        // The listener and params are stored before validation, so even a call that throws below
        // leaves them set on this instance and in GlobalConfig.
        this.listener = listener;
        GlobalConfig.getInstance().setInitParams(params);
        // 若未配置监听者、appID或appKey，直接抛异常
        if (this.listener == null || TextUtils.isEmpty(GlobalConfig.getInstance().getAppID()) || TextUtils.isEmpty(GlobalConfig.getInstance().getAppKey())) {
            // A missing listener, app ID or app key throws instead of being reported, since the
            // listener may not exist; initing is still false at this point.
            throw new RuntimeException("sdk init failed. init params not valid. please check appID、 appKey and UGSDKListener");
        }

        initing = true;

        // The begin event is sent only after validation passes, so an init that throws above
        // reports nothing to analytics.
        UGAnalytics.getInstance().onInitBegin();

        try {
            // 初始化数据包装在data中
            UGDevice data = new UGDevice();
            // 渠道ID为0
            data.setChannelID(0);
            // 默认是安卓系统（1）
            data.setDeviceOS(1);
            // 屏幕密度
            data.setDeviceDpi(DeviceUtils.getScreenDpi(context));
            // 设备号
            data.setDeviceID(DeviceUtils.getDeviceID(context));
            // 设备型号
            data.setDeviceType(DeviceUtils.getModel(context));
            // 设备mac地址
            data.setMac(DeviceUtils.getMacAddress(context));

            // 调用用户初始化接口
            UserApi.init(data, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(UGConfig config) {
                    // Both flags change before the listener is called, so a login made from inside
                    // onInitSuccess sees the SDK as inited and runs at once instead of being
                    // queued.
                    initing = false;
                    inited = true;

                    // The config is stored before the steps below because login, the protocol
                    // check and the update check all read their switches and URLs from
                    // GlobalConfig.
                    GlobalConfig.getInstance().setConfig(config);

                    Log.d("UGSDK", "ug sdk init success.");
                    // Unlike the failure path, this callback is not posted through runOnUiThread;
                    // it runs on whatever thread delivers the API response.
                    listener.onInitSuccess(config.getUrl());

                    // 上报初始化成功
                    UGAnalytics.getInstance().onInitSuc();

                    // 若初始化期间调用过登录，则初始化完成后执行登录
                    if (loginAfterInit) {
                        // Cleared before posting so the queued login runs once; when a login is
                        // queued, the protocol and update checks are skipped for this init.
                        loginAfterInit = false;
                        // Posted to the UI thread because login can show the auto-login dialog.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                login(context);
                            }
                        });
                    } else {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 初始化完成会校验游戏协议
                                checkProtocol(context);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    initing = false;

                    Log.e("UGSDK", "ug sdk init failed. code:" + code + ";msg:" + msg);

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server's code is only logged above; the game always receives -1
                            // here.
                            listener.onInitFailed(-1, msg);
                            // A login deferred during init is answered with a failure after the
                            // init failure, so the game is not left waiting for its login result.
                            if (loginAfterInit) {
                                loginAfterInit = false;
                                listener.onLoginFailed(-1, "sdk init failed:" + msg);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while collecting device data or starting the request are reported
            // as init failure with code -1, and a later login is no longer queued.
            initing = false;
            listener.onInitFailed(-1, "sdk init failed with exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 初始化完成会校验游戏协议（隐私协议、用户协议、升级）
     */
    private void checkProtocol(final Activity context) {
        // When the protocol is turned off in config the dialog is skipped, but the update check
        // still runs.
        if (!GlobalConfig.getInstance().isProtocolOpen()) {
            Log.d("UGSDK", "privacy url is not open in manage console, just ignore privacy check");
            checkUpdate(context);
            return;
        }
        // ug.agreement is written as 1 once the user agrees, so any nonzero value means this
        // device agreed before and the dialog is not shown again.
        if (StoreUtils.getInt(context, "ug.agreement", 0) != 0) {
            Log.d("UGSDK", "curr device is already agree the privacy, just ignore privacy check");
            checkUpdate(context);
            return;
        }
        String privacyUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();
        String userAgreementUrl = GlobalConfig.getInstance().getUserProtocolUrl();
        Log.d("UGSDK", "privacy protocol url:" + privacyUrl + "; user protocol url:" + userAgreementUrl);
        ProtocolDialog.showDialog(context, privacyUrl, userAgreementUrl, new ProtocolDialog.IProtocolListener() {
            @Override
            public void onAgreed() {
                // Only agreeing moves on to the update check; the dialog listener has no other
                // callback, so the update check waits on consent.
                StoreUtils.putInt(context, "ug.agreement", 1);
                checkUpdate(context);
            }
        });
    }

    /**
     * 检查更新,若配置了最新版本号，且大于当前游戏版本号则弹出更新提示
     */
    private void checkUpdate(final Activity activity) {
        // No version in config means no update prompt. Example: config version code 12 with
        // installed version code 10 shows UpdateDialog; installed 12 does not.
        if (GlobalConfig.getInstance().getVersion() == null) return;
        long newVersion = GlobalConfig.getInstance().getVersion().getVersionCode();
        if (ApkHelper.getVersionCode(activity, activity.getPackageName()) < newVersion) {
            UpdateDialog.show(activity, GlobalConfig.getInstance().getVersion());
        }
    }

    /**
     * <h2>功能简述</h2> <br>
     * 调用登录
     *
     */
    public void login(final Activity activity) {
        // Only a flag is set, so several login calls during init still lead to one login
        // afterwards.
        if (initing) {
            loginAfterInit = true;
            Log.w("UGSDK", "sdk now is initing. login will be called after init");
            return;
        }
        // Reached when init was never called, threw, or failed, since each of these leaves both
        // flags false.
        if (!inited) {
            ResourceUtils.showTip(activity, "R.string.ug_not_init");
            // Before any init call there is no listener to tell.
            if (listener != null) listener.onLoginFailed(-1, "sdk init not called");
            return;
        }

        // The login switch comes from the server config stored when init succeeded.
        if (!GlobalConfig.getInstance().isLoginOpen()) {
            ResourceUtils.showTip(activity, "R.string.ug_login_closed");
            listener.onLoginFailed(-1, "sdk login is closed");
            return;
        }

        // 上报登录开始
        UGAnalytics.getInstance().onLoginBegin();

        // The login begin event is reported only when the request actually reaches the login
        // manager.
        UGLoginManager.getInstance().login(activity);
    }

    /**
     * <h2>功能简述</h2> <br>
     * SDK登出
     *
     */
    public void logout(final Activity activity) {
        // The game's onLogout is called right after the login manager's logout returns, without
        // checking any result from it.
        Log.d("UGSDK", "sdk logout called");
        // 执行平台登出
        UGLoginManager.getInstance().logout(activity);
        // 通知游戏登出
        if (listener != null) listener.onLogout();
    }

    /**
     * 获取SDK所有商品
     */
    public void getAllProducts(Activity activity) {
        // Unlike pay, no init, login or pay-switch check is made before fetching products.
        UGPayManager.getInstance().fetchAllProducts(activity);
    }

    /**
     * <h2>功能简述</h2> <br>
     * 调用支付
     *
     * @param order 支付订单参数
     */
    public void pay(final Activity activity, UGOrder order) {
        // The default currency is written into the caller's order object itself, and this happens
        // even when the payment is then rejected below.
        if (TextUtils.isEmpty(order.getCurrency())) {
            Log.w("UGSDK", "price currency is not set. use USD default.");
            order.setCurrency("USD");
        }
        // Login is checked before the pay switch, so a logged-out user gets the login tip even
        // when pay is closed.
        if (!UGLoginManager.getInstance().isUserAlreadyLogin()) {
            Log.e("UGSDK", "pay failed. user not login");
            ResourceUtils.showTip(activity, "R.string.ug_pay_need_login");
            // Rejections go through onPayFailed, so the game gets the same -1 callback as for
            // other pay failures.
            onPayFailed(-1, "sdk pay failed. user not login");
            return;
        }

        if (!GlobalConfig.getInstance().isPayOpen()) {
            Log.e("UGSDK", "pay failed. pay is closed");
            ResourceUtils.showTip(activity, "R.string.ug_pay_closed");
            onPayFailed(-1, "sdk pay is closed");
            return;
        }
        UGPayManager.getInstance().pay(activity, order);
    }

    /**
     * <h2>功能简述</h2> <br>
     * 游戏数据提交到SDK
     *
     * @param data 角色数据
     */
    public void submitGameData(Activity activity, UGRoleData data) {
        // Analytics and the enter-game pay hook run before the checks below. They fire even when
        // the upload is skipped. A type that is not set counts as another type.
        switch (data.getType() == null ? 0 : data.getType()) {
            case 1:// 创建角色
                UGAnalytics.getInstance().onCreateRole(data);
                break;
            // Entering the game is the only role type that also notifies the pay manager.
            case 2:// 进入游戏
                UGPayManager.getInstance().onEnterGame(activity);
                UGAnalytics.getInstance().onEnterGame(data);
                break;
            case 3:// 角色升级
                UGAnalytics.getInstance().onLevelup(data);
                break;
            default:// 其他类型
                break;
        }
        try {
            UGUser currLoginedUser = UGLoginManager.getInstance().getCurrLoginUser();
            // A logged-in user with a uid is required because that uid is copied into the role
            // data below.
            if (currLoginedUser == null || TextUtils.isEmpty(currLoginedUser.getUid())) {
                Log.e("UGSDK", "submitGameData failed. currLoginedUser is null.");
                return;
            }
            // Type must be set and positive, and server ID and role ID non-empty. Example: type 2
            // with an empty role ID has already fired onEnterGame above but is not uploaded.
            if (data.getType() == null || data.getType() <= 0 || TextUtils.isEmpty(data.getServerID()) || TextUtils.isEmpty(data.getRoleID())) {
                Log.e("UGSDK", "submitGameData failed. invalid params.");
                return;
            }

            // The uid overwrites any value the game put in the role data.
            data.setUid(currLoginedUser.getUid());

            // Upload results are only logged; the game gets no callback for success or failure.
            RoleApi.upload(data, new IApiListener() {
                @Override
                public void onSuccess(Object data) {
                    Log.d("UGSDK", "submitGameData success");
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e("UGSDK", "submitGameData failed. msg:" + msg);
                }
            });
        } catch (Exception e) {
            Log.e("UGSDK", "submitGameData failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Lifecycle calls are forwarded to the pay manager only; login handling is not notified.
     */
    public void onResume(final Activity context) {
        Log.d("UGSDK", "onResume called in SDKManager");
        UGPayManager.getInstance().onResume(context);
    }

    public void onDestroy(final Context context) {
        UGPayManager.getInstance().onDestroy(context);
    }

    /**
     * Unlike logout, this only informs the game and does not call the login manager's logout.
     */
    public void onLogout() {
        Log.d("UGSDK", "sdk on logout called");
        if (listener != null) listener.onLogout();
    }

    /**
     * <h2>功能简述</h2> <br>
     * 登录成功回调
     *
     * @param loginType login type
     * @param user logged in user
     */
    public void onLoginSuccess(int loginType, UGUser user) {
        // user must be non-null, as its uid is read in this log line before any check.
        Log.d("UGSDK", "sdk login success. login type:" + loginType + ";login result:" + user.getUid());
        if (listener != null) listener.onLoginSuccess(user);

        // A new account reports a register event in addition to the login event below.
        if (user.isNewAccount()) {
            UGAnalytics.getInstance().onRegister(user.getAccountType());
        }
        // 上报登录
        UGAnalytics.getInstance().onLogin();
    }

    /**
     * <h2>功能简述</h2> <br>
     * 登录失败回调
     *
     * @param loginType login type
     * @param errorCode error code
     * @param errorMsg error message
     */
    public void onLoginFailed(int loginType, int errorCode, String errorMsg) {
        Log.e("UGSDK", "sdk login failed. login type:" + loginType + ";error msg:" + errorMsg);
        // 登录失败，清除本地已登录用户
        UserStore.getInstance().deleteLoginedUser();
        // errorCode is only used for nothing beyond the call; the game always receives -1 with the
        // message.
        if (listener != null) listener.onLoginFailed(-1, errorMsg);
    }

    /**
     * <h2>功能简述</h2> <br>
     * 游客用户升级回调
     *
     * @param loginType login type
     * @param user upgraded user
     */
    public void onUpgradeSuccess(int loginType, UGUser user) {
        Log.d("UGSDK", "sdk visitor upgrade success. login type:" + loginType + ";login result:" + user.getUid());

        // The upgraded user replaces the current user both in memory and in storage, so
        // submitGameData reads this user's uid afterwards.
        UGLoginManager.getInstance().setCurrLoginUser(user);
        UserStore.getInstance().saveLoginedUser(user);

        if (listener != null) listener.onUpgradeSuccess(user);
    }

    /**
     * <h2>功能简述</h2> <br>
     * 支付成功回调
     *
     * @param order pay order
     */
    public void onPaySuccess(UGOrder order) {
        Log.d("UGSDK", "sdk pay success");
        // Purchase analytics is reported after the game's callback, and even when no listener is
        // set.
        if (listener != null) listener.onPaySuccess(order);
        UGAnalytics.getInstance().onPurchase(order);
    }

    /**
     * <h2>功能简述</h2> <br>
     * 支付失败回调
     *
     * @param errorCode error
     * @param errorMsg error message
     */
    public void onPayFailed(int errorCode, String errorMsg) {
        Log.d("UGSDK", "sdk pay failed. code:" + errorCode + ";msg:" + errorMsg);
        // errorCode is logged only; the game always receives -1 with the message.
        if (listener != null) listener.onPayFailed(-1, errorMsg);
    }

    /**
     * <h2>功能简述</h2> <br>
     * 获取所有产品成功回调
     */
    public void onFetchProductsSuccess(List<UGProduct> list) {
        // Products result code 0 comes with the list, while the failure path below sends -1 with a
        // null list.
        if (listener != null) listener.onProductsResult(0, list);
    }

    /**
     * <h2>功能简述</h2> <br>
     * 获取所有产品失败回调
     */
    public void onFetchProductsFailed() {
        if (listener != null) listener.onProductsResult(-1, null);
    }

    /**
     * 收集游戏端玩家点击的登录类型的回调
     *
     * @param loginType 登录类型
     */
    public void onClickLoginType(String loginType) {
        Log.d("UGSDK", "sdk click login type. loginType:"+loginType);
        // This and the forwarders below pass values straight through to the listener and do
        // nothing while no listener has been set by init.
        if(listener != null) listener.onLoginClickType(loginType);
    }

    /**
     * 游戏端接收到的自动登录触发回调
     */
    public void onAutoLoginCallback(){
        Log.d("UGSDK", "sdk auto login callback.");
        if(listener != null) listener.onAutoLogin();
    }

    /**
     * 游戏端接收服务器检查的回调
     */
    public void onSDKServerCheck() {
        Log.d("UGSDK", "sdk server check.");
        if(listener != null) listener.onSDKServerCheck();
    }

    /**
     * 回调服务器获取到的json
     */
    public void onSDKServerCallback(JSONObject msg) {
        Log.d("UGSDK", "sdk server Callback.");
        if(listener != null) listener.onSDKServerCallback(msg);
    }

    /**
     * 返回查询结果信息给游戏
     */
    public void onQuerySkuDetails(String skuDetails) {
        Log.d("UGSDK", "skuDetailsList Callback.");
        if(listener != null) listener.onQuerySkuDetails(skuDetails);
    }

    /**
     * 游戏端接收创建订单的回调
     */
    public void onSdkCreateOrder() {
        Log.d("UGSDK", "onSdkCreateOrder Callback.");
        if(listener != null) listener.onSdkCreateOrder();
    }

    /**
     * 游戏端接收创建成功订单的回调 JSONObject类型
     */
    public void onSdkCreateOrderSucceed(JSONObject msg) {
        Log.d("UGSDK", "onSdkCreateOrderSucceed.");
        // Create-order results reach the game as the raw JSON object, without being checked or
        // converted here.
        if(listener != null) listener.onSdkCreateOrderSucceed(msg);
    }

    /**
     * 游戏端接收创建失败订单的回调 JSONObject类型
     */
    public void onSdkCreateOrderFailed(JSONObject msg) {
        Log.d("UGSDK", "onSdkCreateOrderFailed.");
        if(listener != null) listener.onSdkCreateOrderFailed(msg);
    }

}
